package app.scene;

/**
 * A mono Vorbis sample: its audio packets and output fields, plus (static) the shared Vorbis
 * setup that every sample is coded with: block sizes, modes, mappings, floors, residues,
 * codebooks and the IMDCT tables for both block sizes. TrackDecoder.decodeAudio decodes the
 * packets into 8-bit PCM, keeping its progress here.
 */
@Obfuscation.MemberAlias("cv")
public final class VorbisStream {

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

	public static float[] longTwiddle;

	public static float[] shortTwiddle;

	public static float[] longPostTwiddle;

	public static float[] shortPostTwiddle;

	public static float[] longPreTwiddle;

	public static float[] shortPreTwiddle;

	public static int[] longBitRev;

	public static int[] shortBitRev;

	public int sampleRate;

	/** Length of the decoded sound in samples. */
	public int outputSize;

	public int loopStart;

	public int loopEnd;

	public boolean pingPong;

	public byte[][] packets;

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
}
