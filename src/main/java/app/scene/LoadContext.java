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
		int srcX = 0;
		int srcY = 0;
		int w = subWidth;
		int h = subHeight;
		if (x < RasterBuffers.clipLeft) {
			srcX = RasterBuffers.clipLeft - x;
			w -= srcX;
			x = RasterBuffers.clipLeft;
		}

		if (y < RasterBuffers.clipTop) {
			srcY = RasterBuffers.clipTop - y;
			h -= srcY;
			y = RasterBuffers.clipTop;
		}

		if (x + w > RasterBuffers.clipRight) {
			w = RasterBuffers.clipRight - x;
		}

		if (y + h > RasterBuffers.clipBottom) {
			h = RasterBuffers.clipBottom - y;
		}

		if (w <= 0 || h <= 0) {
			return;
		}

		int[] dest = RasterBuffers.pixels;
		for (int row = 0; row < h; ++row) {
			int src = (srcY + row) * subWidth + srcX;
			int dst = (y + row) * RasterBuffers.width + x;
			for (int column = 0; column < w; ++column) {
				int index = pixels[src + column] & 255;
				if (index != 0) {
					dest[dst + column] = palette[index];
				}
			}
		}
	}
}
