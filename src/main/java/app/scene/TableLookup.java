package app.scene;

/** Script table lookups. */
public final class TableLookup {

	private TableLookup() {
	}

	public static BitTables lookup(int key) {
		// No file names the archive group or record format of these (varbit) definitions.
		throw new UnsupportedOperationException("TODO ui");
	}

	/** Script ops 3301/3313: the item id in slot value of inventory key (WeightTable), or -1. */
	public static int lookup(int key, int value) {
		WeightTable inventory = (WeightTable) WeightTable.cache.get((long) key);
		return inventory == null || value < 0 || value >= inventory.keys.length ? -1 : inventory.keys[value];
	}
}
