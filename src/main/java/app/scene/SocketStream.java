package app.scene;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * The client's socket connection: writes go straight to the socket's output stream, reads are
 * buffered by a {@link StreamPump} thread.
 */
@Obfuscation.MemberAlias("ro")
public final class SocketStream {

	public Socket socket;

	public StreamPump input;

	public OutputStream output;

	public boolean closed;

	public SocketStream(Socket socket) throws IOException {
		this.socket = socket;
		this.socket.setTcpNoDelay(true);
		this.input = new StreamPump(socket.getInputStream());
		this.output = socket.getOutputStream();
	}

	/** Writes the first length bytes of data. */
	public final void write(byte[] data, int length) throws IOException {
		if (this.closed) {
			throw new IOException("closed");
		}
		this.output.write(data, 0, length);
		this.output.flush();
	}

	/** Closes the socket; the pump thread ends on the resulting read error. */
	public final void close() {
		if (this.closed) {
			return;
		}
		this.closed = true;
		try {
			this.socket.close();
		} catch (IOException e) {
			// ignored
		}
	}
}
