package app.scene;

/** Checks an id before it is loaded; 0 means it may be loaded. */
public final class IdValidator {

	private IdValidator() {
	}

	public static int check(int id) {
		// No file shows the check: its one caller (ExtraFlags.lookupCached, the skeleton of a
		// skeletal animation) loads nothing for a non-zero result. The stand-in's data has no
		// skeletal animation, so no run reaches it.
		throw new UnsupportedOperationException("TODO client");
	}
}
