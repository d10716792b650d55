/*
 * Holds one palette sprite and copies it into the shared RasterBuffers pixel array. draw shifts
 * the position by the stored offset and lets RasterBuffers.clip work out the visible rectangle in
 * its static fields. It then copies the non-zero palette indices of that rectangle, looked up in
 * the palette.
 */
package app.scene;

/**
 * A palette sprite: subWidth * subHeight palette indices (index 0 is transparent) placed at
 * (offsetX, offsetY) on a canvas of width * height. Used for the login screen's icons and arrows,
 * the flame runes and the map icons. draw writes into RasterBuffers inside its clip.
 */
public class LoadContext extends LinkNode {

	/** The canvas size. */
	public int width;

	public int height;

	public int offsetX;

	public int offsetY;

	/** The size of the stored pixels. */
	public int subWidth;

	public int subHeight;

	public int[] palette;

	public byte[] pixels;

	public LoadContext() {
	}

	/** Draws the sprite with its canvas corner at (x, y); index 0 is skipped. */
	public void draw(int x, int y) {
		if (pixels == null || palette == null) {
			return;
		}

		x += offsetX;
		y += offsetY;
		// A false result means nothing is drawn. Otherwise the clipped* and cut* fields read below
		// describe the part that lies inside the clip.
		if (!RasterBuffers.clip(x, y, subWidth, subHeight)) {
			return;
		}

		int[] dest = RasterBuffers.pixels;
		for (int row = 0; row < RasterBuffers.clippedHeight; ++row) {
			// This is where the row starts in the stored pixels, past the cut-off rows and
			// columns. With subWidth 10, cutTop 2, cutLeft 3 and row 0, src is 2 * 10 + 3 = 23.
			int src = (RasterBuffers.cutTop + row) * subWidth + RasterBuffers.cutLeft;
			int dst = (RasterBuffers.clippedY + row) * RasterBuffers.width + RasterBuffers.clippedX;
			for (int column = 0; column < RasterBuffers.clippedWidth; ++column) {
				// The mask turns the signed byte into 0..255, so palette needs an entry for every
				// index the pixels use.
				int index = pixels[src + column] & 255;
				if (index != 0) {
					dest[dst + column] = palette[index];
				}
			}
		}
	}
}
