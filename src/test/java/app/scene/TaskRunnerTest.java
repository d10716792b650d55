package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import stubs.InterfaceData;

public class TaskRunnerTest {

	/** The draw from the root paints the rectangle and the text inside the boxes the layout gave. */
	@Test
	public void drawPaintsRectangleAndTextWhereLaidOut() {
		WidgetLoader loader = InterfaceFixture.open();
		loader.loadWidget(InterfaceData.ROOT);
		EntryLayout.apply(loader.widgets[InterfaceData.ROOT], -1);
		// the frame after a full redraw: every root slot is to be redrawn
		java.util.Arrays.fill(ClientState2.rootWidgetRedraw, true);
		ClientState2.rootWidgetCount = 0;
		CacheLoader.markDirty(InterfaceData.ROOT, 0, 0, InterfaceFixture.WIDTH, InterfaceFixture.HEIGHT, 0, 0, -1);

		int[] pixels = RasterBuffers.pixels;
		int w = InterfaceFixture.WIDTH;
		// the rectangle fills (20, 20) to (219, 119) and nothing next to it
		assertEquals(InterfaceData.BLUE, pixels[20 + 20 * w]);
		assertEquals(InterfaceData.BLUE, pixels[219 + 119 * w]);
		assertEquals(0, pixels[19 + 20 * w]);
		assertEquals(0, pixels[220 + 119 * w]);
		assertEquals(0, pixels[20 + 120 * w]);

		// the text: white pixels inside its box (30, 140, 200 x 20) and none elsewhere above the
		// button
		int inside = 0;
		int outside = 0;
		for (int y = 0; y < 175; ++y) {
			for (int x = 0; x < w; ++x) {
				if (pixels[x + y * w] == InterfaceData.WHITE) {
					if (x >= 30 && x < 230 && y >= 140 && y < 160) {
						++inside;
					} else {
						++outside;
					}
				}
			}
		}
		assertTrue("text drawn in its box", inside > 0);
		assertEquals(0, outside);
	}
}
