/*
 * Tests Bytes.decompress on containers laid out as a compression byte, the packed length, the
 * plain length, the packed data and any trailing bytes: bzip2 as type 1, gzip as type 2, and
 * refusal of type 3 and of a length running past the array.
 */
package app.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;
import org.junit.Test;

public class BytesTest {

	private static final String TEXT = "abracadabra abracadabra abracadabra";

	/** The machine's `bzip2 -1` output for TEXT, without its 4-byte "BZh1" header. */
	private static final String BZIP2 = "31415926535951be558b000004118040003c001000200030c00451a69856bb08d60347c5dc914e1424146f9562c0";

	private static byte[] hex(String s) {
		// Each pair of hex digits becomes one byte, so the array is half the string's length.
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	private static byte[] container(int compression, byte[] packed, int plainLength, int trailer) {
		// The 9 header bytes are 1 compression byte plus two 4-byte lengths.
		ByteBuffer b = ByteBuffer.allocate(9 + packed.length + trailer);
		b.put((byte) compression).putInt(packed.length).putInt(plainLength).put(packed);
		return b.array();
	}

	@Test
	public void bzip2ContainerIsDecoded() {
		byte[] packed = hex(BZIP2);
		assertEquals(TEXT, new String(Bytes.decompress(container(1, packed, TEXT.length(), 0)), StandardCharsets.US_ASCII));
	}

	@Test
	public void gzipContainerIsDecodedAndVersionTrailerIgnored() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
			gzip.write(TEXT.getBytes(StandardCharsets.US_ASCII));
		}
		// The 2 trailing bytes, set to 0x01 and 0x02, must not change the decoded text.
		byte[] stored = container(2, out.toByteArray(), TEXT.length(), 2);
		stored[stored.length - 2] = 0x01;
		stored[stored.length - 1] = 0x02;
		assertArrayEquals(TEXT.getBytes(StandardCharsets.US_ASCII), Bytes.decompress(stored));
	}

	@Test(expected = RuntimeException.class)
	public void unknownCompressionIsRefused() {
		Bytes.decompress(container(3, new byte[4], 4, 0));
	}

	@Test(expected = RuntimeException.class)
	public void lengthBeyondTheContainerIsRefused() {
		// For type 0 the length is bytes 1..4; setting byte 4 to 20 claims 20 bytes where the
		// array holds none after the header.
		byte[] stored = container(0, new byte[0], 0, 0);
		stored[4] = 20;
		Bytes.decompress(stored);
	}
}
