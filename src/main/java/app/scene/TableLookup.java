/*
 * Answers two script lookups: a var-bit definition by id, decoded once and kept in
 * BitTables.spriteCache, and an inventory slot's item id from WeightTable.cache. Both return a
 * default on missing data instead of failing.
 */
package app.scene;

/** Script table lookups. */
public final class TableLookup {

	private TableLookup() {
	}

	/** The config group holding var-bit definitions (a group number the code uses for nothing else). */
	public static final int VARBIT_GROUP = 14;

	/**
	 * The var-bit definition with this id (WidgetEntryList.lookupBits reads bits lastY..lastZ of var
	 * lastX), loaded and cached (BitTables.spriteCache, the class's own cache of 64) on first use:
	 * config archive (Settings.configArchive) group {@link #VARBIT_GROUP}, file = the id; a missing
	 * file gives var 0, bits 0..0. The layout (no file of the first commit shows one; the plain
	 * opcode stream of the other config decoders): an unsigned byte opcode, its payload, until 0.
	 * <pre>
	 *  1 unsigned short var (lastX), unsigned byte low bit (lastY), unsigned byte high bit (lastZ)
	 * </pre>
	 * An unknown opcode reads no payload.
	 */
	public static BitTables lookup(int key) {
		BitTables def = (BitTables) BitTables.spriteCache.get(key);
		if (def != null) {
			return def;
		}
		// A null archive or missing file still caches a default definition, so later calls for
		// that id skip the archive.
		byte[] data = Settings.configArchive == null ? null : Settings.configArchive.getFile(VARBIT_GROUP, key, null);
		def = new BitTables();
		if (data != null) {
			ByteReader in = new ByteReader(data);
			for (int opcode = in.readUnsignedByte(); opcode != 0; opcode = in.readUnsignedByte()) {
				if (opcode == 1) {
					def.lastX = in.readUnsignedShort();
					def.lastY = in.readUnsignedByte();
					def.lastZ = in.readUnsignedByte();
				}
			}
		}
		BitTables.spriteCache.put(def, key);
		return def;
	}

	/** Script ops 3301/3313: the item id in slot value of inventory key (WeightTable), or -1. */
	public static int lookup(int key, int value) {
		WeightTable inventory = (WeightTable) WeightTable.cache.get((long) key);
		// Example: slot 3 of an inventory whose keys has length 3 gives -1, as do any negative
		// slot and an inventory not in the cache.
		return inventory == null || value < 0 || value >= inventory.keys.length ? -1 : inventory.keys[value];
	}
}
