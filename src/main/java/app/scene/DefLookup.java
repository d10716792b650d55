package app.scene;

/** Looks up item definitions by id. */
public final class DefLookup {

	/** The item definition with this id, loaded and cached on first use. */
	public static ItemDef getItemDef(int id) {
		throw new UnsupportedOperationException("TODO cache");
	}
}
