/*
 * Maps a packed colour to its palette slot by keeping the low 16 bits, so any int lands in
 * 0..65535 and negative inputs never index out of range.
 */
package app.scene;

/** Colour helpers. */
public final class ColourMath {

	private ColourMath() {
	}

	/** Palette index for a packed hue/saturation/lightness colour. */
	public static int toIndex(int hsl) {
		// The packed colour (hue/4 in bits 10 and up, saturation/32 in bits 7-9, lightness/2 in the
		// low bits) already is the index into the 65536-entry Rasterizer.colorLut; kept inside it.
		return hsl & 0xffff;
	}
}
