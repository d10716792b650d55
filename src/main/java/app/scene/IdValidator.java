package app.scene;

/** Checks an id before it is loaded; 0 means it may be loaded. */
public final class IdValidator {

	private IdValidator() {
	}

	public static int check(int id) {
		throw new UnsupportedOperationException("TODO client");
	}
}
