/*
 * Reads and writes values at a moving position in a fixed byte array. Every call advances position
 * by the bytes it touches and nothing grows the array, so running past data throws
 * ArrayIndexOutOfBoundsException. Each read has a matching write with the same byte order and
 * transform, so a packet must be read with the exact counterpart of each write, in the same order.
 * Strings are windows-1252, one byte per character, ended by a 0; a static CRC-32 table is built
 * once when the class loads.
 */
package app.scene;

import java.nio.charset.Charset;

/**
 * The byte buffer that every decoder and packet writer works on: a byte array and a position.
 * Multi-byte values are big-endian unless the method name says otherwise (LE = little-endian,
 * ME/IME = the two mixed orders); Add/Sub/Neg name the byte transforms used by some packets.
 * BitBuffer extends it with bit reads and the cipher.
 */
@Obfuscation.MemberAlias("uj")
public class ByteReader {

	/** CRC-32 table (polynomial 0xEDB88320), used by the checksum helpers. */
	public static final int[] crcTable = new int[256];

	/**
	 * Decodes every byte for readString, where one byte is always one character.
	 */
	private static final Charset CP1252 = Charset.forName("windows-1252");

	static {
		for (int i = 0; i < 256; ++i) {
			int value = i;
			// Eight steps of the reflected CRC shift: when the low bit is set the value is shifted
			// and xored with the polynomial, otherwise it is only shifted. Index 0 has no bits set
			// and stays 0.
			for (int bit = 0; bit < 8; ++bit) {
				if ((value & 1) == 1) {
					value = value >>> 1 ^ 0xEDB88320;
				} else {
					value >>>= 1;
				}
			}
			crcTable[i] = value;
		}
	}

	public byte[] data;

	public int position;

	public ByteReader(int size) {
		this.data = new byte[size];
		this.position = 0;
	}

	/**
	 * The array is used as given, not copied, so writes show up in the caller's array and changes
	 * made by the caller show up in reads.
	 */
	public ByteReader(byte[] data) {
		this.data = data;
		this.position = 0;
	}

	// ---- writes ----

	public void writeByte(int value) {
		// Writing past the end of data throws instead of growing the array.
		this.data[this.position++] = (byte) value;
	}

	/** Stores value plus 128. */
	public void writeByteAdd(int value) {
		// Example: 5 is stored as byte 133, and readUnsignedByteAdd gives back 133 - 128 = 5.
		this.data[this.position++] = (byte) (value + 128);
	}

	/** Stores the value negated. */
	public void writeByteNeg(int value) {
		// Example: 5 is stored as 251, and readUnsignedByteNeg negates it back to 5.
		this.data[this.position++] = (byte) -value;
	}

	/** Stores 128 minus the value. */
	public void writeByteSub(int value) {
		// Example: 5 is stored as 123, and readUnsignedByteSub gives back 128 - 123 = 5.
		this.data[this.position++] = (byte) (128 - value);
	}

	public void writeShort(int value) {
		// The byte cast keeps the low 8 bits of each shift, so a value above 65535 loses its top
		// bits.
		this.data[this.position++] = (byte) (value >> 8);
		this.data[this.position++] = (byte) value;
	}

	/** Big-endian short whose low byte is stored plus 128. */
	public void writeShortAdd(int value) {
		this.data[this.position++] = (byte) (value >> 8);
		this.data[this.position++] = (byte) (value + 128);
	}

	public void writeShortLE(int value) {
		this.data[this.position++] = (byte) value;
		this.data[this.position++] = (byte) (value >> 8);
	}

	/** Little-endian short whose low byte is stored plus 128. */
	public void writeShortAddLE(int value) {
		this.data[this.position++] = (byte) (value + 128);
		this.data[this.position++] = (byte) (value >> 8);
	}

	/**
	 * Writes length into the byte just before the last length bytes written (the size byte of a
	 * variable-size record whose size byte was written first).
	 */
	public void setLength(int length) {
		if (length < 0 || length > 255) {
			throw new IllegalArgumentException();
		}
		// Example: the size byte was written at 10 and 4 more bytes moved position to 15, so
		// setLength(4) writes data[15 - 4 - 1], which is data[10].
		this.data[this.position - length - 1] = (byte) length;
	}

	public void writeMedium(int value) {
		this.data[this.position++] = (byte) (value >> 16);
		this.data[this.position++] = (byte) (value >> 8);
		this.data[this.position++] = (byte) value;
	}

	public void writeInt(int value) {
		this.data[this.position++] = (byte) (value >> 24);
		this.data[this.position++] = (byte) (value >> 16);
		this.data[this.position++] = (byte) (value >> 8);
		this.data[this.position++] = (byte) value;
	}

	public void writeIntLE(int value) {
		this.data[this.position++] = (byte) value;
		this.data[this.position++] = (byte) (value >> 8);
		this.data[this.position++] = (byte) (value >> 16);
		this.data[this.position++] = (byte) (value >> 24);
	}

	/** Mixed order: bytes 1, 0, 3, 2 (counting from the lowest byte). */
	public void writeIntME(int value) {
		// Example: 0x11223344 is written as 33 44 11 22, and readIntME reverses it.
		this.data[this.position++] = (byte) (value >> 8);
		this.data[this.position++] = (byte) value;
		this.data[this.position++] = (byte) (value >> 24);
		this.data[this.position++] = (byte) (value >> 16);
	}

	/** Mixed order: bytes 2, 3, 0, 1 (counting from the lowest byte). */
	public void writeIntIME(int value) {
		// Example: 0x11223344 is written as 22 11 44 33.
		this.data[this.position++] = (byte) (value >> 16);
		this.data[this.position++] = (byte) (value >> 24);
		this.data[this.position++] = (byte) value;
		this.data[this.position++] = (byte) (value >> 8);
	}

	public void writeLong(long value) {
		// The high word goes first, so a long is eight big-endian bytes.
		this.writeInt((int) (value >> 32));
		this.writeInt((int) value);
	}

	/** Variable-length int, as readVarInt reads it: 7 bits a byte, most significant group first. */
	public void writeVarInt(int value) {
		// Each mask tests for bits above 7, 14, 21 or 28, and only the groups needed are written;
		// a negative value needs all five bytes. Example: 300 writes 130 (2 with the top bit set),
		// then 44.
		if ((value & -128) != 0) {
			if ((value & -16384) != 0) {
				if ((value & -2097152) != 0) {
					if ((value & -268435456) != 0) {
						this.writeByte(value >>> 28 | 128);
					}

					this.writeByte(value >>> 21 | 128);
				}

				this.writeByte(value >>> 14 | 128);
			}

			this.writeByte(value >>> 7 | 128);
		}

		this.writeByte(value & 127);
	}

	/** Writes the characters as windows-1252 bytes followed by a 0 terminator. */
	public void writeString(String value) {
		// A NUL inside the string would be read back as the terminator and cut the string short.
		int zero = value.indexOf(0);
		if (zero >= 0) {
			throw new IllegalArgumentException("NUL character at " + zero);
		}
		for (int i = 0; i < value.length(); ++i) {
			this.data[this.position++] = Windows1252Codec.encodeCp1252(value.charAt(i));
		}
		this.data[this.position++] = 0;
	}

	/** Copies length bytes from source (from its start) into the buffer. */
	public void writeBytes(byte[] source, int length) {
		System.arraycopy(source, 0, this.data, this.position, length);
		this.position += length;
	}

	// ---- reads ----

	public int readUnsignedByte() {
		// Masking with & 255 turns the signed byte into 0..255.
		return this.data[this.position++] & 255;
	}

	public byte readByte() {
		return this.data[this.position++];
	}

	/** A byte that is true only when it is exactly 1. */
	public boolean readBoolean() {
		// Any byte other than 1, such as 2, reads as false.
		return this.data[this.position++] == 1;
	}

	/** Value stored plus 128. */
	public int readUnsignedByteAdd() {
		// Subtraction binds before &, so this is (b - 128) & 255.
		return this.data[this.position++] - 128 & 255;
	}

	/** Value stored negated. */
	public int readUnsignedByteNeg() {
		return -this.data[this.position++] & 255;
	}

	/** Value stored as 128 minus the value. */
	public int readUnsignedByteSub() {
		return 128 - this.data[this.position++] & 255;
	}

	public byte readByteAdd() {
		return (byte) (this.data[this.position++] - 128);
	}

	public byte readByteNeg() {
		return (byte) -this.data[this.position++];
	}

	public byte readByteSub() {
		return (byte) (128 - this.data[this.position++]);
	}

	public int readUnsignedShort() {
		// position moves first, and the two bytes are then read back at position - 2 and position
		// - 1.
		this.position += 2;
		return ((this.data[this.position - 2] & 255) << 8) + (this.data[this.position - 1] & 255);
	}

	public int readShort() {
		this.position += 2;
		int value = ((this.data[this.position - 2] & 255) << 8) + (this.data[this.position - 1] & 255);
		// Values from 32768 up become negative: 65535 reads as -1 and 32768 as -32768.
		if (value > 32767) {
			value -= 65536;
		}
		return value;
	}

	/** Unsigned short whose low byte is stored plus 128. */
	public int readUnsignedShortAdd() {
		this.position += 2;
		return ((this.data[this.position - 2] & 255) << 8) + (this.data[this.position - 1] - 128 & 255);
	}

	public int readUnsignedShortLE() {
		this.position += 2;
		return (this.data[this.position - 2] & 255) + ((this.data[this.position - 1] & 255) << 8);
	}

	/** Little-endian unsigned short whose low byte is stored plus 128. */
	public int readUnsignedShortLEAdd() {
		this.position += 2;
		return (this.data[this.position - 2] - 128 & 255) + ((this.data[this.position - 1] & 255) << 8);
	}

	/** Unsigned short where 65535 means none (-1). */
	public int readNullableId() {
		int value = this.readUnsignedShort();
		// Only 65535 maps to -1; every other value passes through unchanged.
		return value == 65535 ? -1 : value;
	}

	public int readMedium() {
		this.position += 3;
		return ((this.data[this.position - 3] & 255) << 16) + ((this.data[this.position - 2] & 255) << 8)
				+ (this.data[this.position - 1] & 255);
	}

	public int readInt() {
		this.position += 4;
		return ((this.data[this.position - 4] & 255) << 24) + ((this.data[this.position - 3] & 255) << 16)
				+ ((this.data[this.position - 2] & 255) << 8) + (this.data[this.position - 1] & 255);
	}

	public int readIntLE() {
		this.position += 4;
		return (this.data[this.position - 4] & 255) + ((this.data[this.position - 3] & 255) << 8)
				+ ((this.data[this.position - 2] & 255) << 16) + ((this.data[this.position - 1] & 255) << 24);
	}

	/** Reverse of writeIntME. */
	public int readIntME() {
		this.position += 4;
		return ((this.data[this.position - 4] & 255) << 8) + (this.data[this.position - 3] & 255)
				+ ((this.data[this.position - 2] & 255) << 24) + ((this.data[this.position - 1] & 255) << 16);
	}

	public long readLong() {
		// Masking both halves stops sign extension; unmasked, a low word of -1 would subtract 1
		// from the high part instead of adding 0xFFFFFFFF.
		long high = (long) this.readInt() & 0xFFFFFFFFL;
		long low = (long) this.readInt() & 0xFFFFFFFFL;
		return (high << 32) + low;
	}

	public float readFloat() {
		return Float.intBitsToFloat(this.readInt());
	}

	/** Unsigned smart: 0..127 in one byte, else a short minus 32768 (0..32767). */
	public int readSmart() {
		// The top bit of the first byte, peeked without advancing, picks the form. Example: bytes
		// 0x81 0x00 give 33024 - 32768 = 256.
		int peek = this.data[this.position] & 255;
		return peek < 128 ? this.data[this.position++] & 255 : this.readUnsignedShort() - 32768;
	}

	/** Signed smart: one byte minus 64 (-64..63), else a short minus 49152 (-16384..16383). */
	public int readSignedSmart() {
		int peek = this.data[this.position] & 255;
		// Example: the single byte 0x40 gives 0 and 0x00 gives -64; the bytes 0x80 0x00 give 32768
		// - 49152 = -16384.
		return peek < 128 ? (this.data[this.position++] & 255) - 64 : this.readUnsignedShort() - 49152;
	}

	/** Variable-length int: 7 bits a byte, most significant group first, top bit set on all but the last. */
	public int readVarInt() {
		byte current = this.data[this.position++];
		int value = 0;
		// A negative byte has its top bit set, so another group follows; each group's 7 bits are
		// shifted up as the next group arrives.
		while (current < 0) {
			value = (value | current & 127) << 7;
			current = this.data[this.position++];
		}
		// The last byte is non-negative, so OR adds its 7 bits unchanged. Example: 130 then 44
		// gives (2 << 7) | 44 = 300.
		return value | current;
	}

	/** A windows-1252 string ended by a 0 byte. */
	public String readString() {
		int start = this.position;
		// Leaves position just past the 0; data without a terminator runs off the end and throws.
		while (this.data[this.position++] != 0) {
		}
		int length = this.position - start - 1;
		return length == 0 ? "" : new String(this.data, start, length, CP1252);
	}

	/** A string, or null when it starts with the 0 terminator (that byte is consumed). */
	public String readNullableString() {
		// A leading 0 byte is read as null, so this cannot tell a null from a zero-length string.
		if (this.data[this.position] == 0) {
			++this.position;
			return null;
		}
		return this.readString();
	}

	/** Copies the next length bytes into the start of destination. */
	public void readBytes(byte[] destination, int length) {
		// Always fills destination from index 0; a length larger than the bytes remaining throws.
		System.arraycopy(this.data, this.position, destination, 0, length);
		this.position += length;
	}
}
