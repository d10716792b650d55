/*
 * Turns gridded pseudo-random values into continuous noise: noise finds the grid cell, blends
 * along x on its south and north rows, then blends those two results along y.
 */
package app.scene;

/** Smooth value noise used for generated terrain heights. */
public final class NoiseUtil {

	private NoiseUtil() {
	}

	/**
	 * Value noise in 0..255: at every scale-th point of a grid the smoothed pseudo-random value
	 * FadeOutTask.computeGradient gives (ActorState.hashSeed's values around the point, weighted
	 * 1/4 centre, 1/8 sides, 1/16 corners), blended smoothly (cosine weights) between the four
	 * grid points around (x, y).
	 */
	public static int noise(int x, int y, int scale) {
		// floorDiv rounds toward negative infinity, so fractions stay in 0..scale-1 for negative
		// coordinates too: x -1 with scale 4 gives cell -1, fraction 3. A scale of 0 throws
		// ArithmeticException.
		int cellX = Math.floorDiv(x, scale);
		int cellY = Math.floorDiv(y, scale);
		int fracX = x - cellX * scale;
		int fracY = y - cellY * scale;
		int south = blend(FadeOutTask.computeGradient(cellX, cellY), FadeOutTask.computeGradient(cellX + 1, cellY), fracX, scale);
		int north = blend(FadeOutTask.computeGradient(cellX, cellY + 1), FadeOutTask.computeGradient(cellX + 1, cellY + 1), fracX, scale);
		return blend(south, north, fracY, scale);
	}

	/** a to b with cosine weights: 0 at fraction 0, 1 at fraction scale. */
	private static int blend(int a, int b, int fraction, int scale) {
		// The weight rises from 0 to 1 with zero slope at both ends, so neighbouring cells join
		// without a crease. The int cast truncates toward zero.
		double weight = (1.0 - Math.cos(Math.PI * fraction / scale)) / 2.0;
		return (int) (a + (b - a) * weight);
	}
}
