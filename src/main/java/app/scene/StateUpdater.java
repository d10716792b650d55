package app.scene;

/** Switches the client's load stage. */
public final class StateUpdater {

	private StateUpdater() {
	}

	public static void update(int stage) {
		throw new UnsupportedOperationException("TODO client");
	}
}
