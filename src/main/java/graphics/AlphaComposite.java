/*
 * Holds only the rule number and alpha; createContext wraps this composite and the two colour
 * models in a new BlendContext, where code doing the blend reaches rule and alpha through the
 * context's composite field.
 */
package graphics;

import raster.ColorModel;
import render.BlendContext;

/**
 * A Porter-Duff compositing rule with an extra alpha (0 to 1) applied to the source.
 */
public class AlphaComposite implements Composite {

    /**
     * The rule, by number: 1 clear, 2 source, 3 source over, 4 destination over, 5 source in,
     * 6 destination in, 7 source out, 8 destination out, 9 destination, 10 source atop,
     * 11 destination atop, 12 xor.
     */
    public int rule;
    /**
     * Neither field is checked, so any rule number or an alpha outside 0 to 1 is kept as set.
     */
    public float alpha;

    @Override
    public BlendContext createContext(ColorModel srcModel, ColorModel dstModel) {
        return new BlendContext(this, srcModel, dstModel);
    }
}
