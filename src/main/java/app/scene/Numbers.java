/*
 * Turns an item count into plain decimal text, with a minus sign for negatives.
 */
package app.scene;

/** Formats the count shown after an item's name. */
public final class Numbers {

	private Numbers() {
	}

	public static String formatCount(int count) {
		// Its one caller shows the count after "x" and parses nothing: the plain decimal.
		return Integer.toString(count);
	}
}
