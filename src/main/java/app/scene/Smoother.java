/*
 * Computes one linear step toward a target using integer arithmetic.
 */
package app.scene;

/** Integer easing: base plus delta scaled by rate / scale. */
public final class Smoother {

	private Smoother() {
	}

	/**
	 * Returns base + delta * rate / scale, in int arithmetic as the callers write it inline (for
	 * example ChannelControl's falling branch). With rate 300 and scale 1000 it moves 30% of delta.
	 */
	public static int smooth(int delta, int rate, int scale, int base) {
		// Division truncates toward zero: delta -7, rate 300 and scale 1000 give -2100 / 1000 =
		// -2. A scale of 0 throws ArithmeticException.
		return delta * rate / scale + base;
	}
}
