/*
 * Checks the script ops that choose a world-map area and report its centre. The area is one
 * hand-built MapSection whose single layer maps world positions to map points in getBounds and
 * tells covered tiles in isHovered. The player's world tile is the scene base
 * (ClientConstants.baseX and ColorSettings.revision, used as the base y) plus its scene tile. Ops
 * 6619, 6610 and 6616 run on the shared int stack in that order. The test method saves the globals
 * it changes and restores them around run().
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.LinkedList;
import org.junit.Test;

/** The world-map script ops that choose an area and centre the view on a position (ScriptOpcodes). */
public class WorldMapTest {

	/**
	 * A map layer covering world tiles 3200..3263 on plane 0, whose map point of (x, y) is
	 * (x - 3100, y - 3000).
	 */
	private static final class SquareLayer implements WidgetHost {
		@Override
		public void handleEvent(MapSection section) {
		}

		@Override
		public void readState(ByteReader reader) {
		}

		@Override
		public int[] getBounds(int plane, int x, int y) {
			// With these offsets the expected outputs are easy to check: (3210, 3220) becomes
			// (110, 220).
			return new int[] {x - 3100, y - 3000};
		}

		@Override
		public PackedLocation getComponent(int x, int y) {
			return null;
		}

		@Override
		public boolean isVisible(int x, int y) {
			return false;
		}

		@Override
		public boolean isHovered(int plane, int x, int y) {
			// 3290 fails x < 3264, while (3230, 3240) passes. The two halves of run() depend on
			// exactly that.
			return plane == 0 && x >= 3200 && x < 3264 && y >= 3200 && y < 3264;
		}
	}

	private static void push(int value) {
		SceneLoader.indexBuffer[WidgetCache.stackPointer++] = value;
	}

	private static int pop() {
		return SceneLoader.indexBuffer[--WidgetCache.stackPointer];
	}

	private static int packed(int plane, int x, int y) {
		// The plane sits in bit 28 and up, x in bits 14..27 and y in the low 14 bits, so x and y
		// must stay below 16384.
		return plane << 28 | x << 14 | y;
	}

	/** Ops 6619 (area, position), 6610 (centre) and 6616 (area id). */
	@Test
	public void showAreaCentresOnThePlayerWhenInsideElseOnThePosition() {
		Navigator before = CombatLevels.localPlayer;
		int baseX = ClientConstants.baseX;
		int baseY = ColorSettings.revision;
		try {
			run();
		} finally {
			// a set world map is followed on every scene draw (ViewState.redrawView)
			ClientConstants.worldMap = null;
			CombatLevels.localPlayer = before;
			ClientConstants.baseX = baseX;
			ColorSettings.revision = baseY;
		}
	}

	private void run() {
		WorldMap map = new WorldMap();
		ClientConstants.worldMap = map;
		MapSection area = new MapSection();
		area.sectionId = 7;
		area.layers = new LinkedList();
		area.layers.add(new SquareLayer());
		map.areas.put(7, area);
		Navigator player = new Navigator();
		CombatLevels.localPlayer = player;
		player.moveSpeed = 0;
		ClientConstants.baseX = 3200;
		ColorSettings.revision = 3200;
		WidgetCache.stackPointer = 0;

		// The player (scene tile 90, 10: world 3290, 3210) is outside the area: the given position.
		player.x = 90 << 7;
		player.y = 10 << 7;
		push(7);
		push(packed(0, 3210, 3220));
		assertEquals(1, ScriptOpcodes.runOpcode(6619));
		assertSame(area, map.mapArea);
		ScriptOpcodes.runOpcode(6610);
		// Op 6610 leaves y on top, so it pops first: 220, then 110.
		assertEquals(220, pop());
		assertEquals(110, pop());
		ScriptOpcodes.runOpcode(6616);
		assertEquals(7, pop());

		// The player at world (3230, 3240) is inside: the view centres on the player.
		player.x = 30 << 7;
		player.y = 40 << 7;
		push(7);
		push(packed(0, 3210, 3220));
		ScriptOpcodes.runOpcode(6619);
		ScriptOpcodes.runOpcode(6610);
		// (3230 - 3100, 3240 - 3000) = (130, 240): the player's point, not the pushed position's
		// (110, 220).
		assertEquals(240, pop());
		assertEquals(130, pop());
		// Every value pushed has been read by an op or popped, so the stack is empty again.
		assertEquals(0, WidgetCache.stackPointer);
	}
}
