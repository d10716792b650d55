/*
 * Wraps FlagTable.setState so that entering stage 0 first rewinds CacheLoading.step; other stages
 * pass straight through.
 */
package app.scene;

/** Switches the client's load stage. */
public final class StateUpdater {

	private StateUpdater() {
	}

	/**
	 * Sets the stage; stage 0 starts the loading again from its first step, since the archives
	 * must be opened again on the new cache connection (ClientState3.resetState).
	 */
	public static void update(int stage) {
		if (stage == 0) {
			CacheLoading.step = 0;
		}
		FlagTable.setState(stage);
	}
}
