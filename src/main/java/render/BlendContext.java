/*
 * Fixes the composite and both colour models at construction; the two surfaces are public and
 * non-final, so they stay null until assigned and can be set once the rasters are known.
 */
package render;

import graphics.Composite;
import raster.ColorModel;

/**
 * The state of one compositing operation: the composite, the source and destination colour
 * models, and the surfaces the blitter wraps around the rasters being combined.
 */
public class BlendContext {

    public final Composite composite;
    public final ColorModel srcColorModel;
    public final ColorModel dstColorModel;
    public Surface srcSurface;
    public Surface dstSurface;

    public BlendContext(Composite composite, ColorModel srcColorModel, ColorModel dstColorModel) {
        this.composite = composite;
        this.srcColorModel = srcColorModel;
        this.dstColorModel = dstColorModel;
    }
}
