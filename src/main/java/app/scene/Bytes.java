/*
 * Unpacks cache containers into their plain bytes and holds two shared archive references. The
 * header is read through ByteReader, and the length fields are checked against the container's
 * size before anything is copied or inflated. The bzip2 path runs on the single shared Bzip2State
 * under its lock, so concurrent callers take turns. Gzip goes through the JDK's GZIPInputStream.
 */
package app.scene;

/**
 * Cache containers: a compression byte (0 none, 1 bzip2, 2 gzip), a length int and the payload;
 * a compressed payload starts with its plain length (int). Also holds the settings archive and a
 * shared node.
 */
public final class Bytes {

	/** The archive the settings definitions are read from. */
	public static Archive archive;

	public static Archive node;

	/**
	 * The payload of a container; compression 0 is stored as is, 1 is a bzip2 stream without its
	 * "BZh1" header (Bzip2Decoder), 2 a gzip stream. Bytes after the payload (a group's version
	 * trailer) are ignored.
	 */
	public static byte[] decompress(byte[] container) {
		ByteReader reader = new ByteReader(container);
		int compression = reader.readUnsignedByte();
		int length = reader.readInt();
		// The payload must fit after the 5-byte header: a 20-byte container allows a length of at
		// most 15; a negative or larger length throws.
		if (length < 0 || length > container.length - 5) {
			throw new RuntimeException();
		}
		if (compression == 0) {
			byte[] payload = new byte[length];
			System.arraycopy(container, 5, payload, 0, length);
			return payload;
		}
		// Compressed containers have a 9-byte header, so the stream starts at offset 9.
		int plainLength = reader.readInt();
		if (plainLength < 0 || length > container.length - 9) {
			throw new RuntimeException();
		}
		byte[] plain = new byte[plainLength];
		if (compression == 1) {
			Bzip2State state = Bzip2Decoder.state;
			// One state object serves every call, so the lock keeps two decodes from mixing their
			// positions and tables.
			synchronized (state) {
				// Every input, output and bit-reader field is reset, because the previous decode
				// left its own values in them.
				state.input = container;
				state.inPos = 9;
				state.outCopy = plain;
				state.outPos = 0;
				state.outRemain = plainLength;
				state.bitBuffer = 0;
				state.bitCount = 0;
				state.outLen = 0;
				state.outCh = 0;
				Bzip2Decoder.decode(state);
				// The arrays are released so the shared state keeps no reference to this call's
				// data.
				state.input = null;
				state.outCopy = null;
			}
			return plain;
		} else if (compression == 2) {
			try (java.util.zip.GZIPInputStream in = new java.util.zip.GZIPInputStream(
					new java.io.ByteArrayInputStream(container, 9, length))) {
				int read = in.readNBytes(plain, 0, plainLength);
				// A stream that ends before plainLength bytes throws instead of returning a partly
				// filled array.
				if (read != plainLength) {
					throw new RuntimeException();
				}
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
			return plain;
		}
		throw new RuntimeException("compression " + compression);
	}
}
