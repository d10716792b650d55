/*
 * Records the size, stride and masks of a packed raster as given, with no checks.
 */
package imaging;

/**
 * How the pixels of a raster lie in its store: one packed pixel per int, rows of scanlineStride
 * ints, with the channel masks of the pixel format.
 */
public class PackedLayout {

    public final int transferType;
    public final int width;
    public final int height;
    public final int scanlineStride;
    public final int[] masks;

    public PackedLayout(int transferType, int width, int height, int scanlineStride, int[] masks) {
        this.transferType = transferType;
        this.width = width;
        this.height = height;
        this.scanlineStride = scanlineStride;
        // Cloning means later changes to the caller's array, such as a PixelFormat's masks, do not
        // reach this layout.
        this.masks = masks.clone();
    }
}
