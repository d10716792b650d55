package graphics;

import raster.ColorModel;
import render.BlendContext;

/**
 * A rule for combining source pixels with destination pixels.
 */
public interface Composite {

    /** The state for compositing from a source in srcModel onto a destination in dstModel. */
    BlendContext createContext(ColorModel srcModel, ColorModel dstModel);
}
