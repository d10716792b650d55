/*
 * Holds one sample's packets and decoding progress, and, as static fields, the setup shared by all
 * samples. setUp must run once before any sample is decoded. It parses codebooks, floors, residues
 * and modes from one bit stream, builds the inverse MDCT tables for both block sizes, and assigns
 * codebooks last, so isSetUp becomes true only when the rest is in place. The byte[] constructor
 * only splits a stored sample into packets.
 */
package app.scene;

/**
 * A mono Vorbis sample: its audio packets and output fields, plus (static) the shared Vorbis
 * setup that every sample is coded with: block sizes, modes, mappings, floors, residues,
 * codebooks and the IMDCT tables for both block sizes. TrackDecoder.decodeAudio decodes the
 * packets into 8-bit PCM, keeping its progress here.
 */
@Obfuscation.MemberAlias("cv")
public final class VorbisStream {

	/**
	 * Block sizes in samples, each a power of two taken from one nibble of the setup's first byte.
	 */
	public static int shortBlock;

	public static int longBlock;

	/** Mapping of each mode. */
	public static int[] modeMapping;

	/** Whether each mode uses the long block. */
	public static boolean[] modeIsLong;

	public static ToneHeader[] mappings;

	public static Floor1[] floors;

	public static Residue[] residues;

	public static Codebook[] codebooks;

	/**
	 * Per block size n: the twiddle and post-twiddle tables hold n/2 floats as cos/sin pairs, and
	 * the pre-twiddle table holds n/4.
	 */
	public static float[] longTwiddle;

	public static float[] shortTwiddle;

	public static float[] longPostTwiddle;

	public static float[] shortPostTwiddle;

	public static float[] longPreTwiddle;

	public static float[] shortPreTwiddle;

	/**
	 * A bit-reversal permutation of n/8 indices for each block size.
	 */
	public static int[] longBitRev;

	public static int[] shortBitRev;

	public int sampleRate;

	/** Length of the decoded sound in samples. */
	public int outputSize;

	public int loopStart;

	public int loopEnd;

	public boolean pingPong;

	public byte[][] packets;

	/**
	 * packetIndex, outPos and the window fields keep their defaults here; TrackDecoder.decodeAudio
	 * updates them between calls.
	 */
	public int packetIndex;

	public byte[] outputBuffer;

	public int outPos;

	public float[] curWindow;

	public float[] prevWindow;

	public int prevBlockSize;

	public int prevOverlap;

	public boolean prevSilent;

	public VorbisStream() {
	}

	/**
	 * A sample as stored in the Vorbis archive (a plain layout, as the callers give none):
	 * sampleRate, outputSize (samples), loopStart, loopEnd as ints, a pingPong byte, a short packet
	 * count, then each audio packet as a short length and its bytes.
	 */
	public VorbisStream(byte[] data) {
		// Fields are read in a fixed order. Each packet length is an unsigned 16-bit value, so a
		// packet holds at most 65535 bytes.
		ByteReader reader = new ByteReader(data);
		this.sampleRate = reader.readInt();
		this.outputSize = reader.readInt();
		this.loopStart = reader.readInt();
		this.loopEnd = reader.readInt();
		this.pingPong = reader.readUnsignedByte() != 0;
		// A count of zero gives an empty packet array.
		int count = reader.readUnsignedShort();
		this.packets = new byte[count][];

		for (int i = 0; i < count; ++i) {
			int length = reader.readUnsignedShort();
			this.packets[i] = new byte[length];
			reader.readBytes(this.packets[i], length);
		}
	}

	public static boolean isSetUp() {
		return codebooks != null;
	}

	/**
	 * Reads the setup shared by every sample: a byte with the two block size exponents (short in
	 * the low nibble, long in the high one, as in a Vorbis identification header), then the body
	 * of a Vorbis setup header from the codebook count on (codebooks, time placeholders, floors of
	 * type 1, residues, mappings, modes), read with Streams.reader.
	 */
	public static void setUp(byte[] data) {
		// The & 15 also drops the sign extension of a byte above 127. Example: first byte 0xB8
		// gives short 1 << 8 = 256 and long 1 << 11 = 2048.
		shortBlock = 1 << (data[0] & 15);
		longBlock = 1 << (data[0] >> 4 & 15);
		BitReader reader = new BitReader();
		reader.data = data;
		// Bit reading starts at byte 1, just after the block-size byte.
		reader.bytePos = 1;
		reader.bitPos = 0;
		Streams.reader = reader;

		// Counts are stored minus one, so 8 bits here allow 1 to 256 codebooks.
		Codebook[] books = new Codebook[reader.readBits(8) + 1];
		for (int i = 0; i < books.length; ++i) {
			books[i] = readCodebook(reader);
		}

		// Each time entry's 16 bits are read and discarded only to keep the bit position in step.
		int timeCount = reader.readBits(6) + 1;
		for (int i = 0; i < timeCount; ++i) {
			reader.readBits(16);
		}

		floors = new Floor1[reader.readBits(6) + 1];
		for (int i = 0; i < floors.length; ++i) {
			// The 16-bit floor type is skipped, and every floor is parsed as floor type 1.
			reader.readBits(16);
			floors[i] = readFloor(reader);
		}

		residues = new Residue[reader.readBits(6) + 1];
		for (int i = 0; i < residues.length; ++i) {
			residues[i] = readResidue(reader);
		}

		mappings = new ToneHeader[reader.readBits(6) + 1];
		for (int i = 0; i < mappings.length; ++i) {
			mappings[i] = new ToneHeader();
		}

		// Each mode has one block-size flag bit, two skipped 16-bit fields, and an 8-bit mapping
		// number.
		int modeCount = reader.readBits(6) + 1;
		modeIsLong = new boolean[modeCount];
		modeMapping = new int[modeCount];
		for (int i = 0; i < modeCount; ++i) {
			modeIsLong[i] = reader.readBit() != 0;
			reader.readBits(16);
			reader.readBits(16);
			modeMapping[i] = reader.readBits(8);
		}

		// The tables are built only after parsing, with both block sizes already known.
		float[][] longTables = imdctTables(longBlock);
		longTwiddle = longTables[0];
		longPostTwiddle = longTables[1];
		longPreTwiddle = longTables[2];
		longBitRev = bitReverse(longBlock);
		float[][] shortTables = imdctTables(shortBlock);
		shortTwiddle = shortTables[0];
		shortPostTwiddle = shortTables[1];
		shortPreTwiddle = shortTables[2];
		shortBitRev = bitReverse(shortBlock);
		// Assigned last because isSetUp tests it; if parsing throws on the first call, codebooks
		// stays null and isSetUp stays false.
		codebooks = books;
	}

	private static Codebook readCodebook(BitReader reader) {
		// The codebook's leading 24-bit sync field is read and not checked.
		reader.readBits(24);
		int dimensions = reader.readBits(16);
		int entries = reader.readBits(24);
		int[] lengths = new int[entries];
		if (reader.readBit() != 0) {
			// Ordered: runs of entries of each length, the lengths counting up.
			int entry = 0;
			int length = reader.readBits(5) + 1;
			while (entry < entries) {
				// The width of each run count comes from FireEffect.log2 of the entries still
				// unassigned, so it shrinks as lengths are filled.
				int run = reader.readBits(FireEffect.log2(entries - entry));
				for (int i = 0; i < run; ++i) {
					lengths[entry++] = length;
				}

				++length;
			}
		} else {
			// With the sparse flag, each entry has a presence bit first, and an absent entry keeps
			// length 0. Otherwise every entry gets a 5-bit length plus one, from 1 to 32.
			boolean sparse = reader.readBit() != 0;
			for (int entry = 0; entry < entries; ++entry) {
				if (!sparse || reader.readBit() != 0) {
					lengths[entry] = reader.readBits(5) + 1;
				}
			}
		}

		float[][] vectors = null;
		// Lookup type 0 leaves vectors null. Type 1 shares a small value table across dimensions,
		// and any other type gives each entry its own values.
		int lookupType = reader.readBits(4);
		if (lookupType != 0) {
			// minimum and delta are packed Vorbis floats, decoded by unpackFloat.
			float minimum = unpackFloat(reader.readBits(32));
			float delta = unpackFloat(reader.readBits(32));
			int valueBits = reader.readBits(4) + 1;
			boolean sequence = reader.readBit() != 0;
			// Example: 16 entries of 2 dimensions need lookupValues(16, 2) = 4 values under type
			// 1, but 32 values otherwise.
			int valueCount = lookupType == 1 ? lookupValues(entries, dimensions) : entries * dimensions;
			int[] multiplicands = new int[valueCount];
			for (int i = 0; i < valueCount; ++i) {
				multiplicands[i] = reader.readBits(valueBits);
			}

			vectors = new float[entries][dimensions];
			for (int entry = 0; entry < entries; ++entry) {
				float last = 0.0F;
				int divisor = 1;
				for (int dim = 0; dim < dimensions; ++dim) {
					// Under type 1, each dimension takes the next base-valueCount digit of the
					// entry number. Example with valueCount 4: entry 6 gives offset 6 % 4 = 2,
					// then 6 / 4 % 4 = 1.
					int offset = lookupType == 1 ? entry / divisor % valueCount : entry * dimensions + dim;
					float value = (float)multiplicands[offset] * delta + minimum + last;
					vectors[entry][dim] = value;
					// With the sequence flag, each value adds onto the previous dimension's value,
					// so the vector accumulates.
					if (sequence) {
						last = value;
					}

					// divisor grows by valueCount per dimension; only type 1 reads it.
					divisor *= valueCount;
				}
			}
		}

		return new Codebook(dimensions, lengths, vectors);
	}

	/** The largest r with r^dimensions <= entries. */
	private static int lookupValues(int entries, int dimensions) {
		// Starts from the floating-point root, and the two loops correct rounding in either
		// direction. Example: 16 entries in 2 dimensions give 4, while 15 entries give 3.
		int r = (int)Math.floor(Math.pow((double)entries, 1.0D / (double)dimensions));
		while (Math.pow((double)(r + 1), (double)dimensions) <= (double)entries) {
			++r;
		}

		while (r > 0 && Math.pow((double)r, (double)dimensions) > (double)entries) {
			--r;
		}

		return r;
	}

	/** A Vorbis float: 21-bit mantissa, 10-bit exponent biased by 788, sign in the top bit. */
	private static float unpackFloat(int bits) {
		// Example: mantissa 1 with exponent field 788 gives 1 * 2^0 = 1.0. A set top bit makes the
		// int negative, which negates the mantissa.
		int mantissa = bits & 2097151;
		int exponent = bits >>> 21 & 1023;
		if (bits < 0) {
			mantissa = -mantissa;
		}

		return (float)((double)mantissa * Math.pow(2.0D, (double)(exponent - 788)));
	}

	private static Floor1 readFloor(BitReader reader) {
		Floor1 floor = new Floor1();
		// Up to 31 partitions, each naming a 4-bit class. maxClass stays -1 when there are none,
		// which leaves the class arrays empty.
		int partitions = reader.readBits(5);
		floor.partitionClasses = new int[partitions];
		int maxClass = -1;
		for (int i = 0; i < partitions; ++i) {
			floor.partitionClasses[i] = reader.readBits(4);
			if (floor.partitionClasses[i] > maxClass) {
				maxClass = floor.partitionClasses[i];
			}
		}

		floor.classDimensions = new int[maxClass + 1];
		floor.subclassBits = new int[maxClass + 1];
		floor.subclassBooks = new int[maxClass + 1];
		floor.subclassMaps = new int[maxClass + 1][];
		for (int c = 0; c <= maxClass; ++c) {
			// Each class has dimensions 1 to 8 and subclass bits 0 to 3; its master book is read
			// only when the subclass bits are non-zero.
			floor.classDimensions[c] = reader.readBits(3) + 1;
			floor.subclassBits[c] = reader.readBits(2);
			if (floor.subclassBits[c] != 0) {
				floor.subclassBooks[c] = reader.readBits(8);
			}

			// There are 2^subclassBits subclass books, each stored plus one, so a stored 0 becomes
			// -1 for none.
			floor.subclassMaps[c] = new int[1 << floor.subclassBits[c]];
			for (int j = 0; j < floor.subclassMaps[c].length; ++j) {
				floor.subclassMaps[c][j] = reader.readBits(8) - 1;
			}
		}

		// Multiplier from 1 to 4.
		floor.multiplier = reader.readBits(2) + 1;
		int rangeBits = reader.readBits(4);
		// Two fixed X positions come first, 0 and 2^rangeBits, then one per partition dimension.
		// Example: two partitions of class dimension 3 with rangeBits 7 give 8 positions, the
		// first two being 0 and 128.
		int count = 2;
		for (int i = 0; i < partitions; ++i) {
			count += floor.classDimensions[floor.partitionClasses[i]];
		}

		floor.xPositions = new int[count];
		floor.xPositions[0] = 0;
		floor.xPositions[1] = 1 << rangeBits;
		int index = 2;
		for (int i = 0; i < partitions; ++i) {
			for (int j = 0; j < floor.classDimensions[floor.partitionClasses[i]]; ++j) {
				floor.xPositions[index++] = reader.readBits(rangeBits);
			}
		}

		return floor;
	}

	private static Residue readResidue(BitReader reader) {
		Residue residue = new Residue();
		residue.type = reader.readBits(16);
		residue.begin = reader.readBits(24);
		residue.end = reader.readBits(24);
		// Partition size and classification count are stored minus one.
		residue.partitionSize = reader.readBits(24) + 1;
		residue.classifications = reader.readBits(6) + 1;
		residue.classbook = reader.readBits(8);
		int[] cascade = new int[residue.classifications];
		for (int c = 0; c < cascade.length; ++c) {
			// Cascade: 3 low bits, plus 5 high bits only when a flag bit is set. Example: low 5
			// with high 2 gives 2 << 3 | 5 = 21, which selects passes 0, 2 and 4.
			int low = reader.readBits(3);
			int high = reader.readBit() != 0 ? reader.readBits(5) : 0;
			cascade[c] = high << 3 | low;
		}

		// Eight book slots per classification, indexed c * 8 + pass; a slot is -1 where the
		// cascade bit for that pass is clear.
		residue.books = new int[residue.classifications * 8];
		for (int c = 0; c < cascade.length; ++c) {
			for (int pass = 0; pass < 8; ++pass) {
				residue.books[c * 8 + pass] = (cascade[c] & 1 << pass) != 0 ? reader.readBits(8) : -1;
			}
		}

		return residue;
	}

	/** The twiddle, post-twiddle and pre-twiddle tables of the inverse MDCT of size n. */
	private static float[][] imdctTables(int n) {
		// Example: n = 256 gives twiddle and post 128 entries each (64 cos/sin pairs), and pre 64
		// entries (32 pairs).
		float[] twiddle = new float[n >> 1];
		float[] post = new float[n >> 1];
		float[] pre = new float[n >> 2];
		for (int k = 0; k < n >> 2; ++k) {
			// Twiddle pair k holds the cosine and negative sine of 4k·π/n.
			twiddle[k * 2] = (float)Math.cos((double)(k * 4) * Math.PI / (double)n);
			twiddle[k * 2 + 1] = (float)(-Math.sin((double)(k * 4) * Math.PI / (double)n));
			// Post pair k holds the cosine and sine of (2k+1)·π/(2n).
			post[k * 2] = (float)Math.cos((double)(k * 2 + 1) * Math.PI / (double)(n * 2));
			post[k * 2 + 1] = (float)Math.sin((double)(k * 2 + 1) * Math.PI / (double)(n * 2));
		}

		for (int k = 0; k < n >> 3; ++k) {
			// Pre pair k holds the cosine and negative sine of 2(2k+1)·π/n.
			pre[k * 2] = (float)Math.cos((double)((k * 2 + 1) * 2) * Math.PI / (double)n);
			pre[k * 2 + 1] = (float)(-Math.sin((double)((k * 2 + 1) * 2) * Math.PI / (double)n));
		}

		return new float[][] {twiddle, post, pre};
	}

	/** Bit reversal of 0..n/8-1 over log2(n) - 3 bits. */
	private static int[] bitReverse(int n) {
		int bits = FireEffect.log2(n - 1) - 3;
		int[] table = new int[n >> 3];
		for (int i = 0; i < table.length; ++i) {
			// Integer.reverse moves bit 0 to bit 31, so shifting right by 32 - bits leaves only
			// the low bits, reversed. Example with 3 bits: 1 becomes 4 and 3 becomes 6.
			table[i] = Integer.reverse(i) >>> 32 - bits;
		}

		return table;
	}
}
