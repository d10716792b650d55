/*
 * Blits small int-pixel surfaces with CompositeBlitter.INSTANCE and compares the destination array
 * word for word. Each surface wraps the given array in a WritableRaster, and colours are
 * 0xAARRGGBB, so the blit's result is read straight from dst. The cases cover source-over with
 * partial alpha, extra alpha, a clip rectangle list, and a mirroring transform with no clip.
 */
package blit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import geom.Transform;
import graphics.AlphaComposite;
import org.junit.Test;
import raster.ColorModel;
import raster.WritableRaster;
import render.ClipRegion;
import render.ImageSurface;

public class CompositeBlitterTest {

    private static ImageSurface surface(int[] pixels, int width, int height) {
        return new ImageSurface(new ColorModel(true, false), new WritableRaster(pixels, width, height));
    }

    /** Rule 2 is source, rule 3 source over. */
    private static AlphaComposite composite(int rule, float alpha) {
        AlphaComposite composite = new AlphaComposite();
        composite.rule = rule;
        composite.alpha = alpha;
        return composite;
    }

    /**
     * Half-transparent red over opaque blue: red 255 * 128/255 = 128, blue 255 * 127/255 = 127,
     * alpha 128 + 255 * 127/255 = 255.
     */
    @Test
    public void sourceOverWithAlphaBlendsIntoTheDestination() {
        int[] src = {0x80FF0000, 0x80FF0000, 0x80FF0000, 0x80FF0000};
        int[] dst = new int[9];
        java.util.Arrays.fill(dst, 0xFF0000FF);
        Transform shift = new Transform();
        // A shift of (1, 1): the 2 by 2 source lands on indices 4, 5, 7 and 8 of the 3 by 3
        // destination. Row 0 and column 0 stay blue.
        shift.m02 = 1;
        shift.m12 = 1;
        CompositeBlitter.INSTANCE.blit(surface(src, 2, 2), surface(dst, 3, 3), 2, 2, shift,
                composite(3, 1.0F), null);
        int b = 0xFF0000FF;
        int m = 0xFF80007F;
        assertArrayEquals(new int[] {b, b, b, b, m, m, b, m, m}, dst);
    }

    /** Extra alpha 0.5 halves the source alpha: 128 * 128/255 = 64 of white over black. */
    @Test
    public void extraAlphaScalesTheSource() {
        int[] dst = {0xFF000000};
        CompositeBlitter.INSTANCE.blit(surface(new int[] {0x80FFFFFF}, 1, 1), surface(dst, 1, 1), 1, 1, null,
                composite(3, 0.5F), null);
        // 0x40 is 64. Over opaque black each channel is 255 * 64 / 255 = 64, and the alpha is 64 +
        // 255 * 191 / 255 = 255.
        assertEquals(0xFF404040, dst[0]);
    }

    @Test
    public void clipRectanglesLimitWhatIsDrawn() {
        int[] src = new int[4];
        java.util.Arrays.fill(src, 0xFFFFFFFF);
        int[] dst = new int[4];
        ClipRegion clip = new ClipRegion();
        // With this list only column 1 (indices 1 and 3) receives the source; column 0 stays 0.
        clip.rects = new int[] {5, 1, 0, 1, 1};
        CompositeBlitter.INSTANCE.blit(surface(src, 2, 2), surface(dst, 2, 2), 2, 2, null,
                composite(2, 1.0F), clip);
        assertArrayEquals(new int[] {0, 0xFFFFFFFF, 0, 0xFFFFFFFF}, dst);
    }

    /** A mirrored copy onto a destination narrower than the source stays inside the destination. */
    @Test
    public void transformedCopyWithoutClipStaysInsideTheDestination() {
        int[] src = {0xFF000001, 0xFF000002, 0xFF000003, 0xFF000004};
        int[] dst = new int[2];
        Transform mirror = new Transform();
        mirror.m00 = -1;
        // x' = 3 - x: source columns 3 and 2 land on 0 and 1. Columns 1 and 0 map to 2 and 3,
        // outside the two-pixel destination, and must be left out rather than written past the
        // array.
        mirror.m02 = 3;
        CompositeBlitter.INSTANCE.blit(surface(src, 4, 1), surface(dst, 2, 1), 4, 1, mirror,
                composite(2, 1.0F), null);
        assertArrayEquals(new int[] {0xFF000004, 0xFF000003}, dst);
    }
}
