/*
 * Tests, without parsing, whether a string is a base-36 integer with an optional leading sign; its
 * value may be of any size.
 */
package app.scene;

/** Checks whether text is a number. */
public final class NumberCheck {

	private NumberCheck() {
	}

	/** True when text is an optional sign followed by one or more digits of radix 36 (0-9, a-z, A-Z). */
	public static boolean isValidRadix36(String text) {
		// A null text throws NullPointerException here.
		int length = text.length();
		// A lone sign makes start equal length, so both "+" and "" return false. "-z9" is checked
		// from index 1.
		int start = length > 0 && (text.charAt(0) == '-' || text.charAt(0) == '+') ? 1 : 0;
		if (start >= length) {
			return false;
		}

		for (int i = start; i < length; ++i) {
			if (Character.digit(text.charAt(i), 36) == -1) {
				return false;
			}
		}

		return true;
	}
}
