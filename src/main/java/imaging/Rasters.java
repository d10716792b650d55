/*
 * A static factory; the private constructor keeps it from being instantiated.
 */
package imaging;

/** Makes rasters. */
public final class Rasters {
    private Rasters() {
    }

    public static PixelRaster create(PackedLayout layout, IntPixelStore store) {
        return new PixelRaster(layout, store);
    }
}
