package app.scene;

/** Script table lookups. */
public final class TableLookup {

	private TableLookup() {
	}

	public static BitTables lookup(int key) {
		throw new UnsupportedOperationException("TODO ui");
	}

	public static int lookup(int key, int value) {
		throw new UnsupportedOperationException("TODO ui");
	}
}
