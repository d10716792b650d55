/*
 * Tests the login path from the credential check to what the login screen shows, against a local
 * test server started before each test on free ports. setUp points the client's static host, port
 * and revision at that server and fills the login fields with the server's own account. Each test
 * then changes only the piece it checks (email, password, port, RSA modulus or cache connection)
 * and calls validateCredentials. The assertions read the shared static state the call leaves
 * behind: stage 10 back at the login screen or 25 after a good login, the message lines, the login
 * state and the connection. tearDown closes any connection left open and clears the fields so the
 * next test starts from the same statics.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.talrabex.mobile.LunaActivity;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StandInServer;

/**
 * The login: validateCredentials hands the typed email and password to the activity's connect,
 * which runs the exchange against the stand-in (proof of work, RSA block with the stand-in's key,
 * ISAAC seeds) and shows the response.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginExchangeTest {

	private StandInServer server;

	@Before
	public void setUp() throws IOException {
		// Free ports: no clash with another run of the stand-in on this machine.
		Properties ports = new Properties();
		// Port "0" lets the system pick free ports; the chosen game port is read back through
		// gamePort().
		ports.setProperty("game.port", "0");
		ports.setProperty("http.port", "0");
		// The cache callback is empty: these tests need no extra cache entries on the server.
		server = StandInServer.start(cache -> {
		}, ports);
		Client client = new Client();
		// The login's connect runs through the activity, so the client needs one built by
		// Robolectric before validateCredentials is called.
		client.activity = Robolectric.buildActivity(LunaActivity.class).get();
		Host.address = "127.0.0.1";
		Client.port = server.gamePort();
		// The revision is taken from the server's own settings, so both sides use the same number.
		ClientState2.revision = Integer.parseInt(server.settings.getProperty("revision"));
		// Starting with no connection lets the tests tell from assertNotNull or assertNull whether
		// the login made one.
		ClientState2.connection = null;
		// Stage 10 is the stage a failed login is expected to return to, so every test starts
		// there.
		FlagTable.setState(10);
		CacheIndex.setLoginState(2);
		// The account the server accepts; a test overrides one field to get a failure.
		LoginFields.username = server.settings.getProperty("account.email");
		LoginFields.password = server.settings.getProperty("account.password");
	}

	@After
	public void tearDown() throws IOException {
		// Only a good login leaves a connection; it is closed and nulled so the next setUp starts
		// without one.
		if (ClientState2.connection != null) {
			ClientState2.connection.closeStream();
			ClientState2.connection = null;
		}
		server.close();
		// Stage and fields are static and shared by every test, so they are put back here.
		FlagTable.setState(0);
		LoginFields.username = "";
		LoginFields.password = "";
	}

	@Test
	public void emptyEmailShowsItsMessageAndSendsNothing() throws IOException {
		// The client is aimed at a bare listener instead of the server, so any connection attempt
		// would show up as an accepted socket.
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Client.port = listener.getLocalPort();
			// accept waits 200 ms; a timeout is the passing case.
			listener.setSoTimeout(200);
			// Spaces only: the check is expected to give the empty-email message, so whitespace
			// alone must not count as an email.
			LoginFields.username = "   ";
			ColorPalette.validateCredentials();
			assertEquals("Please enter your email address.", SortSettings.messageLine2);
			// Still at stage 10: no login step was started.
			assertEquals(10, ClientState2.stage);
			try {
				listener.accept().close();
				throw new AssertionError("the client connected");
			} catch (SocketTimeoutException expected) {
				// nothing was sent
			}
		}
	}

	/** One frame of the login screen with the pointer state of a tick. */
	private static void frame(int button, int x, int y) {
		// The pointer state is set before the draw, because drawLoginScreen reads it during the
		// same call.
		KeyHandlerState.mouseState = button;
		KeyHandlerState.startX = x;
		KeyHandlerState.startY = y;
		FlagBits.drawLoginScreen(null, null, null);
	}

	private static void type(String text) {
		KeyQueue keys = ClientState2.keyboard;
		for (char ch : text.toCharArray()) {
			keys.queueChar(ch);
		}
		// Advances tickWritePos to writePos so the queued characters count as one tick's input for
		// the next frame.
		keys.tickWritePos = keys.writePos;
	}

	@Test
	public void accountTypedIntoTheLoginBoxLogsIn() {
		// The tap coordinates below (400, 247 and 382, 330) are in this 765x503 canvas.
		RegionType.width = 765;
		Viewport.height = 503;
		RasterBuffers.setBuffer(new int[765 * 503], 765, 503, null);
		LoginFields.username = "";
		LoginFields.password = "";
		// A tap on the email field, the email typed with a slip mended by Backspace, then Enter.
		frame(1, 400, 247);
		frame(0, 400, 247);
		// The extra "x" is the slip that the first key press below removes, so the assertion can
		// compare with the exact email.
		type(server.settings.getProperty("account.email") + "x");
		ClientState2.keyboard.pressKey(85);
		// Advanced after each press, so both presses are read by the next frame.
		ClientState2.keyboard.tickWritePos = ClientState2.keyboard.writePos;
		ClientState2.keyboard.pressKey(84);
		ClientState2.keyboard.tickWritePos = ClientState2.keyboard.writePos;
		frame(0, 400, 247);
		assertEquals(server.settings.getProperty("account.email"), LoginFields.username);
		// Focus 1 is the password field, where the caret goes after the email.
		assertEquals(1, LoginFields.focus);
		type(server.settings.getProperty("account.password"));
		frame(0, 400, 247);
		// The Login button.
		frame(1, 382, 330);
		// Stage 25 and a connection are what a good login leaves.
		assertEquals(25, ClientState2.stage);
		assertNotNull(ClientState2.connection);
	}

	@Test
	public void loginAndLogoutAreToldToTheCacheConnection() throws IOException {
		// MessageLog.compressor is static, so the current one is saved here and put back in
		// finally.
		Compressor cache = MessageLog.compressor;
		// A connected loopback pair: the client end is given to the compressor, and the accepted
		// end is read by the test to see what the login sends.
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				java.net.Socket client = new java.net.Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
				java.net.Socket end = listener.accept()) {
			// The 2 s read timeout stops readFully from blocking forever if no message is written.
			end.setSoTimeout(2000);
			MessageLog.compressor = new Compressor();
			MessageLog.compressor.output = new SocketStream(client);
			ColorPalette.validateCredentials();
			assertEquals(25, ClientState2.stage);
			assertNotNull(ClientState2.connection.getStream());
			// A good login leaves the password field empty.
			assertEquals("", LoginFields.password);
			byte[] message = new byte[4];
			// readFully blocks until all four bytes of the notice have arrived.
			new java.io.DataInputStream(end.getInputStream()).readFully(message);
			// [2, 0, 0, 0]: logged in (3 would be logged out).
			org.junit.Assert.assertArrayEquals(new byte[] { 2, 0, 0, 0 }, message);
			// The server's logout packet: back to the login screen, logged out.
			PacketQueue.handle(PacketQueue.LOGOUT, ClientState2.connection.input, 0);
			// The logout notice follows the login notice on the same stream.
			new java.io.DataInputStream(end.getInputStream()).readFully(message);
			org.junit.Assert.assertArrayEquals(new byte[] { 3, 0, 0, 0 }, message);
			assertEquals(10, ClientState2.stage);
			MessageLog.compressor.output.close();
		} finally {
			MessageLog.compressor = cache;
		}
	}

	/** The email of a good login is remembered and shown in the login box at the next start. */
	@Test
	public void aGoodLoginIsRememberedForTheNextStart() throws IOException {
		// A temporary folder as data directory, so the preferences the login writes land there and
		// are removed at the end.
		java.io.File folder = java.nio.file.Files.createTempDirectory("remembered-name").toFile();
		java.io.File dataDir = ScreenLayout.dataDir;
		GameType type = ShadeUtil.type;
		Compressor cache = MessageLog.compressor;
		PropertyStore store = ModelSlots.pendingRequests;
		try {
			ScreenLayout.dataDir = folder;
			ShadeUtil.type = GameType.game2;
			MessageLog.compressor = null;
			ModelSlots.pendingRequests = null;
			// Fresh preferences, so any remembered email can only come from this login.
			Mixer.settings = new ClientPreferences();
			ColorPalette.validateCredentials();
			assertEquals(25, ClientState2.stage);

			// The next start: Bootstrap.launch reads the preferences, the loading ends at the login box.
			Mixer.settings = new ClientPreferences();
			// A new object loaded from the folder reads what the login saved.
			Mixer.settings.load();
			// Username and stage are cleared, so the assertions prove that the loading put them
			// back.
			LoginFields.username = "";
			ClientState2.stage = 0;
			// Running update at step 40 is expected to end the loading at stage 10 with the
			// username filled from the loaded preferences.
			CacheLoading.step = 40;
			CacheLoading.update();
			assertEquals(10, ClientState2.stage);
			assertEquals(server.settings.getProperty("account.email"), LoginFields.username);
		} finally {
			ScreenLayout.dataDir = dataDir;
			ShadeUtil.type = type;
			MessageLog.compressor = cache;
			ModelSlots.pendingRequests = store;
			Mixer.settings = new ClientPreferences();
			CacheLoading.step = 0;
			// The files are deleted first, because File.delete does not remove a directory that
			// still has entries.
			for (java.io.File file : folder.listFiles()) {
				file.delete();
			}
			folder.delete();
		}
	}

	@Test
	public void wrongPasswordShowsItsMessage() {
		LoginFields.password = "not the password";
		ColorPalette.validateCredentials();
		assertEquals(10, ClientState2.stage);
		// Login state 3 and retry mode 1 are what a refused password leaves, and no connection is
		// kept.
		assertEquals(3, LoginFields.loginState);
		assertEquals(1, LoginFields.retryMode);
		assertNull(ClientState2.connection);
	}

	@Test
	public void aKeyOtherThanTheServersIsAMalformedLogin() {
		// The current modulus is saved so it can be restored in finally.
		String modulus = System.getProperty(LoginExchange.MODULUS_PROPERTY);
		System.clearProperty(LoginExchange.MODULUS_PROPERTY);
		try {
			// Under the modulus in the code the stand-in can't open the RSA block.
			ColorPalette.validateCredentials();
		} finally {
			System.setProperty(LoginExchange.MODULUS_PROPERTY, modulus);
		}
		assertEquals(10, ClientState2.stage);
		// This failure is reported on messageLine1; the blank-email case uses messageLine2.
		assertEquals("Malformed login packet.", SortSettings.messageLine1);
	}

	@Test
	public void noServerShowsTheConnectionError() throws IOException {
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The listener is closed at once, which leaves a free port with nothing listening, so
			// the connect fails.
			Client.port = listener.getLocalPort();
		}
		ColorPalette.validateCredentials();
		assertEquals(10, ClientState2.stage);
		assertEquals("Error connecting to server.", SortSettings.messageLine1);
	}
}
