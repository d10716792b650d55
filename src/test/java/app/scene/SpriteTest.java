/*
 * Checks Sprite drawing onto the static raster that RasterBuffers.setBuffer installs, covering the
 * plain draw with transparency and offsets as well as alpha blending.
 */
package app.scene;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SpriteTest {

	/** Pixels of value 0 leave the raster alone; the frame sits at its offset on the canvas. */
	@Test
	public void transparentPixelsAreSkippedAndOffsetsApply() {
		int[] raster = new int[4 * 4];
		RasterBuffers.setBuffer(raster, 4, 4, null);
		RasterBuffers.fillRect(0, 0, 4, 4, 0x00ff00);
		Sprite sprite = new Sprite(new int[] {0xff0000, 0, 0, 0x0000ff}, 2, 2);
		sprite.offsetX = 1;
		// Drawn at (0, 1) with offsetX 1, the sprite's top-left pixel lands at (1, 1), which is
		// raster index 1 + 1 * 4.
		sprite.draw(0, 1);
		assertEquals(0xff0000, raster[1 + 1 * 4]);
		assertEquals(0x00ff00, raster[2 + 1 * 4]);
		assertEquals(0x00ff00, raster[1 + 2 * 4]);
		assertEquals(0x0000ff, raster[2 + 2 * 4]);
		assertEquals(0x00ff00, raster[0 + 1 * 4]);
	}

	/** Half alpha mixes the sprite and the raster half and half per channel. */
	@Test
	public void alphaBlendsWithTheRaster() {
		int[] raster = new int[2];
		RasterBuffers.setBuffer(raster, 2, 1, null);
		raster[0] = 0x00ff00;
		raster[1] = 0x00ff00;
		new Sprite(new int[] {0xff0000, 0}, 2, 1).drawAlpha(0, 0, 128);
		// Each channel mixes at 128/256: red 0xff becomes 0x7f and the raster's green 0xff becomes
		// 0x7f, giving 0x7f7f00.
		assertEquals(0x7f7f00, raster[0]);
		assertEquals(0x00ff00, raster[1]);
	}
}
