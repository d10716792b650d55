/*
 * Builds a two-glyph font from hand-made bytes and checks measuring, colour-tag drawing and line
 * breaking with it. tinyFont writes a glyph group of 256 frames, each four big-endian 16-bit
 * numbers and one byte per pixel, decodes it with SpriteDecoder.decode, then passes a 259-byte
 * metrics table to MapSection.decode. The decoder's result is not passed on, so the two calls must
 * run in this order. The drawing test renders into a 12x6 raster and checks every pixel.
 */
package app.scene;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import org.junit.Test;

public class FontTest {

	/**
	 * A font made the way the client makes one (the glyph group through SpriteDecoder, then
	 * MapSection.decode with the metrics): 'a' a 2x2 block one row down, advance 3; 'b' a 1x3 bar
	 * one column in, advance 2; ascent 3.
	 */
	static ClippedBlitter tinyFont() {
		ByteArrayOutputStream group = new ByteArrayOutputStream();
		// 256, matching the 256 frames written below, one per character code.
		write16(group, 256);
		write16(group, 3);
		write16(group, 3);
		group.write(1);
		group.write(0xff);
		group.write(0xff);
		group.write(0xff);
		for (int code = 0; code < 256; ++code) {
			if (code == 'a') {
				frame(group, 0, 1, 2, 2);
			} else if (code == 'b') {
				frame(group, 1, 0, 1, 3);
			} else {
				frame(group, 0, 0, 0, 0);
			}
		}
		// Entries 0 to 255 are advances by character code ('a' 3, 'b' 2, space 1, the rest 0); the
		// last three bytes follow them.
		byte[] metrics = new byte[259];
		metrics['a'] = 3;
		metrics['b'] = 2;
		metrics[' '] = 1;
		metrics[256] = 3;
		metrics[257] = 1;
		metrics[258] = 5;
		SpriteDecoder.decode(group.toByteArray());
		return MapSection.decode(metrics);
	}

	private static void frame(ByteArrayOutputStream out, int x, int y, int w, int h) {
		write16(out, x);
		write16(out, y);
		write16(out, w);
		write16(out, h);
		// One byte of 1 per pixel, w * h bytes.
		for (int i = 0; i < w * h; ++i) {
			out.write(1);
		}
	}

	private static void write16(ByteArrayOutputStream out, int value) {
		// Big-endian: high byte first; write keeps only the low 8 bits of each int.
		out.write(value >> 8);
		out.write(value);
	}

	/** Tags take no width; the tagged glyph is drawn in the tag's colour, the rest in the base colour. */
	@Test
	public void measuresAndDrawsWithAColourTag() {
		ClippedBlitter font = tinyFont();
		String text = "a<col=ff0000>b</col>a";
		// a (3) + b (2) + a (3) = 8; the tags add nothing.
		assertEquals(8, font.textWidth(text));

		int[] raster = new int[12 * 6];
		RasterBuffers.setBuffer(raster, 12, 6, null);
		// With the baseline at y 3 and ascent 3: the first 'a' fills columns 1-2, rows 1-2; 'b' at
		// pen 4 plus its 1-column offset is column 5, rows 0-2; the second 'a' at pen 6 fills
		// columns 6-7.
		font.drawTextColored(text, 1, 3, 0xffffff, -1);
		int white = 0;
		int red = 0;
		for (int y = 0; y < 6; ++y) {
			for (int x = 0; x < 12; ++x) {
				int p = raster[x + y * 12];
				boolean firstA = x >= 1 && x <= 2 && y >= 1 && y <= 2;
				boolean b = x == 5 && y <= 2;
				boolean secondA = x >= 6 && x <= 7 && y >= 1 && y <= 2;
				int expected = firstA || secondA ? 0xffffff : b ? 0xff0000 : 0;
				assertEquals("pixel " + x + "," + y, expected, p);
				white += p == 0xffffff ? 1 : 0;
				red += p == 0xff0000 ? 1 : 0;
			}
		}
		// Two 2x2 'a' glyphs give 8 white pixels; the 1x3 'b' gives 3 red.
		assertEquals(8, white);
		assertEquals(3, red);
	}

	/** Lines break at <br> and before a word that would pass the width; the widest line is measured. */
	@Test
	public void breaksLinesAtTagsAndWidth() {
		ClippedBlitter font = tinyFont();
		// "aa ab" is 12 wide (3+3+1+3+2): at width 7 it becomes "aa" and "ab"; then "b" after <br>
		assertEquals(3, font.countLines("aa ab<br>b", 7));
		// Widest line is "aa" at 3 + 3 = 6; "ab" is 5 and "b" is 2.
		assertEquals(6, font.measureWidth("aa ab<br>b", 7));
		// Width 0 wraps nothing, so only the <br> splits the text.
		assertEquals(2, font.countLines("aa ab<br>b", 0));
	}
}
