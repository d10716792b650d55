/*
 * Builds a minimal WorldMap with an 8 x 8 overview and starts a flash with op 6629. Client.update
 * advances it, and op 6631 stops it. A content-type 1401 widget is drawn through
 * TaskRunner.drawComponents both while flashing and after the stop. flashTick counts cycles since
 * the flash began and is back at 0 after the stopping tick. tearDown resets the static fields set
 * here.
 */
package app.scene;

import static org.junit.Assert.assertEquals;

import com.talrabex.mobile.LunaActivity;
import java.util.HashMap;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The world map's flashing runs with the client's cycles (Client.update), and a script that stops
 * it (op 6631: no set) leaves the next frame's overview (content type 1401) nothing to flash.
 */
@RunWith(RobolectricTestRunner.class)
public class WorldMapFlashTest {

	@After
	public void tearDown() {
		ClientConstants.worldMap = null;
		WidgetCache.stackPointer = 0;
		Client.redrawAll = false;
		ClientState2.stage = 0;
	}

	@Test
	public void aClearedSetStopsTheFlashBeforeTheNextFrame() {
		Client client = new Client();
		client.activity = Robolectric.buildActivity(LunaActivity.class).get();
		WorldMap map = new WorldMap();
		// Marked ready and loaded by hand so the map can draw without a cache load.
		map.cacheLoader.ready = true;
		WorldMapOverview overview = map.overview = new WorldMapOverview();
		overview.loaded = true;
		overview.sprite = new Sprite(8, 8);
		overview.iconsById = new HashMap<>();
		overview.spanX = 8;
		overview.spanY = 8;
		ClientConstants.worldMap = map;
		Widget2 widget = new Widget2();
		widget.contentType = 1401;
		widget.widgetId = 1;
		widget.width = 8;
		widget.heightRatio = 8;
		RasterBuffers.setBuffer(new int[8 * 8], 8, 8, null);
		Client.redrawAll = true;
		ClientState2.stage = 30;

		// op 6629: element 5 flashes; three cycles into the first flash (of 50 cycles) it is lit
		WidgetCache.stackPointer = 0;
		// The element id, pushed for op 6629 to take.
		SceneLoader.indexBuffer[WidgetCache.stackPointer++] = 5;
		assertEquals(1, ScriptOpcodes.runOpcode(6629));
		for (int cycle = 0; cycle < 3; ++cycle) {
			client.update();
		}
		// One tick per update call: three calls give flashTick 3.
		assertEquals(3, map.flashTick);
		TaskRunner.drawComponents(new Widget2[] {widget}, -1, 0, 0, 8, 8, 0, 0, 0);

		// a script stops the flashing; the tick that ran it ends, and the frame draws the overview
		assertEquals(1, ScriptOpcodes.runOpcode(6631));
		client.update();
		assertEquals(0, map.flashTick);
		// The test passes if this draw completes with no flash set.
		TaskRunner.drawComponents(new Widget2[] {widget}, -1, 0, 0, 8, 8, 0, 0, 0);
	}
}
