/*
 * Holds only a static string, null until assigned; the class cannot be instantiated.
 */
package game;

/** Launch setting: the world-list URL (launch config key 17). */
public final class TileFlag {

	public static String tag;

	private TileFlag() {
	}
}
