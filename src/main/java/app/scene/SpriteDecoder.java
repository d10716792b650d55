/*
 * Parses a sprite group into shared static tables that the next decode call replaces, so a caller
 * must copy what it needs before decoding another group. Frame heights go to
 * StackTraces.spriteHeights rather than a table here, and every per-frame array uses the same
 * frame index.
 */
package app.scene;

/**
 * Decoder of a sprite group (one or more palette frames in one cache file). decode fills the
 * shared tables below, plus StackTraces.spriteHeights for the frame heights; the caller copies
 * what it needs into a Sprite, LoadContext or font and then drops the tables
 * (CacheCleaner.clearCaches or by hand).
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

	/**
	 * Reads a sprite group. The callers show only which tables it fills, not the byte order, so
	 * this is the plainest layout that fills exactly those tables (all numbers big-endian):
	 * <pre>
	 *   u16 count, u16 maxWidth, u16 maxHeight
	 *   u8 n, then n colours of 3 bytes (0xRRGGBB) for palette indices 1..n (index 0 is transparent)
	 *   count times: u16 xOffset, u16 yOffset, u16 width, u16 height,
	 *                then width * height palette indices (u8), row after row
	 * </pre>
	 */
	public static void decode(byte[] data) {
		ByteReader reader = new ByteReader(data);
		// count sizes every per-frame table, so a count of 0 leaves all of them empty and reads no
		// frames.
		count = reader.readUnsignedShort();
		maxWidth = reader.readUnsignedShort();
		maxHeight = reader.readUnsignedShort();
		int colours = reader.readUnsignedByte();
		// There are colours + 1 slots because index 0 is reserved for transparency and is never
		// read from the data; colours 2 fills palette[1] and palette[2].
		palette = new int[colours + 1];
		for (int i = 1; i <= colours; ++i) {
			palette[i] = reader.readMedium();
		}

		xOffsets = new int[count];
		yOffsets = new int[count];
		widths = new int[count];
		StackTraces.spriteHeights = new int[count];
		pixels = new byte[count][];
		for (int frame = 0; frame < count; ++frame) {
			xOffsets[frame] = reader.readUnsignedShort();
			yOffsets[frame] = reader.readUnsignedShort();
			widths[frame] = reader.readUnsignedShort();
			StackTraces.spriteHeights[frame] = reader.readUnsignedShort();
			// Example: a 3 by 2 frame reads 6 index bytes; a zero width or height gives an empty
			// array and reads nothing.
			byte[] indices = new byte[widths[frame] * StackTraces.spriteHeights[frame]];
			reader.readBytes(indices, indices.length);
			pixels[frame] = indices;
		}
	}
}
