/*
 * Builds sort weights for the client's 256 charset characters from the JDK Collator, once per
 * language, in a static initializer. weight then reads the table and sends characters outside the
 * charset after all of it.
 */
package app.scene;

/** The sort weight of a character in a language. */
public final class CharOrdering {

	private CharOrdering() {
	}

	/** The weights of the client's characters in DEFAULT (index 0) and REVERSED (index 1) order. */
	private static final int[][] WEIGHTS = {weights(java.util.Locale.ENGLISH), weights(java.util.Locale.FRENCH)};

	/**
	 * The weights of the 256 characters of the client's charset (Windows-1252: ASCII, the
	 * characters of CharsetTable.extendedChars and U+00A0 to U+00FF), indexed by char (up to
	 * U+2122): each one's rank (from 1) in the language's dictionary order, as the platform's
	 * Collator sorts them one by one, ties (characters it ignores) by char code; 0 for a
	 * character outside the charset.
	 */
	private static int[] weights(java.util.Locale locale) {
		java.util.List<Character> chars = new java.util.ArrayList<>();
		for (char c = 0; c < 256; ++c) {
			// Codes 0x80 to 0x9F take their characters from CharsetTable.extendedChars; a 0 entry
			// is skipped, except for code 0 itself.
			char mapped = c >= 0x80 && c < 0xa0 ? CharsetTable.extendedChars[c - 0x80] : c;
			if (mapped != 0 || c == 0) {
				chars.add(mapped);
			}
		}
		java.text.Collator collator = java.text.Collator.getInstance(locale);
		// TERTIARY strength makes case and accents count in the order.
		collator.setStrength(java.text.Collator.TERTIARY);
		chars.sort((a, b) -> {
			int order = collator.compare(String.valueOf(a), String.valueOf(b));
			// Ties are broken by char code, so the order is total and the ranks are stable.
			return order != 0 ? order : a - b;
		});
		int[] weights = new int[0x2123];
		for (int rank = 0; rank < chars.size(); ++rank) {
			// Ranks start at 1, so a 0 in the table marks a char outside the charset.
			weights[chars.get(rank)] = rank + 1;
		}
		return weights;
	}

	/**
	 * The character's sort weight in the language: smaller sorts first. No file holds the tables:
	 * they are the platform Collator's order of the client's characters, English for DEFAULT and
	 * French for REVERSED (whose op 4107 ties compare from the end, as French accents do).
	 * Characters outside the charset sort after all of it, by char code.
	 */
	public static int weight(char c, RegionType language) {
		int[] weights = WEIGHTS[language == RegionType.REVERSED ? 1 : 0];
		int weight = c < weights.length ? weights[c] : 0;
		// U+3000 lies past the table and gets 256 + 12288 = 12544, after every charset character.
		return weight != 0 ? weight : 256 + c;
	}
}
