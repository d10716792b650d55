/*
 * Static front end for triangle drawing, plus the lookup tables it needs. The static block builds
 * reciprocal and fixed-point sine and cosine tables, then creates one StreamState that both
 * renderers share. selectRenderer and drawPixels choose which renderer is active, and every draw
 * method forwards to activeRenderer. updateScanlines sizes the clip state from RasterBuffers' clip
 * rectangle and centres it. setCenter later moves that centre, and buildHueTable fills colorLut
 * with gamma-corrected colours.
 */
package app.scene;

import java.util.Objects;

@Obfuscation(alias = "ki")
public final class Rasterizer {

	/**
	 * 512 hue and saturation indices times 128 lightness steps; buildHueTable writes all 65536
	 * entries in that order.
	 */
	@Obfuscation(alias = "at")
	public static int[] colorLut = new int[65536];

	/**
	 * Entry i holds 32768 / i, so entry 3 is 10922; entry 0 stays 0.
	 */
	@Obfuscation(alias = "ah")
	public static int[] inverseSmall = new int[512];

	/**
	 * Entry i holds 65536 / i, so entry 3 is 21845; entry 0 stays 0.
	 */
	@Obfuscation(alias = "ar")
	public static int[] inverseLarge = new int[2048];

	/**
	 * The step 0.0030679615 is about 2π / 2048, so the 2048 entries cover one full turn, scaled by
	 * 65536; entry 512 is about 65536.
	 */
	@Obfuscation(alias = "ao")
	public static int[] sinTable = new int[2048];

	@Obfuscation(alias = "ab")
	public static int[] cosTable = new int[2048];

	@Obfuscation(alias = "au", descriptor = "Lkh;")
	public static StreamState clipState;

	/**
	 * Both renderers share clipState, so clip changes apply to whichever one is active.
	 */
	@Obfuscation(alias = "ac", descriptor = "Lkn;")
	public static final SoftRenderer softRenderer;

	@Obfuscation(alias = "al", descriptor = "Lkn;")
	public static final TriangleRasterizer alternateRenderer;

	@Obfuscation(alias = "aa", descriptor = "Lkn;")
	public static Renderer activeRenderer;

	static {
		int index;
		// Starting at 1 avoids dividing by zero.
		for (index = 1; index < 512; index++) {
			inverseSmall[index] = 32768 / index;
		}
		for (index = 1; index < 2048; index++) {
			inverseLarge[index] = 65536 / index;
		}
		for (index = 0; index < 2048; index++) {
			double angle = index * 0.0030679615D;
			sinTable[index] = (int) (Math.sin(angle) * 65536.0D);
			cosTable[index] = (int) (Math.cos(angle) * 65536.0D);
		}
		clipState = new StreamState();
		softRenderer = new SoftRenderer(clipState);
		alternateRenderer = new TriangleRasterizer(clipState);
		activeRenderer = softRenderer;
	}

	@Obfuscation(alias = "ab")
	public static int gammaAdjust(int rgb, double gamma) {
		double red = (rgb >> 16) / 256.0D;
		double green = ((rgb >> 8) & 0xFF) / 256.0D;
		double blue = (rgb & 0xFF) / 256.0D;
		red = Math.pow(red, gamma);
		green = Math.pow(green, gamma);
		blue = Math.pow(blue, gamma);
		return ((int) (blue * 256.0D)) + (((int) (green * 256.0D)) << 8) + (((int) (red * 256.0D)) << 16);
	}

	@Obfuscation(alias = "at")
	public static void selectRenderer(boolean useAlternate) {
		// The alternate renderer is chosen only when a depth buffer exists; otherwise soft
		// rendering is used even when asked for the alternate.
		activeRenderer = (useAlternate && RasterBuffers.depthBuffer != null) ? alternateRenderer : softRenderer;
	}

	@Obfuscation(alias = "ar")
	public static void buildHueTable(double gamma) {
		// Converts each packed HSL index to a gamma-corrected RGB colour.
		int index = 0;
		int hueIndex;
		for (hueIndex = 0; hueIndex < 512; hueIndex++) {
			// The upper 6 bits of hueIndex pick one of 64 hues and the lower 3 bits one of 8
			// saturations, each offset to the middle of its step; hueIndex 9 gives hue 1/64 +
			// 1/128 and saturation 1/8 + 1/16.
			double hue = (hueIndex >> 3) / 64.0D + 0.0078125D;
			double saturation = (hueIndex & 7) / 8.0D + 0.0625D;
			int segment;
			for (segment = 0; segment < 128; segment++) {
				double lightness = segment / 128.0D;
				double red;
				double green;
				double blue;
				if (saturation != 0.0D) {
					double chroma;
					// Standard HSL-to-RGB: chroma is the upper channel bound and base the lower.
					if (lightness < 0.5D) {
						chroma = (1.0D + saturation) * lightness;
					} else {
						chroma = lightness + saturation - lightness * saturation;
					}
					double base = 2.0D * lightness - chroma;
					red = base;
					green = base;
					blue = base;
					// The red and blue hues are shifted a third of a turn each way and wrapped
					// back into 0..1.
					double redHue = hue + 0.3333333333333333D;
					if (redHue > 1.0D) {
						redHue--;
					}
					double blueHue = hue - 0.3333333333333333D;
					if (blueHue < 0.0D) {
						blueHue++;
					}
					// Each channel rises from base below 1/6, stays at chroma up to 1/2, falls
					// back toward base by 2/3, and otherwise stays at base.
					if (6.0D * redHue < 1.0D) {
						red += (chroma - red) * 6.0D * redHue;
					} else if (2.0D * redHue < 1.0D) {
						red = chroma;
					} else if (3.0D * redHue < 2.0D) {
						red += (chroma - red) * (0.6666666666666666D - redHue) * 6.0D;
					}
					if (6.0D * hue < 1.0D) {
						green += (chroma - green) * 6.0D * hue;
					} else if (2.0D * hue < 1.0D) {
						green = chroma;
					} else if (3.0D * hue < 2.0D) {
						green += (chroma - green) * (0.6666666666666666D - hue) * 6.0D;
					}
					if (6.0D * blueHue < 1.0D) {
						blue += (chroma - blue) * 6.0D * blueHue;
					} else if (2.0D * blueHue < 1.0D) {
						blue = chroma;
					} else if (3.0D * blueHue < 2.0D) {
						blue += (chroma - blue) * (0.6666666666666666D - blueHue) * 6.0D;
					}
				} else {
					green = lightness;
					red = lightness;
					blue = lightness;
				}
				int color = ((int) (red * 256.0D)) << 16 | ((int) (green * 256.0D)) << 8 | (int) (blue * 256.0D);
				color = gammaAdjust(color, gamma);
				// No table entry is ever 0; pure black becomes 1.
				if (color == 0) {
					color = 1;
				}
				colorLut[index++] = color;
			}
		}
	}

	@Obfuscation(alias = "aj")
	public static void updateClipBounds() {
		// Puts the centre at half the clip size and stores the extents on each side. With stride
		// 512 and pixelCount 334, width becomes 256, rowCount -256, columnCount 256, height 167,
		// lastIndex -167 and markerCount 167.
		StreamState clip = clipState;
		int centerX = clip.stride / 2;
		clip.width = centerX;
		int centerY = clip.pixelCount / 2;
		clip.height = centerY;
		clip.rowCount = -centerX;
		clip.columnCount = clip.stride - centerX;
		clip.lastIndex = -centerY;
		clip.markerCount = clip.pixelCount - centerY;
	}

	@Obfuscation(alias = "am")
	public static void setCenter(int centerX, int centerY) {
		StreamState clip = clipState;
		// buffer[0] is the pixel offset of the first clipped row, top * width + left, so dividing
		// recovers the clip origin. With width 765 and offset 3070, the origin is (10, 4), and a
		// centre of (300, 200) becomes 290 by 196 relative to it.
		int lastIndex = clip.buffer[0];
		int centeredY = lastIndex / RasterBuffers.width;
		int centeredX = lastIndex - RasterBuffers.width * centeredY;
		clip.width = centerX - centeredX;
		clip.height = centerY - centeredY;
		clip.rowCount = -clip.width;
		clip.columnCount = clip.stride - clip.width;
		clip.lastIndex = -clip.height;
		clip.markerCount = clip.pixelCount - clip.height;
	}

	@Obfuscation(alias = "aq")
	public static void checkBounds(int width, int height, int depth) {
		StreamState state = clipState;
		// All three values are checked against stride; closed is set when any one falls outside
		// 0..stride.
		state.closed = (width < 0 || width > state.stride || height < 0 || height > state.stride
				|| depth < 0 || depth > state.stride);
	}

	@Obfuscation(alias = "an")
	public static void drawTriangleShaded(int x1, int y1, int x2, int y2, int x3, int y3, float u1, float u2, float u3,
			int r1, int g1, int b1, int r2, int g2, int b2, int r3, int g3, int b3, int fog1, int fog2, int fog3,
			int texture) {
		activeRenderer.drawTexturedTriangleAffine(x1, y1, x2, y2, x3, y3, u1, u2, u3, r1, g1, b1, r2, g2, b2, r3, g3, b3, fog1,
				fog2, fog3, texture);
	}

	@Obfuscation(alias = "ag")
	public static void drawTriangleColored(int x1, int y1, int x2, int y2, int x3, int y3, float u1, float u2, float u3,
			int hue, int saturation, int lightness, byte r1, byte g1, byte b1, byte r2) {
		// Each corner colour comes from blendHsl with the same four bytes and that corner's value.
		int color1 = Renderer.blendHsl(hue, r1, g1, b1, r2);
		int color2 = Renderer.blendHsl(saturation, r1, g1, b1, r2);
		int color3 = Renderer.blendHsl(lightness, r1, g1, b1, r2);
		activeRenderer.drawLine(x1, y1, x2, y2, x3, y3, u1, u2, u3, color1, color2, color3);
	}

	@Obfuscation(alias = "ad")
	public static void drawTriangleTextured(int x1, int y1, int x2, int y2, int x3, int y3, float u1, float u2, float u3,
			int hue, byte r1, byte g1, byte b1, byte r2) {
		// Looks up the blended value in the active renderer's palette and draws a flat triangle in
		// that colour.
		int shadedColor = activeRenderer.palette[Renderer.blendHsl(hue, r1, g1, b1, r2)];
		activeRenderer.drawFlatTriangle(x1, y1, x2, y2, x3, y3, u1, u2, u3, shadedColor);
	}

	@Obfuscation(alias = "as")
	public static void drawPixels(int[] pixels, int x, int y, float[] depth) {
		// The alternate renderer needs depth, so a null depth array switches back to the soft
		// renderer.
		if (depth == null && activeRenderer == alternateRenderer) {
			activeRenderer = softRenderer;
		}
		Objects.requireNonNull(activeRenderer);
		RasterBuffers.setBuffer(pixels, x, y, depth);
	}

	@Obfuscation(alias = "ae")
	public static void drawTriangleBlended(int x1, int y1, int x2, int y2, int x3, int y3, float u1, float u2, float u3,
			int r1, int g1, int b1, int r2, int g2, int b2, int r3, int g3, int fog1, int fog2, int fog3, int distance,
			int texture) {
		activeRenderer.drawTexturedTriangle(x1, y1, x2, y2, x3, y3, u1, u2, u3, r1, g1, b1, r2, g2, b2, r3, g3, fog1,
				fog2, fog3, distance, texture);
	}

	@Obfuscation(alias = "aw")
	public static void drawTriangleFlat(int x1, int y1, int x2, int y2, int x3, int y3, float u1, float u2, float u3,
			int color) {
		activeRenderer.drawFlatTriangle(x1, y1, x2, y2, x3, y3, u1, u2, u3, color);
	}

	@Obfuscation(alias = "ai")
	public static void drawTriangleGouraud(int x1, int y1, int x2, int y2, int x3, int y3, float u1, float u2, float u3,
			int c1, int c2, int c3) {
		activeRenderer.drawLine(x1, y1, x2, y2, x3, y3, u1, u2, u3, c1, c2, c3);
	}

	@Obfuscation(alias = "ay")
	public static void updateScanlines() {
		int left = RasterBuffers.clipLeft;
		int top = RasterBuffers.clipTop;
		int right = RasterBuffers.clipRight;
		int bottom = RasterBuffers.clipBottom;
		// stride is the clip width and pixelCount the number of clipped rows; updateClipBounds
		// then re-centres for the new size.
		clipState.stride = right - left;
		clipState.pixelCount = bottom - top;
		updateClipBounds();
		// The row buffer only grows, to HashUtil.nextPowerOfTwo of the row count, and is never
		// shrunk.
		if (clipState.buffer.length < clipState.pixelCount) {
			clipState.buffer = new int[HashUtil.nextPowerOfTwo(clipState.pixelCount)];
		}
		// Start offset of each clipped row in the pixel buffer.
		int index = top * RasterBuffers.width + left;
		// Each row's offset is one full buffer width past the previous one, starting from the
		// clip's top-left pixel.
		for (int row = 0; row < clipState.pixelCount; row++) {
			clipState.buffer[row] = index;
			index += RasterBuffers.width;
		}
	}
}
