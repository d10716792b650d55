/*
 * Fills the five recolour rows once, in the static initializer, so they exist before any caller
 * indexes colors.
 */
package app.scene;

/**
 * The colours a player may pick for the five recolourable parts of the body: colors[part][index]
 * replaces the part's source colour in the model.
 */
public final class Palette {

	/**
	 * No file holds, computes or loads these tables, so they are plain values worked out from the
	 * callers' needs: an appearance's colour index is one unsigned byte below the part's length
	 * (Navigator.readFromStream), the design screen cycles through each part and through only the
	 * first 8 of part 4 (ColorSettings), so part 4 has more than 8. Colours are packed HSL like a
	 * model's face colours (hue 6 bits at bit 10, saturation 3 bits at bit 7, lightness 7 bits).
	 * Parts 0-3: 16 hues evenly round the wheel, saturation 5, lightness 60. Part 4: 12 steps of
	 * one warm hue (4), saturation 3, from light (100) to dark (34). None has saturation 7, which
	 * the source colours (ShortValues, TextureSlots) use, so a replaced colour is never replaced
	 * again by a later part.
	 */
	public static short[][] colors = new short[5][];

	static {
		for (int part = 0; part < 4; ++part) {
			colors[part] = new short[16];
			for (int i = 0; i < 16; ++i) {
				// Worked value: i = 1 gives 4 << 10 | 640 | 60 = 4796. From i = 8 the hue reaches
				// bit 15, so the short cast keeps the same 16 bits but the value reads negative (i
				// = 15 gives -3396).
				colors[part][i] = (short) (i * 4 << 10 | 5 << 7 | 60);
			}
		}
		colors[4] = new short[12];
		for (int i = 0; i < 12; ++i) {
			// Lightness drops by 6 per step: i = 0 gives 4096 | 384 | 100 = 4580, and i = 11
			// leaves lightness 34.
			colors[4][i] = (short) (4 << 10 | 3 << 7 | 100 - i * 6);
		}
	}

	private Palette() {
	}
}
