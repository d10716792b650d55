package app.scene;

/** Smooth value noise used for generated terrain heights. */
public final class NoiseUtil {

	private NoiseUtil() {
	}

	public static int noise(int x, int y, int scale) {
		throw new UnsupportedOperationException("TODO scene");
	}
}
