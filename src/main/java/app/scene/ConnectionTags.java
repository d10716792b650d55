/*
 * One static string, empty rather than null until something assigns it.
 */
package app.scene;

/** Connection identifier sent to the server. */
public final class ConnectionTags {

	public static String id = "";

	private ConnectionTags() {
	}
}
