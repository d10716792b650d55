/*
 * Builds an old-format layer (type 0) with one red box (type 3) as its child and registers it as
 * interface group 50. It then presses and drags on the layer's scrollbar through
 * InterfaceFixture's input and ticks, reading the scroll offset from paddingY. Content height
 * comes from colorA and visible height from heightRatio. After scrolling to the end,
 * drawComponents paints the group into RasterBuffers and the test samples pixels: thumb and track
 * colours on the bar column, and the box colour near the layer's top. Two blank scrollbar sprites
 * replace the arrows and are restored afterwards.
 */
package app.scene;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The scrollbar of an old-format layer: 100 high at (20, 20), 100 wide, with 300 of content, so
 * its bar is at x 120 to 135: arrows at y 20-35 and 104-119, the track 68 high between, the thumb
 * 100 * 68 / 300 = 22 high. Pressed and dragged through the interfaces' tick, drawn by the draw
 * pass.
 */
public class ClipRendererTest {

	/**
	 * BAR_X is a column inside the 16-wide bar, which runs from x 120 to 135.
	 */
	private static final int GROUP = 50, BAR_X = 128, TRACK = 0x404040, THUMB = 0x808080, RED = 0xc02020;

	private Widget2 layer;

	private final LoadContext[] sprites = Renderer.scrollbarSprites;

	@Before
	public void setUp() {
		WidgetLoader loader = InterfaceFixture.open();
		layer = new Widget2();
		layer.type = 0;
		layer.widgetId = GROUP << 16;
		layer.marginLeft = 20;
		layer.marginTop = 20;
		layer.width = 100;
		layer.heightRatio = 100;
		layer.colorA = 300;
		// a red box at the foot of the content (y 200 to 219 in it)
		Widget2 box = new Widget2();
		box.type = 3;
		box.widgetId = GROUP << 16 | 1;
		// The box points at the layer's id, linking it to the layer as its parent.
		box.alignment = layer.widgetId;
		box.bordered = true;
		box.colorB = RED;
		box.marginTop = 200;
		box.width = 100;
		box.heightRatio = 20;
		loader.widgets[GROUP] = new Widget2[] {layer, box};
		loader.loaded[GROUP] = true;
		ClientState2.selectedIndex = GROUP;
		Renderer.scrollbarSprites = new LoadContext[] {new LoadContext(), new LoadContext()};
		Client.scrollbarTrackColor = TRACK;
		Client.scrollbarThumbColor = THUMB;
	}

	@After
	public void tearDown() {
		Client.redrawAll = false;
		InterfaceFixture.release();
		Renderer.scrollbarSprites = sprites;
	}

	/**
	 * Held on the down arrow the layer scrolls 4 a tick; dragged to the track's foot the thumb
	 * takes the layer to its end, where the draw pass shows the thumb at the track's foot and the
	 * box at the layer's top.
	 */
	@Test
	public void arrowScrollsAndThumbDragReachesTheEndAsDrawn() {
		InterfaceFixture.press(BAR_X, 110, 1);
		InterfaceFixture.tick();
		InterfaceFixture.tick();
		// Three steps of 4: the press itself scrolled once, then each tick scrolled once more.
		assertEquals(12, layer.paddingY);
		InterfaceFixture.release();

		// the thumb's middle to y 70: (70 - 20 - 16 - 11) * 200 / (68 - 22) = 100
		InterfaceFixture.press(BAR_X, 70, 1);
		assertEquals(100, layer.paddingY);
		InputDispatcher.drag(new input.Point(BAR_X, 103));
		InterfaceFixture.tick();
		// Dragging the thumb past its range stops at 300 - 100 = 200, the largest offset.
		assertEquals(200, layer.paddingY);

		Client.redrawAll = true;
		TaskRunner.drawComponents(Interfaces.loader.widgets[GROUP], -1, 0, 0, InterfaceFixture.WIDTH, InterfaceFixture.HEIGHT, 0, 0, 0);
		int[] pixels = RasterBuffers.pixels;
		int width = InterfaceFixture.WIDTH;
		// thumb from 20 + 16 + 46 = 82 to 103; the track above it
		assertEquals(THUMB, pixels[BAR_X + 90 * width]);
		assertEquals(TRACK, pixels[BAR_X + 60 * width]);
		// At the end, the box (content y 200) shows at the layer's top, screen y 20 to 39.
		assertEquals(RED, pixels[60 + 25 * width]);
		assertEquals(0, pixels[60 + 60 * width]);
	}

	/** The up arrow stops at the top; a press beside the bar, or a drag with no room for the thumb, scrolls nothing. */
	@Test
	public void scrollStaysInRangeAndOnlyTheBarScrolls() {
		layer.paddingY = 2;
		InterfaceFixture.press(BAR_X, 25, 1);
		assertEquals(0, layer.paddingY);
		InterfaceFixture.tick();
		assertEquals(0, layer.paddingY);
		InterfaceFixture.release();

		InterfaceFixture.press(BAR_X + 10, 110, 1);
		assertEquals(0, layer.paddingY);
		InterfaceFixture.release();

		// 40 high: a track of 8 that the thumb (at least 8) fills
		layer.heightRatio = 40;
		InterfaceFixture.press(BAR_X, 40, 1);
		assertEquals(0, layer.paddingY);
	}
}
