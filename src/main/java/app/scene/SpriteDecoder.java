package app.scene;

/**
 * Decoder of a sprite group (one or more palette frames in one cache file). decode fills the
 * shared tables below, plus StackTraces.scratch for the frame heights; the caller copies what it
 * needs into a Sprite, LoadContext or font and then drops the tables (CacheCleaner.clearCaches or
 * by hand).
 */
public final class SpriteDecoder {

	/** Number of frames in the group. */
	public static int count;

	/** Width and height of the full canvas every frame is placed on. */
	public static int maxWidth;

	public static int maxHeight;

	/** Per frame: position of the frame's pixels on the canvas, and the frame's size. */
	public static int[] xOffsets;

	public static int[] yOffsets;

	public static int[] widths;

	/** The colours the pixel indices point at; index 0 is transparent. */
	public static int[] palette;

	/** Per frame: width * height palette indices, row after row. */
	public static byte[][] pixels;

	private SpriteDecoder() {
	}

	public static void decode(byte[] data) {
		throw new UnsupportedOperationException("TODO gfx");
	}
}
