package stubs;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * The stand-in server's cache service (part of the stand-in, not of the client): one connection
 * whose first byte was {@link StandInServer#CACHE_SERVICE}. It follows the client's Compressor:
 * the client sends its revision (int) and gets one status byte (0 accepted, 6 out of date); then
 * four-byte messages: [0|1, archive, group u16] a prefetch or urgent request, [2|3, 0,0,0] logged
 * in or out, [4, key, 0,0] the XOR key for all later reply bytes. A reply is the archive byte, the
 * group u16 and the container (its trailing version excluded), cut into 512-byte blocks; each block
 * after the first starts with the byte 0xFF.
 */
final class CacheService {

	/** Reply block size (the client's Compressor.BLOCK_SIZE). */
	static final int BLOCK = app.scene.Compressor.BLOCK_SIZE;

	private final StandInServer server;
	private final Socket socket;
	private int key;

	CacheService(StandInServer server, Socket socket) {
		this.server = server;
		this.socket = socket;
	}

	void run() throws IOException {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			int revision = in.readInt();
			int expected = Integer.parseInt(server.settings.getProperty("revision"));
			if (revision != expected) {
				StandInServer.log("cache: revision " + revision + " refused (serving " + expected + ")");
				out.write(6);
				out.flush();
				return;
			}
			out.write(0);
			out.flush();
			int served = 0;
			while (true) {
				int type;
				try {
					type = in.readUnsignedByte();
				} catch (EOFException e) {
					break;
				}
				int a = in.readUnsignedByte();
				int b = in.readUnsignedShort();
				if (type == 0 || type == 1) {
					byte[] container = server.cache.get(a, b);
					if (container == null) {
						StandInServer.log("cache: no group " + a + "/" + b);
						continue;
					}
					out.write(reply(a, b, container, key));
					out.flush();
					served++;
					server.cacheReplies.incrementAndGet();
				} else if (type == 4) {
					key = a;
				} else if (type != 2 && type != 3) {
					StandInServer.log("cache: unknown message " + type + ", closing");
					break;
				}
			}
			StandInServer.log("cache: connection closed after " + served + " replies");
		}
	}

	/** A reply in blocks: archive, group, container; 0xFF opens every block after the first. */
	static byte[] reply(int archive, int group, byte[] container, int key) {
		int length = 3 + container.length;
		byte[] plain = new byte[length];
		plain[0] = (byte) archive;
		plain[1] = (byte) (group >> 8);
		plain[2] = (byte) group;
		System.arraycopy(container, 0, plain, 3, container.length);
		int markers = length <= BLOCK ? 0 : (length - BLOCK + BLOCK - 2) / (BLOCK - 1);
		byte[] framed = new byte[length + markers];
		int in = 0;
		int outPos = 0;
		while (in < length) {
			if (outPos > 0 && outPos % BLOCK == 0) {
				framed[outPos++] = (byte) 0xFF;
			}
			framed[outPos++] = plain[in++];
		}
		if (key != 0) {
			for (int i = 0; i < framed.length; i++) {
				framed[i] ^= key;
			}
		}
		return framed;
	}
}
