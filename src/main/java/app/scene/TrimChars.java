/*
 * Classifies four separator characters: space, no-break space (U+00A0), underscore and hyphen.
 */
package app.scene;

/** The characters trimmed from both ends of a name: those CharFoldingNode.foldToAscii turns into '_'. */
public final class TrimChars {

	private TrimChars() {
	}

	public static boolean isTrimmable(char c) {
		return c == ' ' || c == '\u00a0' || c == '_' || c == '-';
	}
}
