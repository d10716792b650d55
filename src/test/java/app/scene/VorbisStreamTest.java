/*
 * Builds a Vorbis setup header and a packed sample by hand, decodes the sample through
 * VorbisStream and TrackDecoder, and compares every output byte with a reference. The reference is
 * an inverse MDCT, window and overlap computed directly in doubles. VorbisStream.setUp receives
 * setup() before the sample stream is built and decoded. entries() feeds both the packet writer
 * and the reference sum, so both sides see the same spectrum.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import org.junit.Test;

public class VorbisStreamTest {

	/**
	 * Block size in samples; each block carries N / 2 = 128 frequency bins.
	 */
	private static final int N = 256;

	private static final int PACKETS = 12;

	/** Bits in the order a Vorbis reader takes them: low bit of each byte first. */
	private static final class BitWriter {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		int current;
		int count;

		BitWriter bits(long value, int width) {
			for (int i = 0; i < width; ++i) {
				// Bit i of value goes to position count of the byte being filled; after 8 bits
				// that byte is written and a fresh one begins.
				current |= (int) (value >> i & 1L) << count;
				if (++count == 8) {
					out.write(current);
					current = 0;
					count = 0;
				}
			}
			return this;
		}

		byte[] bytes() {
			// A partly filled last byte is written with its unused high bits zero.
			if (count > 0) {
				out.write(current);
			}
			return out.toByteArray();
		}
	}

	/** Vorbis float: mantissa * 2^(exponent - 788). */
	private static long packFloat(boolean negative, int mantissa, int exponent) {
		// Sign in bit 31, exponent from bit 21, mantissa in the low bits. For example,
		// packFloat(true, 1, 787) is -1 * 2^-1 = -0.5 and packFloat(false, 1, 784) is 2^-4 = 1/16.
		return (negative ? 1L << 31 : 0L) | (long) exponent << 21 | mantissa;
	}

	/**
	 * Short blocks of 256 only; book 0 a one-entry class book, book 1 sixteen 4-bit entries with
	 * values -0.5 + entry / 16; a floor 1 with its two end points only; a type 1 residue over bins
	 * 0..127 in one partition; one mapping and one mode.
	 */
	private static byte[] setup() {
		BitWriter w = new BitWriter();
		// Codebook count minus one: two books follow.
		w.bits(1, 8);
		// Book 0: one dimension, one entry, not ordered, not sparse, codeword length 0 + 1, no
		// lookup table.
		w.bits(0x564342, 24).bits(1, 16).bits(1, 24).bits(0, 1).bits(0, 1).bits(0, 5).bits(0, 4);
		// Book 1: one dimension, 16 entries, not ordered, not sparse; each of the 16 lengths below
		// is 3 + 1 = 4 bits.
		w.bits(0x564342, 24).bits(1, 16).bits(16, 24).bits(0, 1).bits(0, 1);
		for (int i = 0; i < 16; ++i) {
			w.bits(3, 5);
		}
		// Lookup type 1 with minimum -0.5, delta 1/16, 4-bit values and no sequence flag. Entry i,
		// whose multiplicand is i, therefore gives -0.5 + i / 16.
		w.bits(1, 4).bits(packFloat(true, 1, 787), 32).bits(packFloat(false, 1, 784), 32).bits(3, 4).bits(0, 1);
		for (int i = 0; i < 16; ++i) {
			w.bits(i, 4);
		}
		// One time-domain entry, of value 0.
		w.bits(0, 6).bits(0, 16);
		// One floor of type 1 with no partitions, multiplier 0 + 1 and 7 range bits, so only its
		// two end points, at x 0 and 128, exist.
		w.bits(0, 6).bits(1, 16).bits(0, 5).bits(0, 2).bits(7, 4);
		// One type 1 residue over bins 0 to 128 in partitions of 127 + 1 = 128, with one
		// classification via book 0. Its cascade sets only pass 0, which uses book 1.
		w.bits(0, 6).bits(1, 16).bits(0, 24).bits(128, 24).bits(127, 24).bits(0, 6).bits(0, 8).bits(1, 3).bits(0, 1).bits(1, 8);
		// One mapping of type 0 with no submap or coupling flags; its single submap uses floor 0
		// and residue 0.
		w.bits(0, 6).bits(0, 16).bits(0, 1).bits(0, 1).bits(0, 2).bits(0, 8).bits(0, 8).bits(0, 8);
		// One mode: short block, window and transform types 0, mapping 0.
		w.bits(0, 6).bits(0, 1).bits(0, 16).bits(0, 16).bits(0, 8);
		// Framing bit.
		w.bits(1, 1);
		byte[] body = w.bytes();
		// The packed body goes after one leading byte, set just below.
		byte[] data = new byte[body.length + 1];
		data[0] = (byte) 0x88;
		System.arraycopy(body, 0, data, 1, body.length);
		return data;
	}

	/** The book 1 entry of each bin of each packet. */
	private static int[][] entries() {
		int[][] entries = new int[PACKETS][128];
		for (int p = 0; p < PACKETS; ++p) {
			for (int k = 0; k < 128; ++k) {
				// Entry 8 decodes to -0.5 + 8 / 16 = 0, so only bins 3 (-0.25), 10 (0.4375) and 40
				// carry energy. Bin 40 cycles through entries 6..10 (-0.125 to 0.125), so
				// neighbouring blocks differ.
				entries[p][k] = 8;
			}
			entries[p][10] = 15;
			entries[p][3] = 4;
			entries[p][40] = 6 + p % 5;
		}
		return entries;
	}

	private static byte[] sample(int[][] entries) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Eleven overlaps of 128 samples each: 11 * 128 = 1408 output samples.
		int size = (PACKETS - 1) * N / 2;
		writeInt(out, 22050);
		writeInt(out, size);
		writeInt(out, 0);
		writeInt(out, size);
		out.write(0);
		// The packet count as a 16-bit big-endian value, after a zero byte.
		out.write(PACKETS >> 8);
		out.write(PACKETS);
		for (int[] packetEntries : entries) {
			BitWriter w = new BitWriter();
			// audio packet, floor used, both end points at the top amplitude, class 0
			w.bits(0, 1).bits(1, 1).bits(255, 8).bits(255, 8).bits(0, 1);
			for (int entry : packetEntries) {
				// The 4-bit codewords go high bit first, because a codeword is read bit by bit
				// from its first bit; with sixteen equal lengths, entry e has codeword e.
				w.bits(entry >> 3 & 1, 1).bits(entry >> 2 & 1, 1).bits(entry >> 1 & 1, 1).bits(entry & 1, 1);
			}
			byte[] packet = w.bytes();
			// Each packet is preceded by its byte length as a 16-bit big-endian value.
			out.write(packet.length >> 8);
			out.write(packet.length);
			out.write(packet, 0, packet.length);
		}
		return out.toByteArray();
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		// Big-endian; ByteArrayOutputStream.write keeps only the low 8 bits of each shifted value.
		out.write(value >> 24);
		out.write(value >> 16);
		out.write(value >> 8);
		out.write(value);
	}

	/**
	 * A sample coded with the shared setup decodes to what the Vorbis definitions give: each
	 * block the inverse MDCT y[n] = sum X[k] cos(2pi/N (n + 1/2 + N/4)(k + 1/2)) of its bins,
	 * shaped by the window sin(pi/2 sin^2(pi (n + 1/2) / N)), each half overlapped with the
	 * neighbouring block's, then made 8-bit.
	 */
	@Test
	public void sampleDecodesToOverlappedInverseTransform() {
		VorbisStream.setUp(setup());
		int[][] entries = entries();
		PcmSample pcm = new TrackDecoder(new VorbisStream(sample(entries))).decodeLocked();
		assertNotNull(pcm);
		assertEquals(22050, pcm.sampleRate);
		// One output sample per overlapped half-block: (12 - 1) * 256 / 2 = 1408.
		assertEquals((PACKETS - 1) * N / 2, pcm.data.length);

		double[][] blocks = new double[PACKETS][N];
		for (int p = 0; p < PACKETS; ++p) {
			for (int n = 0; n < N; ++n) {
				double sum = 0.0D;
				for (int k = 0; k < N / 2; ++k) {
					// The same entry-to-value rule as book 1's lookup. The floor end points at 255
					// are taken as a factor of 1, so the residue values serve directly as the
					// spectrum.
					double x = -0.5D + entries[p][k] / 16.0D;
					sum += x * Math.cos(2.0D * Math.PI / N * (n + 0.5D + N / 4.0D) * (k + 0.5D));
				}
				double s = Math.sin(Math.PI * (n + 0.5D) / N);
				blocks[p][n] = sum * Math.sin(Math.PI / 2.0D * s * s);
			}
		}

		int loud = 0;
		for (int p = 1; p < PACKETS; ++p) {
			for (int i = 0; i < N / 2; ++i) {
				// Sample i of pair p adds the second half of block p - 1 to the first half of
				// block p; the first half of block 0 never reaches the output.
				double value = blocks[p - 1][N / 2 + i] + blocks[p][i];
				// Scaled by 128, floored and clamped to the signed 8-bit range; the assert allows
				// a difference of 1.
				int expected = Math.max(-128, Math.min(127, (int) Math.floor(value * 128.0D)));
				int actual = pcm.data[(p - 1) * N / 2 + i];
				assertEquals("packet " + p + " sample " + i, expected, actual, 1);
				if (Math.abs(actual) > 20) {
					++loud;
				}
			}
		}
		// Makes sure the comparison ran over a real signal, not near-silence that a tolerance of 1
		// could hide.
		assertTrue(loud > 100);
	}
}
