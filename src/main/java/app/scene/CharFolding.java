package app.scene;

/** Folds a character to the form used for language-aware text comparison. */
public final class CharFolding {

	private CharFolding() {
	}

	public static char fold(char c, RegionType language) {
		// No file shows the per-language folding tables.
		throw new UnsupportedOperationException("TODO ui");
	}
}
