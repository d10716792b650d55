/*
 * Runs the client's own cache loading against a StandInServer on loopback, then opens the root
 * interface group in a 400 x 300 frame. It checks the laid-out boxes, the drawn pixels of the
 * rectangle, button, sprite and text, and then taps the button. The scene's 3D view and minimap
 * slots get plain layers through the server's cache builder, so this test draws only interface
 * components. Loading has to reach stage 10 before the group can be loaded from Interfaces.loader.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import org.junit.After;
import org.junit.Test;
import stubs.InterfaceData;
import stubs.StandInServer;

/**
 * The stand-in's root interface through the client's own cache loading (CacheLoading against the
 * stand-in on loopback): decoded, laid out, drawn with the stand-in's font and sprite, and its
 * button's script run by a tap.
 */
public class InterfacesTest {

	/**
	 * Set only once start succeeds. tearDown checks it for null in case the test failed before
	 * that.
	 */
	private StandInServer server;

	@After
	public void tearDown() throws Exception {
		if (server != null) {
			server.close();
		}
		// Closes the message log's output, which refers to a file under the test's temporary
		// folder.
		Compressor compressor = MessageLog.compressor;
		if (compressor != null && compressor.output != null) {
			compressor.output.close();
		}
	}

	@Test
	public void rootInterfaceFromTheStandInIsDrawnAndItsButtonRunsItsScript() throws Exception {
		Properties ports = new Properties();
		ports.setProperty("game.port", "0");
		ports.setProperty("http.port", "0");
		// the 3D view and the minimap are the scene's to draw: plain layers stand in their places
		server = StandInServer.start(cache -> cache.put(InterfaceData.INTERFACES, InterfaceData.ROOT, InterfaceData.VIEW, InterfaceFixture.plainLayer())
				.put(InterfaceData.INTERFACES, InterfaceData.ROOT, InterfaceData.MINIMAP, InterfaceFixture.plainLayer()), ports);
		File folder = Files.createTempDirectory("interfaces-test").toFile();
		StandInFixture.pointClient(folder, server);
		// Calls CacheLoading.update every 5 ms for up to 10 seconds while the stage is 0. The
		// assert on stage 10 after the loop tells a finished load apart from a timeout.
		long end = System.currentTimeMillis() + 10000;
		while (ClientState2.stage == 0 && System.currentTimeMillis() < end) {
			CacheLoading.update();
			Thread.sleep(5);
		}
		assertEquals(10, ClientState2.stage);

		// the root interface opened (as the stand-in's open-top packet does) in a 400 x 300 frame
		int width = 400;
		int height = 300;
		// The frame's width, height and raster buffer must agree, because layout sizes the
		// container from them and the draw indexes pixels by width.
		RegionType.width = width;
		Viewport.height = height;
		RasterBuffers.setBuffer(new int[width * height], width, height, null);
		ClientState2.selectedIndex = InterfaceData.ROOT;
		// The tap at the end sends a packet, so a connection with a packet cipher is set up here
		// first.
		ClientState2.connection = new ConnectionHandler();
		ClientState2.connection.buffer = new IsaacRandom(new int[4]);
		// The variable starts at 0 so the tap's change to 1 can be seen.
		BitUtil.values[InterfaceData.VAR] = 0;
		assertTrue(Interfaces.loader.loadWidget(InterfaceData.ROOT));
		Widget2[] group = Interfaces.loader.widgets[InterfaceData.ROOT];
		EntryLayout.apply(group, -1);
		java.util.Arrays.fill(ClientState2.rootWidgetRedraw, true);
		ClientState2.rootWidgetCount = 0;
		CacheLoader.markDirty(InterfaceData.ROOT, 0, 0, width, height, 0, 0, -1);

		// the boxes: the container fills the frame (size mode 1 with 0); the others are as given
		WidgetLoaderTest.assertBox(group[0], 0, 0, width, height);
		WidgetLoaderTest.assertBox(group[InterfaceData.RECTANGLE], 20, 20, 200, 100);
		WidgetLoaderTest.assertBox(group[InterfaceData.BUTTON], 20, 180, 120, 40);

		// the rectangle fills (20, 20) to (219, 119) and nothing next to it; the button is purple
		int[] pixels = RasterBuffers.pixels;
		assertEquals(InterfaceData.BLUE, pixels[20 + 20 * width]);
		// (219, 119) is the last pixel of a 200 x 100 box that starts at (20, 20). The next two
		// asserts look at the pixels just left of it and just below it.
		assertEquals(InterfaceData.BLUE, pixels[219 + 119 * width]);
		assertEquals(0, pixels[19 + 20 * width]);
		assertEquals(0, pixels[20 + 120 * width]);
		assertEquals(InterfaceData.PURPLE, pixels[130 + 182 * width]);
		// the sprite's middle (64 x 64 at 240, 20) is lit
		assertNotEquals(0, pixels[272 + 52 * width]);
		// the text: white pixels inside its box (30, 140, 200 x 20) and none elsewhere above the
		// button
		int inside = 0;
		int outside = 0;
		// Rows 0 to 174 stop above the button at y 180, whose label could also be white.
		for (int y = 0; y < 175; ++y) {
			for (int x = 0; x < width; ++x) {
				if (pixels[x + y * width] == InterfaceData.WHITE) {
					if (x >= 30 && x < 230 && y >= 140 && y < 160) {
						++inside;
					} else {
						++outside;
					}
				}
			}
		}
		assertTrue(inside > 0);
		assertEquals(0, outside);

		// (60, 200) lies inside the button's box, which runs from 20 to 139 across and 180 to 219
		// down. Its script sets the variable to 1 and the text to "On".
		InterfaceFixture.tap(60, 200);
		assertEquals(1, BitUtil.values[InterfaceData.VAR]);
		assertEquals("On", group[InterfaceData.TEXT].textBefore);
	}
}
