/*
 * Maps a step count to progress along one of 28 curves. ease works out the linear fraction and
 * picks a family and variant from the type. It then builds the ease-out and ease-in-out variants
 * from each family's single easeIn curve.
 */
package app.scene;

/** The easing curves of Interpolable (types 0 to 27). */
public final class Easing {

	/**
	 * The eased value at step of maxSteps for the given ease type: the curve at t = step /
	 * maxSteps, 0 at the start and 1 at the end (back and elastic pass beyond them on the way).
	 * No file fixes the order of the types; it is: 0 linear, then three a family, each family's
	 * ease-in, ease-out and ease-in-out: 1-3 sine, 4-6 quadratic, 7-9 cubic, 10-12 quartic,
	 * 13-15 quintic, 16-18 exponential, 19-21 circular, 22-24 back, 25-27 elastic. The ease-out
	 * is the ease-in mirrored (1 - in(1 - t)); the ease-in-out is the ease-in over the first half
	 * and the ease-out over the second. A run of no steps (maxSteps 0 or less) is at its end.
	 */
	public static double ease(int step, int maxSteps, int type) {
		double t = maxSteps <= 0 ? 1.0D : (double) step / (double) maxSteps;
		if (type == 0) {
			return t;
		}
		// Example: type 14 gives family 4, the quintic curve, and variant 13 % 3 = 1, the
		// ease-out.
		int family = (type - 1) / 3;
		switch ((type - 1) % 3) {
			case 0:
				return easeIn(family, t);
			case 1:
				return 1.0D - easeIn(family, 1.0D - t);
			default:
				// At t 0.25 the first half gives easeIn(0.5) / 2, and at t 0.75 the second half
				// gives 1 - easeIn(0.5) / 2, so the two halves meet at 0.5.
				return t < 0.5D ? easeIn(family, 2.0D * t) / 2.0D : 1.0D - easeIn(family, 2.0D - 2.0D * t) / 2.0D;
		}
	}

	/** The ease-in curve of a family (0 sine ... 8 elastic) at t from 0 to 1. */
	private static double easeIn(int family, double t) {
		// Any family above 7, including types past 27, falls through to the elastic curve.
		switch (family) {
			case 0:
				return 1.0D - Math.cos(t * Math.PI / 2.0D);
			case 1:
			case 2:
			case 3:
			case 4:
				// Families 1 to 4 are the powers 2 to 5, from quadratic t^2 up to quintic t^5.
				return Math.pow(t, family + 1);
			case 5:
				// t 0 is special-cased because 2^-10 is not exactly 0, and the curve must start at
				// 0.
				return t == 0.0D ? 0.0D : Math.pow(2.0D, 10.0D * t - 10.0D);
			case 6:
				return 1.0D - Math.sqrt(1.0D - t * t);
			case 7:
				// overshoots below 0 before it sets off (the usual constant 1.70158)
				return 2.70158D * t * t * t - 1.70158D * t * t;
			default:
				// a decaying swing of period 0.3 that ends at 1
				if (t == 0.0D || t == 1.0D) {
					return t;
				}
				return -Math.pow(2.0D, 10.0D * t - 10.0D) * Math.sin((10.0D * t - 10.75D) * (2.0D * Math.PI / 3.0D));
		}
	}
}
