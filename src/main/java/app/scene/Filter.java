/*
 * computeOrder builds one polynomial from the per-pair parameters interpolated at a position. It
 * writes the result into the static coefficients and gain, which every Filter instance shares. The
 * results of one call therefore last only until the next call, and gain is overwritten even when
 * the call is for the other half.
 */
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

	/**
	 * Fills coefficients[half] (and gain) for position 0..1; returns the half's coefficient count.
	 * Each pair is a second-order section 1 - 2r cos(w) z^-1 + r^2 z^-2 whose frequency w comes
	 * from coefficientsA in Hz at 22050 Hz and whose radius r from coefficientsB in 1/65536; the
	 * sections are multiplied into one polynomial. gain, from limits in 1/65536, scales the
	 * feed-forward half, whose leading term is the gain itself.
	 */
	public int computeOrder(int half, float position) {
		// Example: limits of 0 and 65536 at position 0.5 give a limit of 32768, which is a gain of
		// 0.5.
		float limit = (float)this.limits[0] + (float)(this.limits[1] - this.limits[0]) * position;
		double gainValue = (double)limit / 65536.0D;
		// gain is set before the order check, so a half with no pairs still updates it.
		gain = (int)(gainValue * 65536.0D);
		int order = this.orders[half];
		if (order == 0) {
			return 0;
		}

		// polynomial[0] is the constant 1; each section adds two terms.
		double[] polynomial = new double[order * 2 + 1];
		polynomial[0] = 1.0D;
		int degree = 0;

		for (int pair = 0; pair < order; ++pair) {
			float frequency = (float)this.coefficientsA[half][0][pair] + (float)(this.coefficientsA[half][1][pair] - this.coefficientsA[half][0][pair]) * position;
			float radius = ((float)this.coefficientsB[half][0][pair] + (float)(this.coefficientsB[half][1][pair] - this.coefficientsB[half][0][pair]) * position) / 65536.0F;
			// Example: a frequency of 5512.5 Hz is a quarter of 22050, so cos(pi/2) is 0, b1 is 0
			// and only r^2 remains.
			double b1 = -2.0D * (double)radius * Math.cos(2.0D * Math.PI * (double)frequency / 22050.0D);
			double b2 = (double)radius * (double)radius;

			// Multiplying by 1 + b1 z^-1 + b2 z^-2 in place, from the highest term down, reads
			// each old term before it is overwritten.
			for (int i = degree + 2; i >= 1; --i) {
				double term = polynomial[i] + b1 * polynomial[i - 1];
				if (i >= 2) {
					term += b2 * polynomial[i - 2];
				}

				polynomial[i] = term;
			}

			degree += 2;
		}

		// Only the feed-forward half is scaled. The constant 1 is not stored, so
		// coefficients[half][i] holds the z^-(i+1) term.
		double scale = half == 0 ? gainValue : 1.0D;
		for (int i = 0; i < degree; ++i) {
			coefficients[half][i] = (int)(polynomial[i + 1] * scale * 65536.0D);
		}

		return degree;
	}
}
