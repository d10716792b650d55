package app.scene;

/** The sort weight of a character in a language. */
public final class CharOrdering {

	private CharOrdering() {
	}

	public static int weight(char c, RegionType language) {
		// No file shows the per-language weight tables.
		throw new UnsupportedOperationException("TODO ui");
	}
}
