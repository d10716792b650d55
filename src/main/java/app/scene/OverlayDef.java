/*
 * Stores a floor colour record as plain fields, kept in a shared RecentCache of 64, next to two
 * unrelated static helpers. imageTag builds inline icon markup. solveRoots copies the coefficients
 * to doubles and asks rootsIn for every root in [0, 1]. rootsIn recurses on the derivative to find
 * the turning points and bisects each monotone piece. solveRoots then drops an exact end point the
 * caller excluded.
 */
package app.scene;

/**
 * A floor colour definition (an underlay): its RGB colour from the cache and the hue,
 * saturation, lightness and chroma that ColorSettings.loadColor derives from it for blending
 * neighbouring tiles. Also the home of two statics: the image tag of chat icons and the root
 * solver of the camera curves.
 */
public class OverlayDef extends LinkNode {

	public static RecentCache cache = new RecentCache(64);

	/** The archive the definitions are read from (group 1, file = id). */
	public static Archive index;

	public int rgb;

	/** Hue scaled by chroma, summed over neighbours and divided by the summed chroma. */
	public int hue;

	public int saturation;

	public int lightness;

	public int chroma;

	public OverlayDef() {
	}

	/** The text tag that shows icon n inline: "<img=" n ">". */
	public static String imageTag(int n) {
		return "<img=" + n + ">";
	}

	/**
	 * Finds the real roots in [0, 1] of the polynomial c[0] + c[1] t + ... + c[degree] t^degree
	 * and writes them, in rising order, to roots; returns how many there are. The ends 0 and 1
	 * count only when includeZero and includeOne say so.
	 */
	public static int solveRoots(float[] coefficients, int degree, boolean includeZero, boolean includeOne, float[] roots) {
		// Work is done in double; values are narrowed to float only when stored into roots.
		double[] c = new double[degree + 1];
		for (int i = 0; i <= degree; ++i) {
			c[i] = coefficients[i];
		}

		// A polynomial of this degree has at most degree roots, so degree + 2 slots always
		// suffice.
		double[] found = new double[degree + 2];
		int count = rootsIn(c, degree, 0.0D, 1.0D, found);
		int kept = 0;
		for (int i = 0; i < count; ++i) {
			double t = found[i];
			// The comparisons are exact: only a root of exactly 0.0 or 1.0 is dropped, so a
			// bisected root just inside an excluded end is kept.
			if (t == 0.0D && !includeZero || t == 1.0D && !includeOne) {
				continue;
			}

			roots[kept++] = (float) t;
		}

		return kept;
	}

	private static double evaluate(double[] c, int degree, double t) {
		double value = 0.0D;
		for (int i = degree; i >= 0; --i) {
			value = value * t + c[i];
		}

		return value;
	}

	/**
	 * Roots of the polynomial in [low, high], in rising order: the roots of its derivative cut
	 * the range into pieces on which it is monotone, and each piece whose ends differ in sign is
	 * halved until the root is found.
	 */
	private static int rootsIn(double[] c, int degree, double low, double high, double[] out) {
		// Zero top coefficients are dropped so the degree is the true one; {1, 2, 0} is treated as
		// degree 1.
		while (degree > 0 && c[degree] == 0.0D) {
			--degree;
		}

		// A constant has no isolated roots, so even the zero polynomial returns 0 here.
		if (degree == 0) {
			return 0;
		}

		double[] derivative = new double[degree];
		for (int i = 1; i <= degree; ++i) {
			derivative[i - 1] = c[i] * i;
		}

		double[] cuts = new double[degree + 2];
		int cutCount = 0;
		cuts[cutCount++] = low;
		double[] critical = new double[degree + 1];
		// Recursing on the derivative yields the turning points in rising order. The recursion
		// ends at the derivative of a linear polynomial, which has degree 0 and returns none.
		int criticalCount = rootsIn(derivative, degree - 1, low, high, critical);
		for (int i = 0; i < criticalCount; ++i) {
			// Turning points at the ends are skipped because low and high are already cuts.
			// Example: {-0.25, 0, 1}, which is t^2 - 0.25, turns at 0, so the only piece is [0,
			// 1]. There f(0) = -0.25 and f(1) = 0.75, so bisection converges to 0.5.
			if (critical[i] > low && critical[i] < high) {
				cuts[cutCount++] = critical[i];
			}
		}

		cuts[cutCount++] = high;
		int count = 0;
		for (int i = 0; i + 1 < cutCount; ++i) {
			double a = cuts[i];
			double b = cuts[i + 1];
			double fa = evaluate(c, degree, a);
			double fb = evaluate(c, degree, b);
			double root;
			if (fa == 0.0D) {
				root = a;
			} else if (fb == 0.0D) {
				root = b;
			} else if (fa < 0.0D != fb < 0.0D) {
				// Sixty halvings narrow a piece of width at most 1 to about 1e-18.
				for (int step = 0; step < 60; ++step) {
					double middle = (a + b) / 2.0D;
					double fm = evaluate(c, degree, middle);
					if (fm == 0.0D) {
						// An exact zero at the midpoint collapses the piece onto it.
						a = b = middle;
						break;
					}

					// The end whose sign matches the midpoint's moves, so the sign change always
					// stays inside [a, b].
					if (fa < 0.0D == fm < 0.0D) {
						a = middle;
						fa = fm;
					} else {
						b = middle;
					}
				}

				root = (a + b) / 2.0D;
			} else {
				// Both ends having the same sign on a monotone piece means there is no root in it.
				continue;
			}

			// A root that falls on a cut is found by both neighbouring pieces. Roots come out in
			// rising order, so comparing with the last one drops the repeat.
			if (count == 0 || out[count - 1] != root) {
				out[count++] = root;
			}
		}

		return count;
	}
}
