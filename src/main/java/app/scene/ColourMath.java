package app.scene;

/** Colour helpers. */
public final class ColourMath {

	private ColourMath() {
	}

	/** Palette index for a packed hue/saturation/lightness colour. */
	public static int toIndex(int hsl) {
		throw new UnsupportedOperationException("TODO gfx");
	}
}
