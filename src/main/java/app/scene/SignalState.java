/*
 * Static state that a waiter and a signaller share: the monitor they synchronize on and two fields
 * they set around the wait.
 */
package app.scene;

/** The monitor and flags of the wait in Grid.awaitSignal. */
public final class SignalState {

	public static final Object lock = new Object();

	/** Non-zero while a signal may still come; set to 1 by a waiter. */
	public static int state;

	/** Set by a waiter before it waits on lock. */
	public static boolean requested;
}
