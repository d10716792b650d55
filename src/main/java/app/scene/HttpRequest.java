/*
 * Wraps one HTTPS connection that a poller checks until it stops being pending. It also keeps two
 * unrelated statics: a shared row iterator, and a helper that queues a Continue packet for a
 * component on the game connection.
 */
package app.scene;

import java.io.IOException;
import java.util.Iterator;
import javax.net.ssl.HttpsURLConnection;

/**
 * A REST request over HTTPS, polled by {@link ConnectionTask} until it is no longer pending.
 * Also holds a script row iterator.
 */
@Obfuscation.MemberAlias("ap")
public final class HttpRequest {

	/** Iterator over ListHolder.entries used by the list script ops. */
	public static Iterator rowIterator;

	public HttpsURLConnection urlConnection;

	/** Set once the connection has been made. */
	public boolean connected;

	/** Connects on the first call; the request is then no longer pending. */
	public final boolean isPending() throws IOException {
		// The flag makes connect run once, however often the poller calls.
		if (!this.connected) {
			this.urlConnection.connect();
			this.connected = true;
		}
		return false;
	}

	/**
	 * Menu op 30 (Continue, MenuBuilder's button type 6 and depth bit 0): tells the server the
	 * component was continued: packet TAG_69 (the code names none; an otherwise unused tag of the
	 * 6 bytes this needs) with the component id x (int) and its child index y (short, -1 for the
	 * component itself). OpcodeHandler then keeps the component as ClientState2.selectedWidget, so
	 * no second Continue is offered until it is cleared.
	 */
	public static void mark(int x, int y) {
		ConnectionHandler connection = ClientState2.connection;
		// The packet is built on the connection's shared buffer, and its fields are written int
		// first, then short, before it is enqueued.
		TileInteraction packet = HttpRequestHandler.newRequest(TagKind.TAG_69, connection.buffer);
		packet.sprite.writeInt(x);
		packet.sprite.writeShort(y);
		connection.enqueue(packet);
	}
}
