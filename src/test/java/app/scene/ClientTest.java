/*
 * Runs the client's update (tick) and updateFrame (draw) as the game loop would, with a
 * Robolectric activity and initialize called first. One test connects a ConnectionHandler to a
 * real loopback socket pair and watches the server end for the first byte sent. The other opens a
 * fixture interface, clicks its button across ticks and checks the dirty flag of the root slot the
 * frame drew. tearDown stops the fixture's worker and restores the compressor, player, connection
 * and stage, which are statics shared across tests.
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

/** The client's tick and frame in game (stage 30), as the game loop runs them. */
@RunWith(RobolectricTestRunner.class)
public class ClientTest {

	private Compressor cache;

	@After
	public void tearDown() {
		StandInFixture.stopWorker();
		MessageLog.compressor = cache;
		CombatLevels.localPlayer = null;
		ClientState2.connection = null;
		ClientState2.stage = 0;
	}

	/** On the game connection, a tick that is the 50th without a server packet sends a keep-alive. */
	@Test
	public void anIdleGameConnectionSendsAKeepAlive() throws Exception {
		cache = MessageLog.compressor;
		MessageLog.compressor = null;
		int[] regions = ModelData2.scratchInts;
		int[] seeds = { 5, 6, 7, 8 };
		// Port 0 with backlog 1 on the loopback address lets the system pick a free port; the
		// client socket connects before accept, so accept returns at once.
		try (java.net.ServerSocket listener = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
				java.net.Socket end = new java.net.Socket(java.net.InetAddress.getLoopbackAddress(), listener.getLocalPort());
				java.net.Socket server = listener.accept()) {
			Client client = new Client();
			client.activity = Robolectric.buildActivity(LunaActivity.class).get();
			client.initialize();
			ConnectionHandler connection = new ConnectionHandler();
			connection.setStream(new SocketStream(end));
			connection.buffer = new IsaacRandom(seeds.clone());
			connection.input.setCipherKeys(new int[] { 55, 56, 57, 58 });
			ClientState2.connection = connection;
			Client.writeFailed = false;
			// Logged in, the region not named yet: the ticks only read and write the connection.
			ModelData2.scratchInts = null;
			ClientState2.stage = 25;
			// The 150 ms read timeout turns nothing sent into a SocketTimeoutException rather than
			// a hang.
			server.setSoTimeout(150);
			for (int tick = 0; tick < 49; tick++) {
				client.update();
			}
			try {
				server.getInputStream().read();
				throw new AssertionError("a packet before the 50th idle tick");
			} catch (java.net.SocketTimeoutException expected) {
				// nothing sent
			}
			client.update();
			// The opcode byte goes out plus the first value of an IsaacRandom seeded the same way;
			// a fresh one reproduces that value, and subtracting it and masking to 8 bits recovers
			// the opcode.
			int opcode = server.getInputStream().read() - new IsaacRandom(seeds.clone()).nextValue() & 255;
			assertEquals(TagKind.TAG_3.tagId, opcode);
			connection.closeStream();
			client.cleanup();
		} finally {
			ModelData2.scratchInts = regions;
		}
	}

	/**
	 * A script run by a tick changes a component the frame before drew: the component's root slot
	 * is marked for the next frame, so the change shows at once.
	 */
	@Test
	public void aScriptsChangeMarksTheSlotTheLastFrameDrew() {
		WidgetLoader loader = InterfaceFixture.open();
		cache = MessageLog.compressor;
		MessageLog.compressor = null;
		ModelSlots.pendingRequests = null;
		CombatLevels.localPlayer = new Navigator();
		Client client = new Client();
		client.activity = Robolectric.buildActivity(LunaActivity.class).get();
		client.activity.canvasWidth = InterfaceFixture.WIDTH;
		client.activity.canvasHeight = InterfaceFixture.HEIGHT;
		// The surface frames are painted on (the activity's image buffer).
		client.surface = new imaging.ImageBuffer(InterfaceFixture.WIDTH, InterfaceFixture.HEIGHT);
		client.initialize();
		ClientState2.stage = 30;
		// No click cross from an earlier test (no cross sprites are loaded here).
		ClientState2.clickState = 0;
		client.updateFrame();

		// The button (ScriptEventsTest) is pressed in one tick and released in the next.
		InputDispatcher.dispatch(new input.Point(30, 200), 1);
		client.update();
		client.updateFrame();
		InputDispatcher.buttonState = 0;
		Widget2 text = loader.widgets[InterfaceData.ROOT][InterfaceData.TEXT];
		// Before the release tick, the slot is not yet marked.
		assertFalse(ClientState2.rootWidgetDirty[text.gridCols]);
		client.update();

		assertEquals("On", text.textBefore);
		assertTrue(ClientState2.rootWidgetDirty[text.gridCols]);
	}
}
