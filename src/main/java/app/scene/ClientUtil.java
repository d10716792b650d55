package app.scene;

/** Client helpers. */
public final class ClientUtil {

	private ClientUtil() {
	}

	/** The name in the form used for name keys. */
	public static String sanitize(String name) {
		throw new UnsupportedOperationException("TODO ui");
	}

	/** Marks a client view for refresh. */
	public static void refresh(int id) {
		throw new UnsupportedOperationException("TODO client");
	}
}
