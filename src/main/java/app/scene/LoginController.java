package app.scene;

/**
 * The vertical alignment of a map element's label (read by id from its definition), with the
 * statics kept here: the NPC definition lookup and the login busy switch.
 */
public enum LoginController implements Prioritized {

	VerticalAlignment_centered(0),
	VerticalAlignment_top(1),
	VerticalAlignment_bottom(2);

	public final int id;

	LoginController(int id) {
		this.id = id;
	}

	@Override
	public int getId() {
		return this.id;
	}

	/** The NPC definition with the given id, loaded and cached on first use. */
	public static NpcDefinition lookup(int id) {
		throw new UnsupportedOperationException("TODO cache");
	}

	public static void setBusy(boolean busy) {
		Client.busy = busy;
	}
}
