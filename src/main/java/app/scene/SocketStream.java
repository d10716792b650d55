/*
 * Wraps a connected socket. write sends bytes straight to the output stream and flushes them.
 * Reading takes bytes from the ring buffer that a StreamPump fills on its own thread,
 * synchronizing on the pump and waiting for it or notifying it. Once closed, writes throw and
 * available reports 0.
 */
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
		// Disables Nagle's algorithm so small packets leave at once instead of being held back.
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
		// Flushed on every call, so each write reaches the socket before the method returns.
		this.output.flush();
	}

	/**
	 * Bytes the pump holds for reading; throws the pump's read error once it has none left (EOF
	 * arrives as an EOFException).
	 */
	public final int available() throws IOException {
		if (this.closed) {
			return 0;
		}
		synchronized (this.input) {
			// Ring fill level: with writePos 2, readPos 14 and capacity 16 it is (2 - 14 + 16) %
			// 16 = 4.
			int count = (this.input.writePos - this.input.readPos + this.input.capacity) % this.input.capacity;
			// A stored pump error is reported only after the buffered bytes have been drained.
			if (count == 0 && this.input.error != null) {
				throw new IOException(this.input.error);
			}
			return count;
		}
	}

	/** Reads length bytes into data at offset, waiting for the pump as needed. */
	public final void read(byte[] data, int offset, int length) throws IOException {
		while (length > 0) {
			int count;
			synchronized (this.input) {
				count = (this.input.writePos - this.input.readPos + this.input.capacity) % this.input.capacity;
				if (count == 0) {
					if (this.input.error != null) {
						throw new IOException(this.input.error);
					}
					try {
						// The 10 ms timeout makes the loop recheck the ring and the error even
						// when no notify arrives.
						this.input.wait(10L);
					} catch (InterruptedException e) {
						// retried
					}
					continue;
				}
				// Copies up to the physical end of the ring; the next pass takes the wrapped part.
				count = Math.min(Math.min(count, length), this.input.capacity - this.input.readPos);
				System.arraycopy(this.input.buffer, this.input.readPos, data, offset, count);
				this.input.readPos = (this.input.readPos + count) % this.input.capacity;
				// The pump waits for room once the ring is full.
				this.input.notifyAll();
			}
			offset += count;
			length -= count;
		}
	}

	/** Reads one unsigned byte, waiting for the pump as needed. */
	public final int read() throws IOException {
		byte[] one = new byte[1];
		this.read(one, 0, 1);
		return one[0] & 255;
	}

	/** Closes the socket; the pump thread ends on the resulting read error. */
	public final void close() {
		// Repeated closes return early, so the socket is closed once.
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
