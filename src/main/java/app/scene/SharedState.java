/*
 * One static Object slot reachable from anywhere; nothing here sets it.
 */
package app.scene;

/** A shared value, cleared on reset. */
public final class SharedState {

	public static Object value;

	private SharedState() {
	}
}
