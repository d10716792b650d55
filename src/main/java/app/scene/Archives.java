/*
 * Keeps one static Archive reference that callers set and read directly.
 */
package app.scene;

/** Holds the interface definitions archive. */
public final class Archives {

	public static Archive interfaces;

	private Archives() {
	}
}
