/*
 * Turns a dot's map offset by the camera yaw using the fixed-point sine and cosine tables. It then
 * centres the sprite on the turned point and copies its non-zero pixels into the raster buffer. A
 * pixel is written only where it falls inside both the mask's span for that row and the raster
 * clip rectangle.
 */
package app.scene;

/**
 * Draws a minimap dot: the sprite centred on the minimap point (dx, dy) pixels from the minimap
 * centre, turned with the camera, and kept inside the minimap's mask. Also the entry of the
 * script opcodes 7300 to 7499.
 */
public final class TileDrawer {

	private TileDrawer() {
	}

	/**
	 * (x, y) is the minimap's corner on screen, (dx, dy) the dot's offset from the map centre
	 * (y growing north), before the camera turn.
	 */
	public static void drawOnMinimap(int x, int y, int dx, int dy, Sprite sprite, SpriteMask mask) {
		if (sprite == null || sprite.pixels == null) {
			return;
		}

		// Masking keeps the yaw within 0..2047 so it can index the tables.
		int angle = ClientState2.cameraYaw & 2047;
		int sin = Rasterizer.sinTable[angle];
		int cos = Rasterizer.cosTable[angle];
		// The products are shifted right by 16 to drop the tables' fixed-point fraction.
		int turnedX = cos * dx + sin * dy >> 16;
		int turnedY = cos * dy - sin * dx >> 16;
		// When the sprite records a full canvas size, centring uses that size, and offsetX/offsetY
		// place the trimmed pixels within it.
		int canvasWidth = sprite.maxWidth > 0 ? sprite.maxWidth : sprite.width;
		int canvasHeight = sprite.maxHeight > 0 ? sprite.maxHeight : sprite.height;
		int left = x + mask.width / 2 + turnedX - canvasWidth / 2 + sprite.offsetX;
		// Screen y grows downward while dy grows north, so turnedY is subtracted.
		int top = y + mask.height / 2 - turnedY - canvasHeight / 2 + sprite.offsetY;
		int[] dest = RasterBuffers.pixels;
		for (int row = 0; row < sprite.height; ++row) {
			int screenY = top + row;
			// Rows outside the clip rectangle or the mask's height are skipped whole.
			int maskRow = screenY - y;
			if (screenY < RasterBuffers.clipTop || screenY >= RasterBuffers.clipBottom || maskRow < 0 || maskRow >= mask.height) {
				continue;
			}

			// Each mask row allows one horizontal span, measured from the minimap's left edge x.
			int spanStart = x + mask.rowStarts[maskRow];
			int spanEnd = spanStart + mask.rowWidths[maskRow];
			for (int column = 0; column < sprite.width; ++column) {
				int screenX = left + column;
				if (screenX < spanStart || screenX >= spanEnd || screenX < RasterBuffers.clipLeft || screenX >= RasterBuffers.clipRight) {
					continue;
				}

				int colour = sprite.pixels[row * sprite.width + column];
				// Colour 0 is transparent and leaves the destination pixel unchanged.
				if (colour != 0) {
					dest[screenY * RasterBuffers.width + screenX] = colour;
				}
			}
		}
	}

	/**
	 * Returns 2 for every opcode.
	 */
	public static int runOp(int opcode) {
		// No file shows what the ops of this group do: none is handled.
		return 2;
	}
}
