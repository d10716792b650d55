/*
 * Holds a static description string, empty until some code assigns it.
 */
package app.scene;

/** Platform description sent to the server. */
public final class Platform {

	public static String info = "";

	private Platform() {
	}
}
