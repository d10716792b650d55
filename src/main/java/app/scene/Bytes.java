package app.scene;

/**
 * Cache containers: a compression byte, a length int and the payload. Also holds the settings
 * archive and a shared node.
 */
public final class Bytes {

	/** The archive the settings definitions are read from. */
	public static Archive archive;

	public static Archive node;

	/** The payload of a container; compression 0 is stored as is. */
	public static byte[] decompress(byte[] container) {
		ByteReader reader = new ByteReader(container);
		int compression = reader.readUnsignedByte();
		int length = reader.readInt();
		if (length < 0 || length > container.length - 5) {
			throw new RuntimeException();
		}
		if (compression == 0) {
			byte[] payload = new byte[length];
			System.arraycopy(container, 5, payload, 0, length);
			return payload;
		}
		throw new UnsupportedOperationException("TODO cache");
	}
}
