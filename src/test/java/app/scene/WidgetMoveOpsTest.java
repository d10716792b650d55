/*
 * Loads two groups and lays out group 1, then runs ops 2000 and 2001 through
 * WidgetLoader.executeScriptOp and checks where the target box ends up. Operands are pushed onto
 * the shared int stack, the last naming the target as group << 16 | component. A group is sized
 * against the container it is mounted in when ClientState2.interfaceParents maps a session to that
 * container. Otherwise it is sized against the 640 x 480 screen.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import stubs.InterfaceData.Component;

/** Script ops 1000 / 1001 (their 2000 forms) move and resize a widget; the client's host lays it out again. */
public class WidgetMoveOpsTest {

	@Before
	public void setUp() {
		// A Client must exist for the ops to lay the widget out again.
		new Client();
		RegionType.width = 640;
		Viewport.height = 480;
		// Cleared so group 2 starts unmounted, whatever earlier tests stored there.
		ClientState2.interfaceParents.clear();
		// group 1: a 300 x 200 container at (10, 10) with a 20 x 20 box in it; group 2: one box
		Interfaces.open(new MemoryArchive(3)
				.put(1, 0, new Component(0).at(10, 10).size(300, 200, 0, 0).bytes())
				.put(1, 1, new Component(3).size(20, 20, 0, 0).parent(0).bytes())
				.put(2, 0, new Component(3).size(20, 20, 0, 0).bytes()),
				null, new MemoryArchive(1), new MemoryArchive(1));
		assertTrue(Interfaces.loader.loadWidget(1));
		assertTrue(Interfaces.loader.loadWidget(2));
		HitMarkerSprites.redrawLayer(Interfaces.loader.widgets[1], -1, 640, 480, false);
	}

	@After
	public void tearDown() {
		ClientState2.interfaceParents.clear();
	}

	private static void run(int opcode, int... operands) {
		// Operands are pushed in order from slot 0, so the last one is on top when the op reads
		// them.
		WidgetCache.stackPointer = 0;
		for (int value : operands) {
			SceneLoader.indexBuffer[WidgetCache.stackPointer++] = value;
		}
		assertEquals(1, WidgetLoader.executeScriptOp(opcode, false));
	}

	@Test
	public void movedAndResizedChildIsPlacedInItsContainer() {
		Widget2 box = Interfaces.loader.widgets[1][1];
		// half the container's width (8192 / 16384 of 300 = 150), 40 high
		run(2001, 8192, 40, 2, 0, 1 << 16 | 1);
		assertBox(box, 0, 0, 150, 40);
		// centred on x ((300 - 150) / 2 = 75), 5 up from the bottom (200 - 40 - 5 = 155)
		run(2000, 0, 5, 1, 2, 1 << 16 | 1);
		assertBox(box, 75, 155, 150, 40);
	}

	@Test
	public void groupIsPlacedInTheComponentItIsMountedInOrElseOnTheScreen() {
		Widget2 box = Interfaces.loader.widgets[2][0];
		// not mounted: a quarter of the screen's width (640 / 4 = 160), at the screen's right edge
		run(2001, 4096, 20, 2, 0, 2 << 16);
		run(2000, 0, 0, 2, 0, 2 << 16);
		// x mode 2 puts the box's right edge on the screen's: 640 - 160 = 480.
		assertBox(box, 480, 0, 160, 20);
		// mounted in group 1's container: a quarter of 300 = 75, right edge 300 - 75 = 225
		SessionState session = new SessionState();
		// The session's width field holds the mounted group id, 2; the map value 1 << 16 is group
		// 1's container.
		session.width = 2;
		ClientState2.interfaceParents.put(session, 1 << 16);
		// Only the resize runs again, yet x moves to 225 as well: the box is laid out again with
		// the x mode set by the earlier op 2000.
		run(2001, 4096, 20, 2, 0, 2 << 16);
		assertBox(box, 225, 0, 75, 20);
	}

	private static void assertBox(Widget2 widget, int x, int y, int width, int height) {
		assertEquals("x", x, widget.marginLeft);
		assertEquals("y", y, widget.marginTop);
		assertEquals("width", width, widget.width);
		assertEquals("height", height, widget.heightRatio);
	}
}
