package app.scene;

/** Smooth value noise used for generated terrain heights. */
public final class NoiseUtil {

	private NoiseUtil() {
	}

	/**
	 * Value noise in 0..255: a pseudo-random value at every scale-th point of a grid, blended
	 * smoothly (cosine weights) between the four grid points around (x, y).
	 */
	public static int noise(int x, int y, int scale) {
		int cellX = Math.floorDiv(x, scale);
		int cellY = Math.floorDiv(y, scale);
		int fracX = x - cellX * scale;
		int fracY = y - cellY * scale;
		int south = blend(lattice(cellX, cellY), lattice(cellX + 1, cellY), fracX, scale);
		int north = blend(lattice(cellX, cellY + 1), lattice(cellX + 1, cellY + 1), fracX, scale);
		return blend(south, north, fracY, scale);
	}

	/** A pseudo-random value in 0..255 for a grid point. */
	private static int lattice(int x, int y) {
		int n = x + y * 57;
		n ^= n << 13;
		return (n * (n * n * 15731 + 789221) + 1376312589 & 0x7fffffff) >> 19 & 255;
	}

	/** a to b with cosine weights: 0 at fraction 0, 1 at fraction scale. */
	private static int blend(int a, int b, int fraction, int scale) {
		double weight = (1.0 - Math.cos(Math.PI * fraction / scale)) / 2.0;
		return (int) (a + (b - a) * weight);
	}
}
