/*
 * A single entry point that forwards a session release to Sessions.close, passing the unload flag
 * through unchanged.
 */
package app.scene;

/** Releases cached interface sessions (SessionState) when the world is reset. */
public final class SessionManager {

	private SessionManager() {
	}

	/** Closes the session's interface; unload also unloads its group. */
	public static void release(SessionState session, boolean unload) {
		Sessions.close(session, unload);
	}
}
