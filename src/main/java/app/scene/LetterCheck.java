/*
 * Pairs a plain plane field with a static letter-or-digit test that accepts ASCII only, so
 * accented or non-Latin characters give false.
 */
package app.scene;

/**
 * GameLoop's statistics collector (its plane is read by ItemSorter.getCurrentPlane), and the
 * character check used by name and text input filters.
 */
public final class LetterCheck {

	public int plane;

	public LetterCheck() {
	}

	/** True for the ASCII letters and digits. */
	public static boolean isLetterOrDigit(char c) {
		return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9';
	}
}
