/*
 * Starts a StandInServer, points the client at a temporary cache folder, and runs
 * CacheLoading.update until the client has built its WorldMap from the server's data. It then
 * places the local player and drives the map through script ops, popping their results from the
 * shared int stack. It draws into a 200 x 200 raster and checks pixels, builds the overlay menu,
 * and dispatches its entry through OpcodeHandler. Fields capture the player and base coordinates
 * when the instance is created, so tearDown can put them back.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Test;
import stubs.StandInServer;

/**
 * The world map job: the loading stages (CacheLoading against the stand-in on loopback) make the
 * world map from the stand-in's area; script ops follow the player and zoom, the map draws its
 * tiles, icon and player dot, its menu offers the element's option, and choosing it
 * (OpcodeHandler) runs the element's script event.
 */
public class WorldMapJobTest {

	private StandInServer server;
	private File folder;
	/**
	 * Captured when JUnit creates the test instance, before the test replaces these values.
	 */
	private Navigator player = CombatLevels.localPlayer;
	private final int baseX = ClientConstants.baseX;
	private final int baseY = ColorSettings.revision;

	@After
	public void tearDown() throws Exception {
		ClientConstants.worldMap = null;
		CombatLevels.localPlayer = player;
		ClientConstants.baseX = baseX;
		ColorSettings.revision = baseY;
		ClientState2.menuOptionsCount = 0;
		server.close();
		if (MessageLog.compressor != null && MessageLog.compressor.output != null) {
			MessageLog.compressor.output.close();
		}
		// Pending work in CacheHolder2.queue gets up to about 2 seconds to drain before the folder
		// is deleted.
		for (int i = 0; i < 200 && !CacheHolder2.queue.isEmpty(); i++) {
			Thread.sleep(10);
		}
		ClientState2.stage = 0;
		try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(folder.toPath())) {
			// Reverse order deletes files before the directories holding them, since File.delete
			// fails on a non-empty directory.
			files.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		}
	}

	private static int pop() {
		// Pre-decrement: returns the most recently pushed value.
		return SceneLoader.indexBuffer[--WidgetCache.stackPointer];
	}

	@Test
	public void theStandInsAreaIsDrawnFollowedAndItsIconOffersItsOption() throws Exception {
		Properties ports = new Properties();
		ports.setProperty("game.port", "0");
		ports.setProperty("http.port", "0");
		server = StandInServer.start(cache -> { }, ports);
		folder = Files.createTempDirectory("worldmap-test").toFile();
		StandInFixture.pointClient(folder, server);
		long end = System.currentTimeMillis() + 10000;
		// Polls up to 10 seconds, 5 ms apart, while stage is still 0; stage 10 is the expected end
		// of loading.
		while (ClientState2.stage == 0 && System.currentTimeMillis() < end) {
			CacheLoading.update();
			Thread.sleep(5);
		}
		assertEquals(10, ClientState2.stage);
		WorldMap map = ClientConstants.worldMap;
		assertTrue(map.cacheLoader.ready);

		// The player at world (3222, 3218): op 6600 shows the area holding it, centred on it.
		Navigator local = new Navigator();
		CombatLevels.localPlayer = local;
		ClientConstants.baseX = 3200;
		ColorSettings.revision = 3200;
		// 22 << 7 = 2816 is tile 22 in 128-unit tiles, world 3200 + 22 = 3222; y likewise gives
		// 3218.
		local.x = 22 << 7;
		local.y = 18 << 7;
		ClientState.timer = 0;
		WidgetCache.stackPointer = 0;
		ViewState.cameraX = 0;
		assertEquals(1, ScriptOpcodes.runOpcode(6600));
		ScriptOpcodes.runOpcode(6610);
		// 6610 pushed x, then y, so y pops first.
		assertEquals(3218, pop());
		assertEquals(3222, pop());
		ScriptOpcodes.runOpcode(6616);
		assertEquals(0, pop());
		WidgetCache.stackPointer = 0;

		// 100 percent: four pixels a tile, north up. The floor (0x30a030) fills the view, the
		// player's dot is white in the middle of its tile (3222, 3218) = pixels 100..103, 96..99,
		// and the sign at tile (3228, 3228) shows the element's sprite (the stand-in's icon image)
		// centred on (100 + 6.5 * 4, 100 - 10.5 * 4) = (126, 58).
		int[] raster = new int[200 * 200];
		RasterBuffers.setBuffer(raster, 200, 200, null);
		map.draw(0, 0, 200, 200, 1);
		// Column 190 of row 10 is floor colour.
		assertEquals(0x30a030, raster[10 * 200 + 190]);
		// Column 102 of row 98 lies inside the 4 x 4 dot spanning columns 100..103 and rows
		// 96..99.
		assertEquals(0xffffff, raster[98 * 200 + 102]);
		// The expected colour comes from the icon image at (32, 32), with alpha dropped.
		int icon = ImageIO.read(new File("stubs/data/art/icon/00.png")).getRGB(32, 32) & 0xffffff;
		assertEquals(icon, raster[58 * 200 + 126]);

		// The menu over the icon: "Read" (option 1, opcode 1008) for element 0 with its game
		// position and map tile (the layer maps region 50,50 onto square 50,50: the same numbers).
		ClientState2.menuOptionsCount = 0;
		// The pointer at (126, 58), the icon's centre.
		map.drawOverlay(0, 0, 200, 200, 126, 58);
		assertEquals(1, ClientState2.menuOptionsCount);
		assertEquals("Read", ClientState2.menuActions[0]);
		assertEquals(1008, ClientState2.menuOpcodes[0]);
		assertEquals(0, ClientState2.eventB[0]);
		// World x << 14 | y: 3228 << 14 | 3228.
		int sign = 3228 << 14 | 3228;
		assertEquals(sign, ClientState2.eventC[0]);
		OpcodeHandler.dispatch(ClientState2.eventC[0], ClientState2.eventD[0], ClientState2.menuOpcodes[0], ClientState2.eventB[0], ClientState2.eventE[0], ClientState2.menuActions[0], 126, 58);
		// the event (type 10) ran with the element, its position and the area: ops 6697-6699 read it
		assertEquals(0, Mode.current.key);
		ScriptOpcodes.runOpcode(6697);
		ScriptOpcodes.runOpcode(6698);
		// Pops come in reverse of the pushes: the packed position, then element 0.
		assertEquals(sign, pop());
		assertEquals(0, pop());

		// ops 6639 / 6640 walk the area's icons: the sign (element, position), then none
		ScriptOpcodes.runOpcode(6639);
		assertEquals(sign, pop());
		assertEquals(0, pop());
		ScriptOpcodes.runOpcode(6640);
		// -1 for both once the icons are exhausted.
		assertEquals(-1, pop());
		assertEquals(-1, pop());
		// element 0 hidden (op 6633 with 0): no menu over its place
		WidgetCache.stackPointer = 0;
		// Two zeros are pushed: element 0, and the value 0 the comment above names.
		SceneLoader.indexBuffer[WidgetCache.stackPointer++] = 0;
		SceneLoader.indexBuffer[WidgetCache.stackPointer++] = 0;
		ScriptOpcodes.runOpcode(6633);
		ClientState2.menuOptionsCount = 0;
		map.drawOverlay(0, 0, 200, 200, 126, 58);
		assertEquals(0, ClientState2.menuOptionsCount);

		// 25 percent (op 6604): one pixel a tile; left of tile 3200 the view is black, tile
		// (3262, 3201) is at (100 + 40, 99 + 17).
		WidgetCache.stackPointer = 0;
		SceneLoader.indexBuffer[WidgetCache.stackPointer++] = 25;
		ScriptOpcodes.runOpcode(6604);
		map.draw(0, 0, 200, 200, 2);
		// At one pixel a tile, with tile 3222 at column 100, column 10 is tile 3132, left of 3200.
		assertEquals(0, raster[100 * 200 + 10]);
		// 3262 - 3222 = 40 columns right of 100; 3218 - 3201 = 17 rows below 99, since north is
		// up.
		assertEquals(0x30a030, raster[116 * 200 + 140]);
	}
}
