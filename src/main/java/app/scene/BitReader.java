/*
 * Reads single bits or groups of bits from a byte array, keeping a byte cursor and a bit cursor.
 */
package app.scene;

/**
 * Reads the bits of a Vorbis packet: least significant bit of each byte first, and values are
 * assembled from their low bits up.
 */
public final class BitReader {

	public byte[] data;

	public int bytePos;

	/** Next bit within data[bytePos], 0..7. */
	public int bitPos;

	public BitReader() {
	}

	public int readBit() {
		int bit = this.data[this.bytePos] >> this.bitPos & 1;
		++this.bitPos;
		// bitPos >> 3 is 1 only when bitPos has reached 8, which moves the cursor to the next
		// byte.
		this.bytePos += this.bitPos >> 3;
		this.bitPos &= 7;
		return bit;
	}

	/** Reads count bits (0..32) as an unsigned value. */
	public int readBits(int count) {
		int value = 0;
		int written = 0;

		while (count > 0) {
			int available = 8 - this.bitPos;
			int take = count < available ? count : available;
			// Masking with & 255 first keeps sign bits out. Example: with bitPos 6 and count 4,
			// the 2 high bits of this byte are taken, then the 2 low bits of the next byte land at
			// bits 2..3.
			int bits = (this.data[this.bytePos] & 255) >> this.bitPos & (1 << take) - 1;
			value |= bits << written;
			written += take;
			count -= take;
			this.bitPos += take;
			if (this.bitPos == 8) {
				this.bitPos = 0;
				++this.bytePos;
			}
		}

		return value;
	}
}
