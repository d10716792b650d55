/*
 * Pairs a pixel format with a raster; the width and height constructor builds both, with a packed
 * layout and a zero-filled int store sized to the image.
 */
package imaging;

/**
 * An image: a pixel raster in a pixel format. RasterBuffer wraps its int pixels in one; the
 * activity makes the drawing surface from a width and height.
 */
public class ImageBuffer {
    public final PixelFormat format;
    public final PixelRaster raster;

    public ImageBuffer(PixelFormat format, PixelRaster raster) {
        this.format = format;
        this.raster = raster;
    }

    // A 32-bit RGB image of the given size, laid out like RasterBuffer's.
    public ImageBuffer(int width, int height) {
        // The three masks reach PixelFormat as red, green and blue, in that order, with 32 bits
        // per pixel.
        this(new PixelFormat(32, 16711680, 65280, 255), width, height);
    }

    private ImageBuffer(PixelFormat format, int width, int height) {
        // The stride equals the width, so row y starts at y times width in the store, and the
        // store's size is the whole array.
        this(format, Rasters.create(new PackedLayout(format.transferType, width, height, width, format.masks),
                new IntPixelStore(new int[width * height], width * height)));
    }
}
