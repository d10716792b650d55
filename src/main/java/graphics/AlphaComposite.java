package graphics;

import raster.ColorModel;
import render.BlendContext;

/**
 * A Porter-Duff compositing rule with an extra alpha (0 to 1) applied to the source.
 */
public class AlphaComposite implements Composite {

    public static final int CLEAR = 1;
    public static final int SRC = 2;
    public static final int SRC_OVER = 3;
    public static final int DST_OVER = 4;
    public static final int SRC_IN = 5;
    public static final int DST_IN = 6;
    public static final int SRC_OUT = 7;
    public static final int DST_OUT = 8;
    public static final int DST = 9;
    public static final int SRC_ATOP = 10;
    public static final int DST_ATOP = 11;
    public static final int XOR = 12;

    public final int rule;
    public final float alpha;

    public AlphaComposite(int rule, float alpha) {
        if (rule < CLEAR || rule > XOR) {
            throw new IllegalArgumentException("unknown composite rule " + rule);
        }
        if (alpha < 0.0F || alpha > 1.0F) {
            throw new IllegalArgumentException("alpha must be between 0 and 1");
        }
        this.rule = rule;
        this.alpha = alpha;
    }

    @Override
    public BlendContext createContext(ColorModel srcModel, ColorModel dstModel) {
        return new BlendContext(this, srcModel, dstModel);
    }
}
