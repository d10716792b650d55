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
		if (!this.connected) {
			this.urlConnection.connect();
			this.connected = true;
		}
		return false;
	}

	/** Marks the point the pointer selected a widget at. */
	public static void mark(int x, int y) {
		// No file shows what is marked or sent for the Continue op.
		throw new UnsupportedOperationException("TODO ui");
	}
}
