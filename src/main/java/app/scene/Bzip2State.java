/*
 * Holds the mutable state of one decode at a time; Bytes.decompress sets the input and output
 * fields under a lock on the shared instance before each call to Bzip2Decoder.decode.
 */
package app.scene;

/**
 * The state of one bzip2 decompression (Bzip2Decoder): the compressed input and its bit reader,
 * the Huffman and move-to-front tables of the current block, and the output position. The sizes
 * are the bzip2 format limits (6 coding groups, 258 symbols, 18002 selectors).
 */
@Obfuscation.MemberAlias("uq")
public final class Bzip2State {

	/** The block's inverse-BWT table, shared by every decompression (100000 entries a 100k block). */
	public static int[] blockTable;

	public byte[] input;

	/**
	 * Next byte to read from input; Bytes.decompress starts it at 9, after the container header.
	 */
	public int inPos;

	/**
	 * Input bits fetched but not yet used; bitCount says how many of them are valid.
	 */
	public int bitBuffer;

	public int bitCount;

	public byte[] outCopy;

	public int outPos;

	/**
	 * Output bytes still to produce; it starts at the plain length.
	 */
	public int outRemain;

	public int outLen;

	public byte outCh;

	public int origPtr;

	public int nblock;

	public int nInUse;

	public boolean[] inUse16 = new boolean[16];

	public boolean[] inUse = new boolean[256];

	public byte[] seqToUnseq = new byte[256];

	public byte[] selectorMtf = new byte[18002];

	public byte[] selectors = new byte[18002];

	/**
	 * One row of code lengths, decode limits, bases and permutations for each of the 6 coding
	 * groups.
	 */
	public byte[][] lengths = new byte[6][258];

	public int[][] limits = new int[6][258];

	public int[][] bases = new int[6][258];

	public int[][] perms = new int[6][258];

	public byte[] minLens = new byte[6];

	public int[] unzftab = new int[256];

	/**
	 * Move-to-front storage: 4096 bytes, 16 blocks of 256, located through mtfBase.
	 */
	public byte[] mtfa = new byte[4096];

	public int[] mtfBase = new int[16];

	public int[] cftab = new int[257];

	public Bzip2State() {
	}
}
