/*
 * The builder keeps its earlier content, so a non-empty builder puts that text before first.
 */
package text;

/** String joining helper: appends the parts to the builder and returns the result. */
public final class Strings {

	private Strings() {
	}

	public static String concat(StringBuilder builder, String first, String second) {
		return builder.append(first).append(second).toString();
	}
}
