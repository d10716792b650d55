/*
 * Strips marks from Latin letters by table lookup. A static block fills the table once, from the
 * JDK Normalizer's NFD form plus a few fixed overrides. fold then costs one array read.
 */
package app.scene;

/** Folds a character to the form used for language-aware text comparison. */
public final class CharFolding {

	private CharFolding() {
	}

	/** The folded forms of the Latin letters U+0000 to U+024F, worked out once. */
	private static final char[] FOLDED = new char[0x250];

	static {
		// 0x250 covers U+0000 to U+024F, 592 chars.
		for (char c = 0; c < FOLDED.length; ++c) {
			// A letter with marks folds to its base letter: the first char of its canonical
			// decomposition (e-acute to e, C-cedilla to C); a letter that has none stays.
			String decomposed = java.text.Normalizer.normalize(String.valueOf(c), java.text.Normalizer.Form.NFD);
			// U+00E9 decomposes to "e" plus a combining mark, so it folds to 'e'. If the
			// decomposition does not begin with a letter, the char keeps itself.
			FOLDED[c] = Character.isLetter(decomposed.charAt(0)) ? decomposed.charAt(0) : c;
		}
		// Letters with no decomposition that read as a base letter: the ligatures and sharp s fold
		// to their first letter (op 4107 supplies the second), the slashed o to o.
		FOLDED['\u00c6'] = 'A';
		FOLDED['\u00e6'] = 'a';
		FOLDED['\u0152'] = 'O';
		FOLDED['\u0153'] = 'o';
		FOLDED['\u00df'] = 's';
		FOLDED['\u00d8'] = 'O';
		FOLDED['\u00f8'] = 'o';
	}

	/**
	 * The character with its accent or other mark dropped, case kept; characters outside the Latin
	 * letters stay as they are. No file holds folding tables: both of the client's languages fold
	 * alike (REVERSED differs in op 4107's tie order, from the end, and in CharOrdering's weights).
	 */
	public static char fold(char c, RegionType language) {
		// Chars from U+0250 upward are returned unchanged.
		return c < FOLDED.length ? FOLDED[c] : c;
	}
}
