/*
 * Holds one static object slot; the class cannot be instantiated.
 */
package app.scene;

/** A shared resource, cleared on reset. */
public final class ResourceHolder {

	public static Object resource;

	private ResourceHolder() {
	}
}
