/*
 * Draws into a 10 by 8 int array through RasterBuffers and reads or counts pixels to check how
 * fills, lines and masked glyph draws are clipped. setUp hands RasterBuffers a new zero-filled
 * array, with no depth buffer, before each test; a test calls it again when it needs a fresh
 * buffer.
 */
package app.scene;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class RasterBuffersTest {

	private int[] pixels;

	@Before
	public void setUp() {
		pixels = new int[10 * 8];
		RasterBuffers.setBuffer(pixels, 10, 8, null);
	}

	private int at(int x, int y) {
		// Row-major order with a row width of 10: (5, 4) is index 45.
		return pixels[x + y * 10];
	}

	private int count(int colour) {
		int n = 0;
		for (int p : pixels) {
			if (p == colour) {
				++n;
			}
		}
		return n;
	}

	/** A fill larger than the clip covers exactly the clip rectangle (right and bottom excluded). */
	@Test
	public void fillStaysInsideTheClip() {
		// The clip covers x 2 to 5 and y 1 to 4, since right and bottom are excluded: 4 by 4 = 16
		// pixels.
		RasterBuffers.setClip(2, 1, 6, 5);
		RasterBuffers.fillRect(0, 0, 10, 10, 0xff);
		assertEquals(16, count(0xff));
		assertEquals(0xff, at(2, 1));
		assertEquals(0xff, at(5, 4));
		assertEquals(0, at(1, 1));
		assertEquals(0, at(6, 4));
		assertEquals(0, at(5, 5));
	}

	/** A shallow line steps down where the exact line crosses the pixel middles; the clip cuts it. */
	@Test
	public void lineLandsOnTheNearestPixelsAndIsClipped() {
		// From (6, 2) to (0, 0): seven columns, one pixel in each.
		RasterBuffers.drawLine(6, 2, 0, 0, 0xabcdef);
		int[][] expected = {{0, 0}, {1, 0}, {2, 1}, {3, 1}, {4, 1}, {5, 2}, {6, 2}};
		for (int[] p : expected) {
			assertEquals("pixel " + p[0] + "," + p[1], 0xabcdef, at(p[0], p[1]));
		}
		assertEquals(7, count(0xabcdef));

		// A new zeroed buffer, so the clipped line's pixels are counted on their own.
		setUp();
		// Only columns 0 to 3 are inside, so 4 of the line's 7 pixels remain.
		RasterBuffers.setClip(0, 0, 4, 8);
		RasterBuffers.drawLine(0, 0, 6, 2, 0x123456);
		assertEquals(4, count(0x123456));
		assertEquals(0x123456, at(3, 1));
	}

	/** A glyph mask hanging over the clip's top-left corner is cut on both sides, not shifted. */
	@Test
	public void clippedMaskDrawKeepsItsPlace() {
		ClippedBlitter font = new ClippedBlitter(new byte[259]);
		byte[] mask = {1, 0, 1, 0, 1, 0, 1, 0, 1};
		RasterBuffers.setClip(1, 1, 10, 8);
		// The 3 by 3 mask is placed at (0, 0) while the clip starts at (1, 1), so the mask's row 0
		// and column 0 fall outside.
		font.drawClipped(mask, 0, 0, 3, 3, 0xff0000);
		// only the mask's lower-right 2x2 part is inside: set at (1,1) and (2,2), clear at (2,1), (1,2)
		assertEquals(0xff0000, at(1, 1));
		assertEquals(0xff0000, at(2, 2));
		assertEquals(0, at(2, 1));
		assertEquals(0, at(1, 2));
		assertEquals(2, count(0xff0000));
	}
}
