/*
 * Runs a local server thread that answers two login attempts with response 68. The test checks
 * that the client retries once after the first 68 and stops at stage 10 with the reload message
 * after the second. tearDown resets the static login state and connection so other tests start
 * clean.
 */
package app.scene;

import static org.junit.Assert.assertEquals;

import com.talrabex.mobile.LunaActivity;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Login response 68 (client update): the first is answered by one more try, a second by the reload message. */
@RunWith(RobolectricTestRunner.class)
public class UpdateNoticeTest {

	@After
	public void tearDown() {
		ClientState2.updateNotified = false;
		ClientState2.connection = null;
		FlagTable.setState(0);
		LoginFields.username = "";
		LoginFields.password = "";
	}

	/** One login exchange answered with code 68: status 0, a challenge of difficulty 0, the block read. */
	private static void answer68(Socket socket) throws IOException {
		// The timeout makes a stalled exchange fail instead of blocking the server thread.
		socket.setSoTimeout(5000);
		DataInputStream in = new DataInputStream(socket.getInputStream());
		OutputStream out = socket.getOutputStream();
		in.readUnsignedByte();
		// The challenge block holds 1, 0 and the string "ab". The reply that carries it is status
		// 0, the block's length as a short, then the block bytes.
		ByteReader block = new ByteReader(20);
		block.writeByte(1);
		block.writeByte(0);
		block.writeString("ab");
		ByteReader reply = new ByteReader(23);
		reply.writeByte(0);
		reply.writeShort(block.position);
		reply.writeBytes(block.data, block.position);
		out.write(reply.data, 0, reply.position);
		// Reads the client's login packet (a byte, then a body prefixed with its length as a
		// short) before answering 68.
		in.readUnsignedByte();
		in.readFully(new byte[in.readUnsignedShort()]);
		out.write(68);
		out.flush();
	}

	@Test
	public void theFirstUpdateAnswerRetriesAndASecondAsksForAReload() throws Exception {
		AtomicInteger logins = new AtomicInteger();
		// Port 0 picks a free port, the backlog of 2 covers both logins, and the socket listens
		// only on the loopback address.
		try (ServerSocket listener = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
			listener.setSoTimeout(5000);
			Thread server = new Thread(() -> {
				for (int i = 0; i < 2; ++i) {
					try (Socket socket = listener.accept()) {
						answer68(socket);
						logins.incrementAndGet();
					} catch (IOException e) {
						return;
					}
				}
			});
			server.start();
			new Client().activity = Robolectric.buildActivity(LunaActivity.class).get();
			Host.address = "127.0.0.1";
			Client.port = listener.getLocalPort();
			FlagTable.setState(10);
			LoginFields.username = "player@example.com";
			LoginFields.password = "secret";

			ColorPalette.validateCredentials();
			// Waits up to 5 s for the server thread to handle both logins.
			server.join(5000);
		}
		// Two connections show that the first 68 led to exactly one retry.
		assertEquals(2, logins.get());
		assertEquals(10, ClientState2.stage);
		assertEquals("Please reload this page.", SortSettings.messageLine2);
	}
}
