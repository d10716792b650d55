package app.scene;

/**
 * A 0xRRGGBB sprite: width * height pixels where 0 is transparent, placed at (offsetX, offsetY)
 * on a canvas of maxWidth * maxHeight (a decoded frame is trimmed to its opaque part). Every draw
 * writes into RasterBuffers inside its clip. Kept in node caches, hence the LinkNode base.
 */
public class Sprite extends LinkNode {

	public int[] pixels;

	public int width;

	public int height;

	public int offsetX;

	public int offsetY;

	public int maxWidth;

	public int maxHeight;

	public Sprite() {
	}

	public Sprite(int width, int height) {
		this(new int[width * height], width, height);
	}

	public Sprite(int[] pixels, int width, int height) {
		this.pixels = pixels;
		this.width = this.maxWidth = width;
		this.height = this.maxHeight = height;
		this.offsetX = this.offsetY = 0;
	}

	/** Draws the sprite with its canvas corner at (x, y); transparent pixels are skipped. */
	public void draw(int x, int y) {
		drawAlpha(x, y, 256);
	}

	/** Draws the sprite blended over the raster; alpha 256 is opaque. */
	public void drawAlpha(int x, int y, int alpha) {
		if (pixels == null || alpha <= 0) {
			return;
		}

		x += offsetX;
		y += offsetY;
		if (!RasterBuffers.clip(x, y, width, height)) {
			return;
		}

		int[] dest = RasterBuffers.pixels;
		for (int row = 0; row < RasterBuffers.clippedHeight; ++row) {
			int src = (RasterBuffers.cutTop + row) * width + RasterBuffers.cutLeft;
			int dst = (RasterBuffers.clippedY + row) * RasterBuffers.width + RasterBuffers.clippedX;
			for (int column = 0; column < RasterBuffers.clippedWidth; ++column) {
				int colour = pixels[src + column];
				if (colour != 0) {
					dest[dst + column] = alpha >= 256 ? colour : RasterBuffers.blend(dest[dst + column], colour, alpha);
				}
			}
		}
	}

	/** Draws the whole canvas stretched to w * h pixels with its corner at (x, y). */
	public void drawScaled(int x, int y, int w, int h) {
		drawScaledAlpha(x, y, w, h, 256);
	}

	/** drawScaled blended over the raster; alpha 256 is opaque. */
	public void drawScaledAlpha(int x, int y, int w, int h, int alpha) {
		if (pixels == null || w <= 0 || h <= 0 || width <= 0 || height <= 0 || alpha <= 0) {
			return;
		}

		int canvasWidth = maxWidth > 0 ? maxWidth : width;
		int canvasHeight = maxHeight > 0 ? maxHeight : height;
		// Source step per destination pixel, in 16.16 fixed point.
		int stepX = (int) (((long) canvasWidth << 16) / w);
		int stepY = (int) (((long) canvasHeight << 16) / h);
		int[] dest = RasterBuffers.pixels;
		int left = Math.max(x, RasterBuffers.clipLeft);
		int right = Math.min(x + w, RasterBuffers.clipRight);
		int top = Math.max(y, RasterBuffers.clipTop);
		int bottom = Math.min(y + h, RasterBuffers.clipBottom);
		for (int dy = top; dy < bottom; ++dy) {
			int sy = (int) ((long) (dy - y) * stepY >> 16) - offsetY;
			if (sy < 0 || sy >= height) {
				continue;
			}

			int dst = dy * RasterBuffers.width;
			for (int dx = left; dx < right; ++dx) {
				int sx = (int) ((long) (dx - x) * stepX >> 16) - offsetX;
				if (sx >= 0 && sx < width) {
					int colour = pixels[sy * width + sx];
					if (colour != 0) {
						dest[dst + dx] = alpha >= 256 ? colour : RasterBuffers.blend(dest[dst + dx], colour, alpha);
					}
				}
			}
		}
	}

	/**
	 * Draws the canvas turned by angle (2048 units a turn) and scaled by zoom / 4096, with the
	 * canvas centre at (centerX, centerY).
	 */
	public void drawRotated(int centerX, int centerY, int angle, int zoom) {
		if (pixels == null || zoom <= 0) {
			return;
		}

		int canvasWidth = maxWidth > 0 ? maxWidth : width;
		int canvasHeight = maxHeight > 0 ? maxHeight : height;
		double radians = (angle & 2047) * Math.PI / 1024.0D;
		double scale = zoom / 4096.0D;
		double sin = Math.sin(radians) / scale;
		double cos = Math.cos(radians) / scale;
		// The rotated canvas fits in a square as wide as its diagonal.
		int reach = (int) Math.ceil(Math.sqrt((double) (canvasWidth * canvasWidth + canvasHeight * canvasHeight)) * scale / 2.0D) + 1;
		int left = Math.max(centerX - reach, RasterBuffers.clipLeft);
		int right = Math.min(centerX + reach, RasterBuffers.clipRight);
		int top = Math.max(centerY - reach, RasterBuffers.clipTop);
		int bottom = Math.min(centerY + reach, RasterBuffers.clipBottom);
		double halfWidth = canvasWidth / 2.0D;
		double halfHeight = canvasHeight / 2.0D;
		int[] dest = RasterBuffers.pixels;
		for (int dy = top; dy < bottom; ++dy) {
			double ry = dy - centerY + 0.5D;
			for (int dx = left; dx < right; ++dx) {
				double rx = dx - centerX + 0.5D;
				int sx = (int) Math.floor(rx * cos + ry * sin + halfWidth) - offsetX;
				int sy = (int) Math.floor(ry * cos - rx * sin + halfHeight) - offsetY;
				if (sx >= 0 && sx < width && sy >= 0 && sy < height) {
					int colour = pixels[sy * width + sx];
					if (colour != 0) {
						dest[dy * RasterBuffers.width + dx] = colour;
					}
				}
			}
		}
	}

	/**
	 * Fills the w * h area at (x, y) with the sprite turned by angle (2048 units a turn) about
	 * canvas point (anchorX, anchorY), which lands on the area's centre. Only the row spans of the
	 * mask are drawn: row r covers starts[r] to starts[r] + widths[r] - 1 (the two arrays of a
	 * SpriteMask, widths first). Transparent pixels are drawn too, as the area is meant to be
	 * covered.
	 */
	public void drawRotatedMasked(int x, int y, int w, int h, int anchorX, int anchorY, int angle, int[] widths, int[] starts) {
		if (pixels == null) {
			return;
		}

		double radians = (angle & 2047) * Math.PI / 1024.0D;
		double sin = Math.sin(radians);
		double cos = Math.cos(radians);
		int[] dest = RasterBuffers.pixels;
		for (int row = 0; row < h && row < starts.length; ++row) {
			int dy = y + row;
			if (dy < RasterBuffers.clipTop || dy >= RasterBuffers.clipBottom) {
				continue;
			}

			double ry = row - h / 2.0D + 0.5D;
			int end = starts[row] + widths[row];
			for (int column = starts[row]; column < end; ++column) {
				int dx = x + column;
				if (dx < RasterBuffers.clipLeft || dx >= RasterBuffers.clipRight) {
					continue;
				}

				double rx = column - w / 2.0D + 0.5D;
				int sx = (int) Math.floor(rx * cos + ry * sin) + anchorX - offsetX;
				int sy = (int) Math.floor(ry * cos - rx * sin) + anchorY - offsetY;
				int colour = 0;
				if (sx >= 0 && sx < width && sy >= 0 && sy < height) {
					colour = pixels[sy * width + sx];
				}

				dest[dy * RasterBuffers.width + dx] = colour;
			}
		}
	}

	/** Gives every transparent pixel next to an opaque one (left, right, above, below) the colour. */
	public void outline(int colour) {
		int[] result = new int[width * height];
		int index = 0;
		for (int row = 0; row < height; ++row) {
			for (int column = 0; column < width; ++column, ++index) {
				int pixel = pixels[index];
				if (pixel == 0) {
					if (column > 0 && pixels[index - 1] != 0
							|| column < width - 1 && pixels[index + 1] != 0
							|| row > 0 && pixels[index - width] != 0
							|| row < height - 1 && pixels[index + width] != 0) {
						pixel = colour;
					}
				}

				result[index] = pixel;
			}
		}

		pixels = result;
	}

	/**
	 * Gives a drop shadow: every transparent pixel whose neighbour up and to the left is opaque
	 * takes the colour; the shadow stays inside the sprite's width and height.
	 */
	public void tint(int colour) {
		for (int row = height - 1; row > 0; --row) {
			int index = row * width;
			for (int column = width - 1; column > 0; --column) {
				if (pixels[index + column] == 0 && pixels[index + column - 1 - width] != 0) {
					pixels[index + column] = colour;
				}
			}
		}
	}
}
