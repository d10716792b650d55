package app.scene;

/**
 * The IIR filter of a sound effect oscillator. Each of its two halves (0 feed-forward, 1
 * feedback) has an order (pole or zero pairs, up to 15) and, per pair, a start ([0]) and end ([1])
 * value of coefficientsA and coefficientsB; limits are the start and end gains. computeOrder
 * interpolates them at a position 0..1 into the shared 16.16 tables coefficients and gain.
 */
@Obfuscation.MemberAlias("ci")
public final class Filter {

	/** Current 16.16 coefficients of each half, as set by computeOrder. */
	public static int[][] coefficients = new int[2][30];

	/** Current 16.16 gain of the input sample, as set by computeOrder. */
	public static int gain;

	public int[] orders = new int[2];

	public int[] limits = new int[2];

	public int[][][] coefficientsA = new int[2][2][15];

	public int[][][] coefficientsB = new int[2][2][15];

	public Filter() {
	}

	/** Fills coefficients[half] (and gain) for position 0..1; returns the half's coefficient count. */
	public int computeOrder(int half, float position) {
		throw new UnsupportedOperationException("TODO audio");
	}
}
