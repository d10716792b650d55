/*
 * Checks that state which the code reads, but no earlier step sets, is present: the layer a zone
 * spawn lands in, the social lists that exist after initialize, and the key codes handed to a
 * component's key listener. Each test builds only what it needs: a bare ConnectionHandler for one
 * decoded packet, a started Client, or a fixture interface. tearDown clears the connection, item
 * slots, keyboard ring and held key, so later readers of the same ring, such as the login box, see
 * none of it.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrabex.mobile.LunaActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.InterfaceData;

/** Objects the code reads that nothing made before: the zone updates' layer table, the social lists, the key values. */
@RunWith(RobolectricTestRunner.class)
public class NeverSetJoinsTest {

	@After
	public void tearDown() {
		ClientState2.connection = null;
		ClientState2.itemSlots.clear();
		MinimapRenderer.minimapSprite = null;
		// the typed key's events are not left for the next reader of the ring (the login box)
		KeyQueue keys = ClientState2.keyboard;
		keys.pressedCount = 0;
		// With no pressed keys and all positions equal, the ring is empty.
		keys.readPos = keys.tickWritePos = keys.writePos;
		// nor the key held down (key 48 turns the free camera, CameraController)
		keys.keyDown[48] = keys.keyHeld[48] = false;
		StandInFixture.stopWorker();
	}

	private static PacketQueue zonePacket(EntryKind kind) {
		// Returns the first non-null table entry whose zoneKind matches, or fails the test if
		// there is none.
		for (PacketQueue packet : PacketQueue.table) {
			if (packet != null && packet.zoneKind == kind) {
				return packet;
			}
		}
		throw new AssertionError("no packet for the zone update");
	}

	/** A location spawn: object 1234 of the given shape at tile (3, 5) of the zone (48, 40). */
	private static ItemSlot spawn(int shape) {
		ConnectionHandler connection = ClientState2.connection = new ConnectionHandler();
		BitBuffer in = connection.input;
		// The body is written into the connection's own input buffer from 0, then rewound so that
		// handle reads it back.
		in.position = 0;
		in.writeShort(1234);
		// 3 << 4 | 5 packs the tile (3, 5) into one byte, x in the high four bits and y in the low
		// four.
		in.writeByteNeg(3 << 4 | 5);
		in.writeByteNeg(0);
		in.writeByteNeg(shape << 2 | 1);
		// 2 + 1 + 1 + 1 = 5 bytes written, passed to handle as the length.
		int length = in.position;
		in.position = 0;
		PacketQueue.handle(zonePacket(EntryKind.OBJ_SPAWN_A), in, length);
		ItemSlot last = null;
		// The last item slot is the one this spawn queued.
		for (CacheNode node = ClientState2.itemSlots.first(); node != null; node = ClientState2.itemSlots.next()) {
			last = (ItemSlot) node;
		}
		return last;
	}

	/**
	 * A zone update's location lands on its tile, in the layer of its shape: a scenery object
	 * (shape 10, which SceneLoader adds as an object) in layer 2, a ground decoration (22) in 3.
	 */
	@Test
	public void aSpawnedLocationIsQueuedOnItsTileInItsShapesLayer() {
		MinimapRenderer.minimapSprite = null;
		MapLoader.scene();
		ClientState.timer = 0;
		game.SceneBaseX.offsetX = 48;
		game.SceneBaseY.baseY = 40;
		ClientState2.itemSlots.clear();
		ItemSlot object = spawn(10);
		assertEquals(0, object.plane);
		// Zone origin plus tile: 48 + 3 = 51, 40 + 5 = 45.
		assertEquals(51, object.x);
		assertEquals(45, object.y);
		assertEquals(2, object.kind);
		// nothing stood there before
		assertEquals(-1, object.id);
		assertEquals(3, spawn(22).kind);
	}

	/**
	 * Once the client has started, the friend list reads as loading (script op 3600 pushes -2)
	 * and a player in view is on no list, so the minimap gives it the plain dot; a friend on a
	 * world is found by the name the player updates give it.
	 */
	@Test
	public void theSocialListsExistOnceTheClientHasStarted() {
		Client client = new Client();
		client.activity = Robolectric.buildActivity(LunaActivity.class).get();
		ArrayUtils.socialState = null;
		// Records whether sound was already running, so that only the output started by initialize
		// is shut down.
		boolean soundWasOn = DelayFadeTask.taskQueue != null;
		client.initialize();
		if (!soundWasOn) {
			// the sound output initialize started would go on writing to the device
			synchronized (AudioProvider.class) {
				SoundExecutor.executor.shutdownNow();
				DelayFadeTask.taskQueue = null;
			}
		}
		// An empty script stack, so the pushed value lands at index 0.
		WidgetCache.stackPointer = 0;
		assertEquals(1, ScriptCommands.runCommand(3600));
		assertEquals(-2, SceneLoader.indexBuffer[0]);

		Navigator stranger = new Navigator();
		stranger.location = new Username("Stranger", Flags.serializer);
		// A player on no list fails both checks, which gives the plain minimap dot.
		assertFalse(stranger.resolveC1State());
		assertFalse(stranger.resolveE1State());

		SortableItem friend = (SortableItem) ArrayUtils.socialState.friends.add(new Username("Pal", Flags.serializer), null);
		// A world number is set on the friend entry, which the check for pal below relies on.
		friend.world = 3;
		Navigator pal = new Navigator();
		pal.location = new Username("Pal", Flags.serializer);
		assertTrue(pal.resolveC1State());
	}

	/**
	 * A key typed in game reaches the key listener of a component: the press and its character
	 * (as GameView hands them on) give the tick's pressed code and value, and the listener runs.
	 */
	@Test
	public void aTypedKeyReachesAComponentsKeyListener() {
		WidgetLoader loader = InterfaceFixture.open();
		loader.loadWidget(InterfaceData.ROOT);
		EntryLayout.apply(loader.widgets[InterfaceData.ROOT], -1);
		Widget2 button = loader.widgets[InterfaceData.ROOT][InterfaceData.BUTTON];
		// Gives the button a key listener that sets VAR; finally removes it so the shared
		// interface is unchanged for other tests.
		button.dataU = new Object[] {InterfaceData.TOGGLE};
		try {
			KeyQueue keys = ClientState2.keyboard;
			keys.pressedCount = 0;
			// The press and its character go in together, the way GameView hands them on.
			keys.pressKey(48);
			keys.queueChar('a');
			InterfaceFixture.tick();
			assertEquals(48, Client.pressedCodes[0]);
			assertEquals('a', Client.pressedValues[0]);
			assertEquals(1, BitUtil.values[InterfaceData.VAR]);
		} finally {
			button.dataU = null;
		}
	}
}
