/*
 * Tests the login screen's buttons by running the real game loop. setUp starts a local server on
 * free ports, points the client at it through a temporary folder, and turns the loop until loading
 * reaches stage 10. Taps go through InputDispatcher as a press turn followed by a release turn, so
 * each button sees the down-then-up order of a finger. tearDown stops the servers, the cache
 * connection and the worker thread, waits for the queue to drain, and only then deletes the
 * folder.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrabex.mobile.LunaActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StandInServer;
import stubs.WorldListServer;

/**
 * The login screen's buttons as the game loop runs them (a tick, then a frame), after the client
 * has loaded the stand-in's cache: Try again and the world button.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

	private File folder;
	private StandInServer server;
	private WorldListServer worlds;
	private Client client;

	@Before
	public void setUp() throws Exception {
		folder = Files.createTempDirectory("login-screen-test").toFile();
		Properties ports = new Properties();
		ports.setProperty("game.port", "0");
		ports.setProperty("http.port", "0");
		// Preference 0 is one the preferences file keeps (opcode 2).
		server = StandInServer.start(cache -> cache.put(CacheLoading.CONFIG, 19, 0, new byte[] {2, 0}), ports);
		StandInFixture.pointClient(folder, server);
		ClientState2.connection = null;
		ModelSlots.pendingRequests = null;
		// rasterCache is static, so it is cleared to keep an earlier test's images from carrying
		// over.
		ByteBufferWrapper.rasterCache.clear();
		CacheIndex.setLoginState(0);
		FlagBits.worldSelectOpen = false;
		LoginFields.username = "";
		LoginFields.password = "";

		client = new Client();
		client.activity = Robolectric.buildActivity(LunaActivity.class).get();
		client.activity.canvasWidth = 765;
		client.activity.canvasHeight = 503;
		client.initialize();
		// The loop runs up to 2000 turns 5 ms apart for loading to leave stage 0, and the
		// assertion then requires stage 10.
		for (int i = 0; i < 2000 && ClientState2.stage == 0; i++) {
			tick();
			Thread.sleep(5);
		}
		assertEquals("the loading ends at the login screen", 10, ClientState2.stage);
	}

	@After
	public void tearDown() throws Exception {
		if (ClientState2.connection != null) {
			ClientState2.connection.closeStream();
			ClientState2.connection = null;
		}
		if (worlds != null) {
			worlds.close();
		}
		server.close();
		if (MessageLog.compressor.output != null) {
			MessageLog.compressor.output.close();
		}
		// The worker waits on its own monitor; setting stopped and then notifying under the lock
		// wakes it so it sees the flag.
		TileDecorator worker = Fonts.worker;
		worker.stopped = true;
		synchronized (worker) {
			worker.notify();
		}
		Fonts.worker = null;
		// Waits up to 2 s for the queue to empty before the files under the folder go.
		for (int i = 0; i < 200 && !CacheHolder2.queue.isEmpty(); i++) {
			Thread.sleep(10);
		}
		ClientState2.stage = 0;
		FlagBits.worldSelectOpen = false;
		ModelSlots.pendingRequests = null;
		LoginFields.username = "";
		LoginFields.password = "";
		try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(folder.toPath())) {
			// Reverse order deletes the entries before their directories.
			files.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		}
	}

	/** One turn of the game loop: the tick, then the frame. */
	private void tick() {
		client.update();
		client.updateFrame();
	}

	/** A touch down at (x, y) and its release, a turn each. */
	private void tap(int x, int y) {
		// Button 1 is held for one turn, then buttonState 0 gives the release turn.
		InputDispatcher.dispatch(new input.Point(x, y), 1);
		tick();
		InputDispatcher.buttonState = 0;
		tick();
	}

	/**
	 * After a wrong password, Try again (the button under the message) brings the form back with
	 * the email kept, and saves the preferences file at once.
	 */
	@Test
	public void tryAgainReturnsToTheLoginFormAndSavesThePreferences() throws IOException {
		String email = server.settings.getProperty("account.email");
		LoginFields.username = email;
		LoginFields.password = "not the password";
		// The first tap at (382, 330) is the Login button; with a wrong password the server
		// refuses.
		tap(382, 330);
		assertEquals("the stand-in refused the password", 3, LoginFields.loginState);

		InputDispatcher.dispatch(new input.Point(382, 330), 1);
		// The press is split around update and updateFrame so that a setting can change between
		// the tick and the frame.
		client.update();
		// A preference changed since the last save, written by no tick in between.
		ModelSlots.pendingRequests.putSetting(0, 42);
		client.updateFrame();
		InputDispatcher.buttonState = 0;

		assertEquals(2, LoginFields.loginState);
		assertEquals("Enter your email & password.", SortSettings.messageLine2);
		assertEquals(email, LoginFields.username);
		assertEquals("the caret goes to the password", 1, LoginFields.focus);
		assertEquals(10, ClientState2.stage);
		// A new PropertyStore reads what was saved, so 42 shows that the frame that handled Try
		// again wrote the change.
		assertEquals(42, new PropertyStore().getIntSetting(0));
	}

	/**
	 * The world button opens world select: the stand-in's list is fetched (through the URL fetcher
	 * the client made at start), and a tap on an open world chooses it.
	 */
	@Test
	public void worldButtonOpensWorldSelectAndATapChoosesAWorld() throws Exception {
		worlds = WorldListServer.start(server.settings);
		// The client fetches the world list from this URL, which points at the local world list
		// server.
		game.TileFlag.tag = "http://127.0.0.1:" + worlds.port() + "/worldlist.ws";
		SharedFontHolder.sharedFont = null;
		// By world id, ascending: 301, 302 (off), 303 (full), one column of 88x19 cells from
		// (338, 229), 5 pixels apart.
		SortItem.sortKey = new int[] {0, 1, 2, 3};
		// Four sort keys, all ascending; with these the list comes out in the order the comment
		// above gives.
		SortItem.sortDirection = new int[] {1, 1, 1, 1};
		// Set to an id that none of the listed worlds has, so 301 below shows the choice.
		ClientState2.worldId = 1;

		tap(55, 480);
		assertTrue(FlagBits.worldSelectOpen);
		// The fetch completes over later turns, so the test waits up to 200 turns 10 ms apart.
		for (int i = 0; i < 200 && !FlagBits.worldListLoaded; i++) {
			tick();
			Thread.sleep(10);
		}
		assertTrue("the list was fetched", FlagBits.worldListLoaded);
		assertEquals(3, SortItem.count);
		assertEquals(301, SizeTables.layers[0].id);

		// The full world (third cell) can't be chosen; the first can.
		tap(380, 280);
		assertTrue(FlagBits.worldSelectOpen);
		tap(380, 238);
		assertFalse(FlagBits.worldSelectOpen);
		assertEquals(301, ClientState2.worldId);
		// Choosing a world also sets the host to that world's address.
		assertEquals("127.0.0.1", Host.address);
	}
}
