/*
 * Holds the one shared state value that a reset client starts from.
 */
package app.scene;

/** Client state values. */
public final class ClientStatus {

	/** The state a reset client starts in. */
	public static int initial;

	private ClientStatus() {
	}
}
