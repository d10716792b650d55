/*
 * String concatenation turns a null part into "null".
 */
package text;

/** String joining for the script concatenation op. */
public final class TextConcat {

	private TextConcat() {
	}

	public static String join(String first, String second) {
		return first + second;
	}
}
