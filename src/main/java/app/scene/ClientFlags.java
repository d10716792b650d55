/*
 * Holds a single global switch that starts false.
 */
package app.scene;

/** A client-wide switch read when render work is queued. */
public final class ClientFlags {

	public static boolean enabled;
}
