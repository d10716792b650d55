/*
 * createContext records only this composite and the two models; the class keeps no colour of its
 * own.
 */
package render;

import graphics.Composite;
import raster.ColorModel;

/**
 * Combines pixels by exclusive-or with a fixed colour.
 */
public class XorComposite implements Composite {

    @Override
    public BlendContext createContext(ColorModel srcModel, ColorModel dstModel) {
        return new BlendContext(this, srcModel, dstModel);
    }
}
