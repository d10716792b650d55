/*
 * Maps (x, y) to an index in a possibly shared int array through dataOffset, scanlineStride and
 * the origin (minX, minY). indexOf does that mapping and the bounds check every read depends on.
 * createChild turns the child's corner into a new dataOffset and keeps the parent's stride, so
 * views nest and all see the same pixels.
 */
package raster;

/**
 * A rectangle of pixels, one packed int per pixel, read by (x, y) from (minX, minY). Several
 * rasters may share one array: a child is a view on part of its parent.
 */
public class Raster {

    /** The layout of a raster's pixels: width by height packed ints. */
    public static final class SampleModel {

        public final int width;
        public final int height;

        public SampleModel(int width, int height) {
            if (width <= 0 || height <= 0) {
                throw new IllegalArgumentException("width and height must be positive");
            }
            this.width = width;
            this.height = height;
        }
    }

    public final SampleModel sampleModel;
    public final int width;
    public final int height;
    public final int minX;
    public final int minY;
    protected final int[] data;
    protected final int dataOffset;
    protected final int scanlineStride;

    /** A raster over data, which holds width by height pixels row after row. */
    public Raster(int[] data, int width, int height) {
        this(data, 0, width, width, height, 0, 0);
        // Java requires the delegating call first, so the length check comes after it; a
        // non-positive size has already failed in SampleModel.
        if (data.length < width * height) {
            throw new IllegalArgumentException("data too short for " + width + "x" + height);
        }
    }

    protected Raster(int[] data, int dataOffset, int scanlineStride, int width, int height, int minX, int minY) {
        // Building the SampleModel first makes a non-positive width or height fail before any
        // field is set.
        this.sampleModel = new SampleModel(width, height);
        this.data = data;
        this.dataOffset = dataOffset;
        this.scanlineStride = scanlineStride;
        this.width = width;
        this.height = height;
        this.minX = minX;
        this.minY = minY;
    }

    protected final int indexOf(int x, int y) {
        int px = x - minX;
        int py = y - minY;
        // Rejects points outside this raster's own area even where the array reaches further, so a
        // child cannot touch its parent's other pixels.
        if (px < 0 || py < 0 || px >= width || py >= height) {
            throw new ArrayIndexOutOfBoundsException("(" + x + ", " + y + ") is outside the raster");
        }
        // Example: minX 10, minY 20, stride 8, offset 0: (12, 21) gives px 2, py 1 and index 10.
        return dataOffset + py * scanlineStride + px;
    }

    protected final void checkChild(int x, int y, int childWidth, int childHeight) {
        // x and y are in this raster's coordinates, so the whole child must fit between (minX,
        // minY) and (minX + width, minY + height).
        if (childWidth <= 0 || childHeight <= 0 || x < minX || y < minY
                || x + childWidth > minX + width || y + childHeight > minY + height) {
            throw new IllegalArgumentException("child area lies outside the raster");
        }
    }

    /**
     * The pixel at (x, y) as a one-element int array: outData when it is given, a new array
     * otherwise.
     */
    public Object getDataElements(int x, int y, Object outData) {
        int[] out = outData == null ? new int[1] : (int[]) outData;
        out[0] = data[indexOf(x, y)];
        return out;
    }

    /** A read-only view of the childWidth by childHeight area at (x, y); its own origin is (0, 0). */
    public Raster createChild(int x, int y, int childWidth, int childHeight) {
        checkChild(x, y, childWidth, childHeight);
        // In an 8-wide parent at the origin, a child at (2, 3) gets offset 26, and its (1, 1)
        // reads index 35, the parent's (3, 4).
        return new Raster(data, indexOf(x, y), scanlineStride, childWidth, childHeight, 0, 0);
    }
}
