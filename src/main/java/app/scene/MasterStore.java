/*
 * Keeps one shared Chunk in a static field, null until something assigns it.
 */
package app.scene;

/** The disk store of the reference tables (store 255). */
public final class MasterStore {

	public static Chunk store;

	private MasterStore() {
	}
}
