package app.scene;

/** Script access to cached int arrays. */
public final class IntArrayCache {

	private IntArrayCache() {
	}

	public static int getArrayValue(int key, int index) {
		throw new UnsupportedOperationException("TODO ui");
	}
}
