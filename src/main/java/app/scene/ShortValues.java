/*
 * Fills five packed colour codes once, when the class loads, one for each body part.
 */
package app.scene;

/** The source colours of the five body parts that Palette.colors replaces (player appearance). */
public final class ShortValues {

    /**
     * No file holds, computes or loads them, so plain values: the main source colour of each part
     * (packed HSL): hue 8 + 10 * part (five hues well apart), saturation 7 (which no palette colour
     * uses), lightness 40. A model's faces in this colour take Palette.colors[part][index].
     */
    public static short[] shortValues = new short[5];

    static {
        // Example: part 2 gives 28 << 10 | 896 | 40 = 29608. Parts 3 and 4 exceed 32767, so the
        // short cast stores them as negative numbers; part 4's 50088 becomes -15448.
        for (int part = 0; part < 5; ++part) {
            shortValues[part] = (short) (8 + 10 * part << 10 | 7 << 7 | 40);
        }
    }

    private ShortValues() {
    }
}
