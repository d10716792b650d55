/*
 * Measures, wraps and draws tagged text. Every draw funnels into drawLine, which runs drawPass
 * twice when there is a shadow: once one pixel off in the shadow colour, then once in the text
 * colour. drawPass parses tags as it walks, maps each character to a code through Windows1252Codec
 * and hands each glyph mask to the subclass's drawClipped or drawClippedKeyed. Measuring and
 * wrapping read only advances, so a font built from metrics alone can lay text out but draws no
 * glyphs. Most draws call setColors first, so their colour and shadow stay as the defaults
 * afterwards.
 */
package app.scene;

import java.util.ArrayList;
import java.util.List;

/**
 * A bitmap font: one glyph mask per character code (0-255, characters are mapped through
 * Windows1252Codec) plus the metrics (advance per character, ascent, descent, line height).
 * Text may carry tags: {@code <col=rrggbb>} and {@code </col>} change and restore the colour,
 * {@code <br>} breaks a line, {@code <img=n>} stands for an icon, {@code <lt>} and {@code <gt>}
 * are the characters escape replaces. Text is drawn with its baseline at y. ClippedBlitter supplies
 * the clipped mask copy into RasterBuffers.
 */
public abstract class Font extends LinkNode {

	/** The font of the menu and the login screen. */
	public static ClippedBlitter regular;

	/** Alpha (out of 256) used by drawAlpha. */
	public static int alpha = 256;

	/** Pixels the pen moves right after each character code. */
	public int[] advances = new int[256];

	/** Per character code: glyph position relative to the pen (top of the ascent) and size. */
	public int[] xOffsets;

	public int[] yOffsets;

	public int[] widths;

	public int[] heights;

	/** Per character code: widths[c] * heights[c] mask bytes, nonzero where the glyph is set. */
	public byte[][] glyphs;

	/** Pixels above the baseline. */
	public int ascent;

	/** Pixels below the baseline. */
	public int descent;

	/** Distance between the baselines of two lines. */
	public int lineHeight;

	/** Colour and shadow colour (-1 for none) used by the draws that take none. */
	public int colour;

	/**
	 * Starting at -1 means drawText draws no shadow until setColors sets one.
	 */
	public int shadow = -1;

	/** Metrics only: enough to measure text, not to draw it. */
	public Font(byte[] metrics) {
		// The glyph arrays stay null here, and drawPass skips drawing when glyphs is null.
		this.readMetrics(metrics);
	}

	public Font(byte[] metrics, int[] xOffsets, int[] yOffsets, int[] widths, int[] heights, byte[][] glyphs) {
		this.xOffsets = xOffsets;
		this.yOffsets = yOffsets;
		this.widths = widths;
		this.heights = heights;
		this.glyphs = glyphs;
		// The given arrays are kept as they are and indexed by character code 0 to 255 in
		// drawPass.
		this.readMetrics(metrics);
	}

	/**
	 * Fills advances, ascent, descent and lineHeight from the font's metrics file. The callers
	 * show only which fields it fills, so this is the plainest layout that fills exactly those:
	 * 256 unsigned bytes (the advance of each character code), then one unsigned byte each for
	 * ascent, descent and lineHeight.
	 */
	private void readMetrics(byte[] metrics) {
		// Reads 259 bytes in all: 256 advances, then ascent, descent and line height.
		ByteReader reader = new ByteReader(metrics);
		for (int code = 0; code < 256; ++code) {
			this.advances[code] = reader.readUnsignedByte();
		}

		this.ascent = reader.readUnsignedByte();
		this.descent = reader.readUnsignedByte();
		this.lineHeight = reader.readUnsignedByte();
	}

	/** Copies the mask into the raster at (x, y) in colour rgb, clipped. */
	public abstract void drawClipped(byte[] mask, int x, int y, int w, int h, int rgb);

	/** drawClipped blended with alpha out of 256. */
	public abstract void drawClippedKeyed(byte[] mask, int x, int y, int w, int h, int rgb, int alpha);

	/**
	 * Writes rgb to dest wherever the mask is set: h rows of w pixels, starting at mask[src] and
	 * dest[dst]; after each row dst skips destPad and src skips srcPad.
	 */
	public static void drawGlyph(int[] dest, byte[] mask, int rgb, int src, int dst, int w, int h, int destPad, int srcPad) {
		for (int row = 0; row < h; ++row) {
			for (int column = 0; column < w; ++column) {
				// Only nonzero mask bytes paint; a zero leaves the destination pixel unchanged.
				if (mask[src++] != 0) {
					dest[dst] = rgb;
				}

				++dst;
			}

			// The pads let one row copy step into a window of a larger raster: a 10-wide glyph
			// copied into a 640-wide raster uses a destPad of 630.
			dst += destPad;
			src += srcPad;
		}
	}

	/** drawGlyph blended with alpha out of 256. */
	public static void drawGlyphAlpha(int[] dest, byte[] mask, int rgb, int src, int dst, int w, int h, int destPad, int srcPad, int alpha) {
		int inverse = 256 - alpha;
		// red holds the red and blue channels together, masked with 0xff00ff, while green is kept
		// apart; both are premultiplied by alpha out of 256.
		int red = (rgb & 0xff00ff) * alpha;
		int green = (rgb & 0xff00) * alpha;
		for (int row = 0; row < h; ++row) {
			for (int column = 0; column < w; ++column) {
				if (mask[src++] != 0) {
					int pixel = dest[dst];
					// Each channel becomes (src * alpha + dst * (256 - alpha)) >>> 8, and the
					// masks drop the low bits that would spill into the next channel. At alpha
					// 128, white over black gives 0x7f7f7f.
					dest[dst] = (red + (pixel & 0xff00ff) * inverse & 0xff00ff00) + (green + (pixel & 0xff00) * inverse & 0xff0000) >>> 8;
				}

				++dst;
			}

			dst += destPad;
			src += srcPad;
		}
	}

	/** Replaces '<' and '>' by tags, so that the text shows them instead of being read as tags. */
	public static String escape(String text) {
		// Only '<' and '>' change: "a<b" becomes "a<lt>b", which drawPass and textWidth turn back
		// into a single '<'.
		int length = text.length();
		StringBuilder builder = new StringBuilder(length);
		for (int i = 0; i < length; ++i) {
			char c = text.charAt(i);
			if (c == '<') {
				builder.append("<lt>");
			} else if (c == '>') {
				builder.append("<gt>");
			} else {
				builder.append(c);
			}
		}

		return builder.toString();
	}

	private static int code(char c) {
		// The & 255 keeps every code within 0 to 255, so it always indexes the 256-entry tables.
		return Windows1252Codec.encodeCp1252(c) & 255;
	}

	/** Sets the colour and shadow colour (-1 for no shadow) of the draws that take none. */
	public void setColors(int colour, int shadow) {
		this.colour = colour;
		this.shadow = shadow;
	}

	/** Advance of one character. */
	public int measureChar(char c) {
		return advances[code(c)];
	}

	/** Width of one line of text, tags left out. */
	public int textWidth(String text) {
		if (text == null) {
			return 0;
		}

		int width = 0;
		int length = text.length();
		for (int i = 0; i < length; ++i) {
			char c = text.charAt(i);
			if (c == '<') {
				// Only a '<' followed later by a '>' is read as a tag; a lone '<' is measured as
				// an ordinary character.
				int close = text.indexOf('>', i + 1);
				if (close != -1) {
					String tag = text.substring(i + 1, close);
					i = close;
					// lt and gt count as one character each, and every other tag, including col
					// and img, adds no width.
					if (tag.equals("lt")) {
						width += advances[code('<')];
					} else if (tag.equals("gt")) {
						width += advances[code('>')];
					}

					continue;
				}
			}

			width += advances[code(c)];
		}

		return width;
	}

	/**
	 * Splits text into lines: at each {@code <br>}, and, when maxWidth is above 0, before a word
	 * that would pass maxWidth (a word wider than maxWidth gets a line of its own).
	 */
	public List<String> wrap(String text, int maxWidth) {
		List<String> lines = new ArrayList<>();
		if (text == null) {
			return lines;
		}

		int start = 0;
		while (true) {
			// The text is split on "<br>" before any width check, so each paragraph wraps on its
			// own. A trailing <br> yields an empty last line.
			int breakIndex = text.indexOf("<br>", start);
			String paragraph = breakIndex == -1 ? text.substring(start) : text.substring(start, breakIndex);
			if (maxWidth <= 0) {
				lines.add(paragraph);
			} else {
				String line = "";
				// The -1 limit keeps empty pieces, so runs of spaces survive into the lines.
				for (String word : paragraph.split(" ", -1)) {
					String candidate = line.isEmpty() ? word : line + " " + word;
					// A word is never moved off an empty line, so an over-wide word is still
					// placed. If "one two" measures 55 and maxWidth is 50, "two" starts the second
					// line.
					if (!line.isEmpty() && this.textWidth(candidate) > maxWidth) {
						lines.add(line);
						line = word;
					} else {
						line = candidate;
					}
				}

				lines.add(line);
			}

			if (breakIndex == -1) {
				return lines;
			}

			// Adding 4 skips past the "<br>" tag itself.
			start = breakIndex + 4;
		}
	}

	/** Number of lines the text takes when wrapped to maxWidth. */
	public int countLines(String text, int maxWidth) {
		// Wraps the whole text just to count the lines: null gives 0 lines and an empty string
		// gives 1.
		return this.wrap(text, maxWidth).size();
	}

	/** Width of the widest line of the text wrapped to maxWidth. */
	public int measureWidth(String text, int maxWidth) {
		int widest = 0;
		for (String line : this.wrap(text, maxWidth)) {
			widest = Math.max(widest, this.textWidth(line));
		}

		return widest;
	}

	/**
	 * The core draw: text left-aligned with its baseline at y. colours (per character, may be
	 * null) overrides the colour; xShifts and yShifts (per character, may be null) move single
	 * characters. alpha is out of 256.
	 */
	public void drawGlyphs(String text, int x, int y, int[] colours, int[] xShifts, int[] yShifts) {
		// Uses the colour and shadow last set by setColors and always draws fully opaque.
		this.drawLine(text, x, y, this.colour, this.shadow, 256, colours, xShifts, yShifts);
	}

	private void drawLine(String text, int x, int y, int colour, int shadow, int alpha, int[] colours, int[] xShifts, int[] yShifts) {
		if (text == null) {
			return;
		}

		// The shadow pass goes first, one pixel right and down, so the text is drawn over it. The
		// shadow pass ignores per-character colours and col tags.
		if (shadow != -1) {
			this.drawPass(text, x + 1, y + 1, shadow, alpha, null, xShifts, yShifts, true);
		}

		this.drawPass(text, x, y, colour, alpha, colours, xShifts, yShifts, false);
	}

	private void drawPass(String text, int x, int y, int colour, int alpha, int[] colours, int[] xShifts, int[] yShifts, boolean isShadow) {
		// col and /col work from the colour passed in here, not from the font's colour field.
		int current = colour & 0xffffff;
		int length = text.length();
		int index = 0;
		// index counts drawn characters rather than string positions: a tag steps it back, so
		// colours and shifts line up with visible characters. In "<col=ff0000>ab", 'a' uses index
		// 0.
		for (int i = 0; i < length; ++i, ++index) {
			char c = text.charAt(i);
			if (c == '<') {
				int close = text.indexOf('>', i + 1);
				if (close != -1) {
					String tag = text.substring(i + 1, close);
					i = close;
					if (tag.equals("lt")) {
						c = '<';
					} else if (tag.equals("gt")) {
						c = '>';
					} else {
						if (!isShadow) {
							if (tag.startsWith("col=")) {
								try {
									// A malformed value such as col=zz keeps the current colour.
									current = Integer.parseInt(tag.substring(4), 16) & 0xffffff;
								} catch (NumberFormatException ignored) {
								}
							} else if (tag.equals("/col")) {
								current = colour & 0xffffff;
							}
						}

						--index;
						continue;
					}
				}
			}

			int code = code(c);
			// Per-character colours override tag colours; past the end of the array, the tag
			// colour applies again.
			int rgb = colours != null && index < colours.length ? colours[index] & 0xffffff : current;
			int dx = xShifts != null && index < xShifts.length ? xShifts[index] : 0;
			int dy = yShifts != null && index < yShifts.length ? yShifts[index] : 0;
			// A missing or zero-sized glyph still advances the pen, so spacing holds even for a
			// font built from metrics alone.
			if (glyphs != null && glyphs[code] != null && widths[code] > 0 && heights[code] > 0) {
				int glyphX = x + dx + xOffsets[code];
				// The glyph top is the baseline minus ascent plus the glyph's y offset: ascent 12
				// and yOffset 3 at y 100 give a top of 91.
				int glyphY = y + dy - ascent + yOffsets[code];
				if (alpha >= 256) {
					this.drawClipped(glyphs[code], glyphX, glyphY, widths[code], heights[code], rgb);
				} else {
					this.drawClippedKeyed(glyphs[code], glyphX, glyphY, widths[code], heights[code], rgb, alpha);
				}
			}

			x += advances[code];
		}
	}

	/** Draws left-aligned text in the colours set by setColors. */
	public void drawText(String text, int x, int y) {
		this.drawLine(text, x, y, this.colour, this.shadow, 256, null, null, null);
	}

	/** drawText blended with Font.alpha. */
	public void drawAlpha(String text, int x, int y) {
		this.drawLine(text, x, y, this.colour, this.shadow, alpha, null, null, null);
	}

	/** Draws left-aligned text. */
	public void drawTextColored(String text, int x, int y, int colour, int shadow) {
		this.setColors(colour, shadow);
		// setColors runs first, so this colour and shadow become the defaults for later drawText
		// calls.
		this.drawLine(text, x, y, colour, shadow, 256, null, null, null);
	}

	/** Draws text centred on x. */
	public void drawText(String text, int x, int y, int colour, int shadow) {
		// Centring uses the width with tags left out: text 60 wide at x 200 starts at 170.
		this.drawTextColored(text, x - this.textWidth(text) / 2, y, colour, shadow);
	}

	/** Draws left-aligned text whose colour carries its alpha in the top byte. */
	public void drawShadow(String text, int x, int y, int argb, int shadow) {
		int textAlpha = argb >>> 24;
		this.setColors(argb & 0xffffff, shadow);
		// A top byte of 255 becomes 256, so fully opaque text takes the plain drawClipped path;
		// 0x80ffffff draws white at 128 out of 256.
		this.drawLine(text, x, y, argb & 0xffffff, shadow, textAlpha >= 255 ? 256 : textAlpha, null, null, null);
	}

	/** Draws text centred on x, with per-character colours when colours is not null. */
	public void drawString(String text, int x, int y, int colour, int[] colours) {
		if (text == null) {
			return;
		}

		this.setColors(colour, 0);
		// The shadow is 0, not -1, so a black shadow is always drawn one pixel down and right.
		this.drawLine(text, x - this.textWidth(text) / 2, y, colour, 0, 256, colours, null, null);
	}

	// The three moving styles below are the overhead-chat effects (ModelData label types 1-3). The
	// code gives only their inputs (the frame tick, and for the last the label's age 0-150), so
	// each is the plainest movement of that kind: a sine wave running along the text, an
	// up-and-down shake, and a wave whose height dies away as the label ages.

	/** drawString with the characters riding a wave that runs along the text as tick grows. */
	public void drawStringWave(String text, int x, int y, int colour, int tick, int[] colours) {
		this.drawMoving(text, x, y, colour, colours, tick, 2, 1.0D);
	}

	/** drawString with the characters bobbing up and down out of step with their neighbours. */
	public void drawStringShake(String text, int x, int y, int colour, int tick, int[] colours) {
		this.drawMoving(text, x, y, colour, colours, tick, 5, 1.0D);
	}

	/** drawStringWave whose height falls from full at fade 0 to nothing at fade 150. */
	public void drawStringFade(String text, int x, int y, int colour, int tick, int fade, int[] colours) {
		// Example: fade 75 gives a height of 0.5, a swing of about 2.5 pixels, and a fade of 150
		// or more gives none.
		this.drawMoving(text, x, y, colour, colours, tick, 2, Math.max(0, 150 - fade) / 150.0D);
	}

	private void drawMoving(String text, int x, int y, int colour, int[] colours, int tick, int phaseStep, double height) {
		if (text == null) {
			return;
		}

		int length = text.length();
		int[] yShifts = new int[length];
		for (int i = 0; i < length; ++i) {
			// Each offset is sin((i * phaseStep + tick) / 5) * 5 * height. A phaseStep of 2 keeps
			// neighbours close in phase for a smooth wave, while 5 puts them a full radian apart.
			yShifts[i] = (int) (Math.sin((double) (i * phaseStep + tick) / 5.0D) * 5.0D * height);
		}

		this.setColors(colour, 0);
		this.drawLine(text, x - this.textWidth(text) / 2, y, colour, 0, 256, colours, null, yShifts);
	}

	/** Per-character colours for length characters: colours repeated as often as needed. */
	public int[] mapColors(int[] colours, int length) {
		int[] mapped = new int[length];
		for (int i = 0; i < length; ++i) {
			// The index wraps with the modulo, so colours {a, b} for length 5 give a, b, a, b, a.
			// colours must not be empty, since the modulo divides by its length.
			mapped[i] = colours[i % colours.length];
		}

		return mapped;
	}

	/**
	 * Draws text wrapped to the w * h box at (x, y). hAlign: 0 left, 1 centre, 2 right; vAlign: 0
	 * top, 1 centre, 2 bottom. alpha is out of 255 (255 opaque); lineSpacing 0 means the font's
	 * line height. Returns the number of lines.
	 */
	public int drawTextBox(String text, int x, int y, int w, int h, int colour, int shadow, int alpha, int hAlign, int vAlign, int lineSpacing) {
		if (text == null) {
			return 0;
		}

		this.setColors(colour, shadow);
		int spacing = lineSpacing == 0 ? this.lineHeight : lineSpacing;
		List<String> lines = this.wrap(text, w);
		int total = lines.size() * spacing;
		int top;
		if (vAlign == 1) {
			// Vertical centring splits the spare height: h 100 with three lines of 15 starts 27
			// below y.
			top = y + (h - total) / 2;
		} else if (vAlign == 2) {
			top = y + h - total;
		} else {
			top = y;
		}

		// The first baseline sits ascent below the top, because drawLine positions text by its
		// baseline.
		int baseline = top + this.ascent;
		// alpha here is out of 255: 255 maps to 256 to reach the opaque path, and any other value
		// is passed on unchanged.
		int blend = alpha >= 255 ? 256 : alpha;
		for (String line : lines) {
			int lineX;
			if (hAlign == 1) {
				// Each line is aligned by its own measured width, so wrapped lines centre
				// independently.
				lineX = x + (w - this.textWidth(line)) / 2;
			} else if (hAlign == 2) {
				lineX = x + w - this.textWidth(line);
			} else {
				lineX = x;
			}

			this.drawLine(line, lineX, baseline, colour, shadow, blend, null, null, null);
			baseline += spacing;
		}

		return lines.size();
	}

	/** drawTextBox, opaque with the font's line height. */
	public int drawLines(String text, int x, int y, int w, int h, int colour, int shadow, int hAlign, int vAlign) {
		return this.drawTextBox(text, x, y, w, h, colour, shadow, 255, hAlign, vAlign, 0);
	}

	/**
	 * Draws the characters of a laid-out run: each cell sits at (x + advance, y + lineId) with its
	 * baseline at that y.
	 */
	public void drawRun(RunRange run, int x, int y, int colour, int shadow) {
		for (int i = run.start; i < run.end; ++i) {
			CharCell cell = run.source.glyphAt(i);
			char c = cell.character;
			// Newlines in the run are skipped; line changes come from each cell's lineId offset
			// instead.
			if (c == '\n') {
				continue;
			}

			// '<' and '>' are passed as their tags, which drawPass turns back into the same
			// characters.
			String single = c == '<' ? "<lt>" : c == '>' ? "<gt>" : String.valueOf(c);
			// Each character gets its own drawLine call, so the shadow is drawn per character and
			// tags inside the run are never interpreted.
			this.drawLine(single, x + cell.advance, y + cell.lineId, colour, shadow, 256, null, null, null);
		}
	}
}
