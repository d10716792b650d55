/*
 * Keeps one static drawing target and clip, and draws filled rectangles, gradients, lines, circles
 * and masks into it, blending by alpha where asked. setBuffer must run before any draw: every
 * method indexes pixels by width, and the clip starts empty at 0,0,0,0. Each draw reads the clip
 * fields, so a setClip or intersectClip stays in force for every later draw until flushAll or
 * setBuffer opens it again. The clip helper and blend are the shared steps the fills and line
 * drawers build on.
 */
package app.scene;

/**
 * The static 2D raster every 2D drawer writes into: the current pixel buffer (0xRRGGBB ints, row
 * after row, width pixels a row), its optional depth buffer for the 3D renderer, and the clip
 * rectangle (left and top inclusive, right and bottom exclusive). RasterBuffer.activate makes a
 * buffer current through setBuffer. Renderer extends it so the triangle fillers reach the fields
 * directly.
 */
public class RasterBuffers {

	public static int[] pixels;

	public static int width;

	public static int height;

	/** Depth per pixel for the depth-tested renderer (larger is closer), or null. */
	public static float[] depthBuffer;

	/**
	 * All four start at 0, an empty clip, so nothing is drawn before setBuffer or setClip sets
	 * them.
	 */
	public static int clipLeft = 0;

	public static int clipTop = 0;

	public static int clipRight = 0;

	public static int clipBottom = 0;

	protected RasterBuffers() {
	}

	/** Makes the given buffer the drawing target and clears the clip to the whole buffer. */
	public static void setBuffer(int[] pixels, int width, int height, float[] depth) {
		RasterBuffers.pixels = pixels;
		RasterBuffers.width = width;
		RasterBuffers.height = height;
		RasterBuffers.depthBuffer = depth;
		setClip(0, 0, width, height);
	}

	/** Sets the clip to the given rectangle, kept inside the buffer. */
	public static void setClip(int left, int top, int right, int bottom) {
		// Only edges past the buffer are pulled in. A left beyond right stays as given and leaves
		// an empty clip, which every drawer then skips.
		if (left < 0) {
			left = 0;
		}

		if (top < 0) {
			top = 0;
		}

		if (right > width) {
			right = width;
		}

		if (bottom > height) {
			bottom = height;
		}

		clipLeft = left;
		clipTop = top;
		clipRight = right;
		clipBottom = bottom;
	}

	/** Narrows the clip to its intersection with the given rectangle. */
	public static void intersectClip(int left, int top, int right, int bottom) {
		// Each edge only moves inward, so the clip never grows. The current clip is already inside
		// the buffer, so the result is too. Clip 0,0,765,503 with 10,10,100,100 gives
		// 10,10,100,100.
		if (clipLeft < left) {
			clipLeft = left;
		}

		if (clipTop < top) {
			clipTop = top;
		}

		if (clipRight > right) {
			clipRight = right;
		}

		if (clipBottom > bottom) {
			clipBottom = bottom;
		}
	}

	/** Opens the clip to the whole buffer again once a pass of clipped drawing is done. */
	public static void flushAll() {
		setClip(0, 0, width, height);
	}

	/** Clears the depth buffer inside the clip, so the next 3D pass starts from "far" (0). */
	public static void reset() {
		if (depthBuffer == null) {
			return;
		}

		// Only the clipped area is zeroed; depth outside it keeps its old values.
		for (int y = clipTop; y < clipBottom; ++y) {
			int offset = y * width;
			for (int x = clipLeft; x < clipRight; ++x) {
				depthBuffer[offset + x] = 0.0F;
			}
		}
	}

	/** What clip left of the last rectangle: its corner, its size and how much was cut off its left and top. */
	static int clippedX, clippedY, clippedWidth, clippedHeight, cutLeft, cutTop;

	/** Clips the w * h rectangle at (x, y) to the clip into the clipped fields; false when nothing is left. */
	static boolean clip(int x, int y, int w, int h) {
		// Example with clip 0 to 765: x -5, w 20 gives cutLeft 5, clippedX 0 and clippedWidth 15.
		// cutLeft and cutTop tell how much of a source was hidden.
		cutLeft = x < clipLeft ? clipLeft - x : 0;
		cutTop = y < clipTop ? clipTop - y : 0;
		clippedX = x + cutLeft;
		clippedY = y + cutTop;
		clippedWidth = Math.min(x + w, clipRight) - clippedX;
		clippedHeight = Math.min(y + h, clipBottom) - clippedY;
		return clippedWidth > 0 && clippedHeight > 0;
	}

	/** Blends colour over a pixel with alpha out of 256. */
	static int blend(int dst, int colour, int alpha) {
		int inverse = 256 - alpha;
		// Red and blue are multiplied together in one int, since each channel times at most 256
		// stays within its 16-bit lane; green is multiplied on its own. The masks keep each lane's
		// high byte, and >>> 8 shifts them back. Alpha 128 over black turns 0xff0000 into
		// 0x7f0000.
		return ((colour & 0xff00ff) * alpha + (dst & 0xff00ff) * inverse & 0xff00ff00)
				+ ((colour & 0xff00) * alpha + (dst & 0xff00) * inverse & 0xff0000) >>> 8;
	}

	public static void fillRect(int x, int y, int w, int h, int colour) {
		fillRectAlpha(x, y, w, h, colour, 256);
	}

	/** Fills a rectangle blended over the raster; alpha 256 is opaque, 0 invisible. */
	public static void fillRectAlpha(int x, int y, int w, int h, int colour, int alpha) {
		if (!clip(x, y, w, h)) {
			return;
		}

		// offset is the first clipped pixel of the row and moves down one row of width on each
		// pass.
		int offset = clippedX + clippedY * width;
		for (int row = 0; row < clippedHeight; ++row) {
			for (int column = 0; column < clippedWidth; ++column) {
				// Alpha of 256 or more writes the colour as it is, without blending.
				pixels[offset + column] = alpha >= 256 ? colour : blend(pixels[offset + column], colour, alpha);
			}

			offset += width;
		}
	}

	/** Fills a rectangle whose colour runs from topColour on the first row to bottomColour on the last. */
	public static void fillGradient(int x, int y, int w, int h, int topColour, int bottomColour) {
		fillGradientAlpha(x, y, w, h, topColour, bottomColour, 256, 256);
	}

	/**
	 * Fills a vertical gradient whose colour and alpha both run from the top values to the bottom
	 * values; alpha 256 (or 255, within rounding) is opaque.
	 */
	public static void fillGradientAlpha(int x, int y, int w, int h, int topColour, int bottomColour, int topAlpha, int bottomAlpha) {
		if (w <= 0 || h <= 0) {
			return;
		}

		int rows = h;
		for (int row = 0; row < rows; ++row) {
			int rowY = y + row;
			// Rows are clipped one at a time and columns per row, so a gradient partly off screen
			// still uses its full height for the colour steps.
			if (rowY < clipTop || rowY >= clipBottom) {
				continue;
			}

			// step is how far down the gradient this row is, out of 65536
			int step = rows > 1 ? (int) ((long) row * 65536L / (rows - 1)) : 0;
			// Example: h 5, row 2 gives step 32768, halfway; h 1 gives step 0, so only the top
			// values are used.
			int inverse = 65536 - step;
			int red = (int) (((long) (topColour >> 16 & 255) * inverse + (long) (bottomColour >> 16 & 255) * step) >> 16);
			int green = (int) (((long) (topColour >> 8 & 255) * inverse + (long) (bottomColour >> 8 & 255) * step) >> 16);
			int blue = (int) (((long) (topColour & 255) * inverse + (long) (bottomColour & 255) * step) >> 16);
			// Alpha runs the same way: top 256 and bottom 0 over three rows give 256, 128, 0.
			int alpha = (int) (((long) topAlpha * inverse + (long) bottomAlpha * step) >> 16);
			int colour = red << 16 | green << 8 | blue;
			int start = Math.max(x, clipLeft);
			int end = Math.min(x + w, clipRight);
			int offset = rowY * width;
			for (int column = start; column < end; ++column) {
				pixels[offset + column] = alpha >= 256 ? colour : blend(pixels[offset + column], colour, alpha);
			}
		}
	}

	/** Draws the outline of a rectangle one pixel wide. */
	public static void drawRect(int x, int y, int w, int h, int colour) {
		// Corner pixels are drawn twice; with one opaque colour the result is the same.
		drawHorizontalLine(x, y, w, colour);
		drawHorizontalLine(x, y + h - 1, w, colour);
		drawVerticalLine(x, y, h, colour);
		drawVerticalLine(x + w - 1, y, h, colour);
	}

	public static void drawHorizontalLine(int x, int y, int length, int colour) {
		drawHorizontalLineAlpha(x, y, length, colour, 256);
	}

	public static void drawHorizontalLineAlpha(int x, int y, int length, int colour, int alpha) {
		if (y < clipTop || y >= clipBottom) {
			return;
		}

		// Example: x -3, length 10, clipLeft 0 gives x 0 and length 7. A line wholly outside ends
		// with length 0 or less, and the loop draws nothing.
		if (x < clipLeft) {
			length -= clipLeft - x;
			x = clipLeft;
		}

		if (x + length > clipRight) {
			length = clipRight - x;
		}

		int offset = x + y * width;
		for (int i = 0; i < length; ++i) {
			pixels[offset + i] = alpha >= 256 ? colour : blend(pixels[offset + i], colour, alpha);
		}
	}

	public static void drawVerticalLine(int x, int y, int length, int colour) {
		drawVerticalLineAlpha(x, y, length, colour, 256);
	}

	public static void drawVerticalLineAlpha(int x, int y, int length, int colour, int alpha) {
		if (x < clipLeft || x >= clipRight) {
			return;
		}

		if (y < clipTop) {
			length -= clipTop - y;
			y = clipTop;
		}

		if (y + length > clipBottom) {
			length = clipBottom - y;
		}

		// Moving one pixel down is a step of width in the array.
		int offset = x + y * width;
		for (int i = 0; i < length; ++i) {
			pixels[offset + i * width] = alpha >= 256 ? colour : blend(pixels[offset + i * width], colour, alpha);
		}
	}

	/** Draws a one-pixel line between both end points (both included), clipped pixel by pixel. */
	public static void drawLine(int x1, int y1, int x2, int y2, int colour) {
		// This is Bresenham's line. dy is kept negative so error = dx + dy, and the doubled error
		// picks a step in x, in y or both. From (0,0) to (3,1) it plots (0,0), (1,0), (2,1),
		// (3,1).
		int dx = Math.abs(x2 - x1);
		int dy = -Math.abs(y2 - y1);
		int stepX = x1 < x2 ? 1 : -1;
		int stepY = y1 < y2 ? 1 : -1;
		int error = dx + dy;
		int x = x1;
		int y = y1;

		while (true) {
			// Each pixel is clipped on its own, so the whole line is walked even when most of it
			// lies outside the clip.
			if (x >= clipLeft && x < clipRight && y >= clipTop && y < clipBottom) {
				pixels[x + y * width] = colour;
			}

			if (x == x2 && y == y2) {
				return;
			}

			int doubled = error * 2;
			if (doubled >= dy) {
				error += dy;
				x += stepX;
			}

			if (doubled <= dx) {
				error += dx;
				y += stepY;
			}
		}
	}

	/** Fills a disc of the given radius around (centerX, centerY); alpha 256 is opaque. */
	public static void fillCircle(int centerX, int centerY, int radius, int colour, int alpha) {
		// Radius 0 draws the single centre pixel; a negative radius draws nothing.
		if (radius < 0) {
			return;
		}

		int top = Math.max(centerY - radius, clipTop);
		int bottom = Math.min(centerY + radius + 1, clipBottom);
		int squared = radius * radius;
		for (int y = top; y < bottom; ++y) {
			int dy = y - centerY;
			// Half-width of the row: radius 5 at dy 3 gives sqrt(16) = 4, so columns centreX - 4
			// to centreX + 4 are filled.
			int span = (int) Math.sqrt((double) (squared - dy * dy));
			int start = Math.max(centerX - span, clipLeft);
			int end = Math.min(centerX + span + 1, clipRight);
			int offset = y * width;
			for (int x = start; x < end; ++x) {
				pixels[offset + x] = alpha >= 256 ? colour : blend(pixels[offset + x], colour, alpha);
			}
		}
	}

	/**
	 * Fills a shape with black: row r of the shape starts starts[r] pixels right of x and is
	 * widths[r] pixels wide, on screen row y + r (the two arrays of a SpriteMask, widths first).
	 */
	public static void fillMask(int x, int y, int[] widths, int[] starts) {
		// offset tracks x on row y + row, so offset - x + column is that row's pixel at column.
		// starts.length sets the row count, and widths must have at least as many entries.
		int offset = x + y * width;
		for (int row = 0; row < starts.length; ++row) {
			int rowY = y + row;
			if (rowY >= clipTop && rowY < clipBottom) {
				int start = x + starts[row];
				int end = start + widths[row];
				if (start < clipLeft) {
					start = clipLeft;
				}

				if (end > clipRight) {
					end = clipRight;
				}

				for (int column = start; column < end; ++column) {
					pixels[offset - x + column] = 0;
				}
			}

			offset += width;
		}
	}
}
