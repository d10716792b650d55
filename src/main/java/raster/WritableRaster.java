/*
 * Adds writes to Raster: setDataElements stores through the same indexOf mapping, and
 * createWritableChild gives writable views over the shared array, so a write to a child changes
 * the parent.
 */
package raster;

/**
 * A raster whose pixels can be written.
 */
public class WritableRaster extends Raster {

    public WritableRaster(int[] data, int width, int height) {
        super(data, width, height);
    }

    protected WritableRaster(int[] data, int dataOffset, int scanlineStride, int width, int height, int minX, int minY) {
        super(data, dataOffset, scanlineStride, width, height, minX, minY);
    }

    /** Stores the pixel given as a one-element int array at (x, y). */
    public void setDataElements(int x, int y, Object inData) {
        // A point outside the raster throws from indexOf before anything is written.
        data[indexOf(x, y)] = ((int[]) inData)[0];
    }

    /** A writable view of the childWidth by childHeight area at (x, y); its own origin is (0, 0). */
    public WritableRaster createWritableChild(int x, int y, int childWidth, int childHeight) {
        checkChild(x, y, childWidth, childHeight);
        return new WritableRaster(data, indexOf(x, y), scanlineStride, childWidth, childHeight, 0, 0);
    }

    /** Copies the pixels of src where its area (from its minX, minY) overlaps this raster. */
    public void setRect(Raster src) {
        // Both areas are in the shared space that minX and minY define; e.g. this 4x4 at (0, 0)
        // and a 4x4 src at (2, 2) overlap on x and y 2 to 4, four pixels. With no overlap the
        // loops do not run.
        int x1 = Math.max(minX, src.minX);
        int y1 = Math.max(minY, src.minY);
        int x2 = Math.min(minX + width, src.minX + src.width);
        int y2 = Math.min(minY + height, src.minY + src.height);
        // One array serves every pixel; values are copied raw, with no colour model conversion.
        int[] pixel = new int[1];
        for (int y = y1; y < y2; y++) {
            for (int x = x1; x < x2; x++) {
                src.getDataElements(x, y, pixel);
                setDataElements(x, y, pixel);
            }
        }
    }
}
