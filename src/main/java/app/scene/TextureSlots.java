/*
 * Builds, once when the class loads, a fixed table of five packed HSL source colours used for
 * recolouring.
 */
package app.scene;

/** The source colours of the five body parts that ModelData.recolorTable replaces. */
public final class TextureSlots {

	/**
	 * No file holds, computes or loads them, so plain values: the shade source colour of each part
	 * (packed HSL): the hue of ShortValues.shortValues[part] (8 + 10 * part), saturation 7,
	 * lightness 20, the darker half of a recolourable part in a model.
	 */
	public static short[] slots = new short[5];

	static {
		for (int part = 0; part < 5; ++part) {
			// Packed as hue << 10 | saturation << 7 | lightness, and '+' binds tighter than '<<'.
			// Example: part 1 gives 18 << 10 | 7 << 7 | 20 = 18432 + 896 + 20 = 19348.
			slots[part] = (short) (8 + 10 * part << 10 | 7 << 7 | 20);
		}
	}

	private TextureSlots() {
	}
}
