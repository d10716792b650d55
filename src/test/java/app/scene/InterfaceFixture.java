/*
 * Sets up the client's interface globals for tests. open loads the root interface group and three
 * scripts from in-memory archives, registers a box font under InterfaceData.FONT_ID, sets a
 * 400x300 raster, and resets a var, the selected interface, the menu, the connection and the touch
 * state. press, release, tap and tick then drive InputDispatcher and ScriptEvents one tick at a
 * time; open must run before them.
 */
package app.scene;

import java.util.Arrays;
import java.util.List;
import stubs.InterfaceData;

/** Test helper: the stand-in's root interface and scripts loaded into a fresh interface loader. */
final class InterfaceFixture {

	static final int WIDTH = 400, HEIGHT = 300;

	static MemoryArchive scripts;

	private InterfaceFixture() {
	}

	/** Loads interface group ROOT (and any extra groups) and the stand-in's scripts. */
	static WidgetLoader open() {
		// ROOT + 2 groups, so group ROOT is within range.
		MemoryArchive interfaces = new MemoryArchive(InterfaceData.ROOT + 2);
		List<byte[]> files = InterfaceData.rootInterface();
		// The view and minimap are replaced with 1x1 layers under the container, as plainLayer
		// says.
		files.set(InterfaceData.VIEW, plainLayer());
		files.set(InterfaceData.MINIMAP, plainLayer());
		for (int file = 0; file < files.size(); ++file) {
			interfaces.put(InterfaceData.ROOT, file, files.get(file));
		}
		scripts = new MemoryArchive(300);
		scripts.put(InterfaceData.TOGGLE, 0, InterfaceData.toggleScript());
		scripts.put(InterfaceData.COLOUR, 0, InterfaceData.colourScript());
		scripts.put(InterfaceData.ZOOM, 0, InterfaceData.zoomScript());
		GameArchives.scripts = scripts;
		ModelTemplate.pool.clear();
		// Empty one-group archives for the other three archives open takes.
		Interfaces.open(interfaces, null, new MemoryArchive(1), new MemoryArchive(1));
		Interfaces.loader.smallCache.put(font(), InterfaceData.FONT_ID);
		RegionType.width = WIDTH;
		Viewport.height = HEIGHT;
		RasterBuffers.setBuffer(new int[WIDTH * HEIGHT], WIDTH, HEIGHT, null);
		BitUtil.values[InterfaceData.VAR] = 0;
		ClientState2.selectedIndex = InterfaceData.ROOT;
		ClientState2.showMenu = false;
		ClientState2.connection = new ConnectionHandler();
		ClientState2.connection.buffer = new IsaacRandom(new int[4]);
		InputDispatcher.state = 0;
		InputDispatcher.buttonState = 0;
		// Two polls, so both the current and the previous touch state read as released before a
		// test's first press.
		InputDispatcher.poll();
		InputDispatcher.poll();
		return Interfaces.loader;
	}

	/** A layer in the place of the root's 3D view or minimap, which are the scene's to draw. */
	static byte[] plainLayer() {
		return new InterfaceData.Component(0).size(0, 0, 1, 1).parent(InterfaceData.CONTAINER).bytes();
	}

	/** A font whose every glyph is a filled 6x8 box on an 8-pixel advance. */
	static ClippedBlitter font() {
		byte[] metrics = new byte[259];
		// Every character code advances 8.
		Arrays.fill(metrics, 0, 256, (byte) 8);
		metrics[256] = 8;
		metrics[257] = 2;
		metrics[258] = 12;
		// The same zero array serves both offset arrays, so every glyph sits at its origin.
		int[] zeros = new int[256];
		int[] widths = new int[256];
		int[] heights = new int[256];
		byte[][] glyphs = new byte[256][];
		for (int c = 0; c < 256; ++c) {
			widths[c] = 6;
			heights[c] = 8;
			// 6 * 8 = 48 bytes, each 1: the glyph's every pixel is drawn.
			glyphs[c] = new byte[48];
			Arrays.fill(glyphs[c], (byte) 1);
		}
		return new ClippedBlitter(metrics, zeros, zeros, widths, heights, null, glyphs);
	}

	/** A touch down (button 1) or long press (button 2) at (x, y), then one tick. */
	static void press(int x, int y, int button) {
		InputDispatcher.dispatch(new input.Point(x, y), button);
		tick();
	}

	/** The touch ends, then one tick. */
	static void release() {
		// Clearing buttonState is the release the next poll sees.
		InputDispatcher.buttonState = 0;
		tick();
	}

	/** One tick of the interfaces, after the client's poll of the touches. */
	static void tick() {
		InputDispatcher.poll();
		// Polled first, so the scripts see this tick's touch.
		ScriptEvents.tick();
	}

	/** A tap at (x, y): the press tick and the release tick. */
	static void tap(int x, int y) {
		// Two ticks: one with the touch held at (x, y), one after its release.
		press(x, y, 1);
		release();
	}
}
