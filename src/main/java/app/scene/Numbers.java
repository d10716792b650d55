package app.scene;

/** Formats the count shown after an item's name. */
public final class Numbers {

	private Numbers() {
	}

	public static String formatCount(int count) {
		throw new UnsupportedOperationException("TODO ui");
	}
}
