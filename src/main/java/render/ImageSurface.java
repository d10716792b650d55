/*
 * Ties a colour model to a writable raster, taking the surface size from the raster when
 * constructed.
 */
package render;

import raster.ColorModel;
import raster.WritableRaster;

/**
 * A surface backed by a raster, whose pixels a colour model reads and writes.
 */
public class ImageSurface extends Surface {

    public final ColorModel colorModel;
    public final WritableRaster raster;

    public ImageSurface(ColorModel colorModel, WritableRaster raster) {
        // Surface's width and height are mutable, so they can later differ from the raster's.
        super(raster.width, raster.height);
        this.colorModel = colorModel;
        this.raster = raster;
    }
}
