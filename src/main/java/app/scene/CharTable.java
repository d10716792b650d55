/*
 * Builds, when the class loads, 37 packed 0xRRGGBB colours stepped evenly around the hue wheel, so
 * a chat pattern index picks its colour by plain array lookup.
 */
package app.scene;

/**
 * The colours of the overhead chat patterns: a message may carry up to 8 pattern indices (0 to
 * 36), each picking one of the 37 codes.
 */
public final class CharTable {

	/**
	 * No file holds, computes or loads the 37 codes, so plain values: 0xRRGGBB colours of 37
	 * hues evenly round the wheel, full saturation and brightness, starting at red (code 0 = 0xff0000).
	 */
	public static int[] codes = new int[37];

	static {
		for (int i = 0; i < 37; ++i) {
			// Hue in sixths of the wheel: the segment and the rising or falling channel in it.
			int step = i * 6 * 255 / 37;
			// Example: i = 10 gives step 15300 / 37 = 413, so segment 1, rise 158 and fall 97,
			// giving {97, 255, 0} and codes[10] = 0x61ff00; step stays below 1530, so segment
			// never passes 5.
			int segment = step / 255;
			int rise = step % 255;
			int fall = 255 - rise;
			int[] rgb = segment == 0 ? new int[] {255, rise, 0} : segment == 1 ? new int[] {fall, 255, 0}
					: segment == 2 ? new int[] {0, 255, rise} : segment == 3 ? new int[] {0, fall, 255}
					: segment == 4 ? new int[] {rise, 0, 255} : new int[] {255, 0, fall};
			codes[i] = rgb[0] << 16 | rgb[1] << 8 | rgb[2];
		}
	}

	public static CharTable[] values;

	private CharTable() {
	}
}
