/*
 * Static-only holder for two shared shell settings; cannot be instantiated.
 */
package app.scene;

/** Statics of the game shell: the read timeout and the loop that reports errors. */
public final class GameShell {

	public static int readTimeout;

	public static GameLoop errorHandler;

	private GameShell() {
	}
}
