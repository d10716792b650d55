/*
 * Each constant carries the numeric id that getId exposes through Prioritized. The static lookup
 * decodes NPC definitions from the config archive into NpcDefinition objects and keeps them in
 * npcCache. Later calls for a cached id return that same object without decoding again. setBusy
 * only forwards a flag to Client.
 */
package app.scene;

/**
 * The vertical alignment of a map element's label (read by id from its definition), with the
 * statics kept here: the NPC definition lookup and the login busy switch.
 */
public enum LoginController implements Prioritized {

	/**
	 * The ids 0, 1 and 2 follow declaration order, so here id always equals ordinal().
	 */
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

	/** The config group holding NPC definitions (a group number the code uses for nothing else). */
	public static final int NPC_GROUP = 9;

	/** The NPC definitions decoded so far, by id. */
	static final RecentCache npcCache = new RecentCache(64);

	/**
	 * The NPC definition with the given id, loaded and cached on first use: config archive
	 * (Settings.configArchive) group {@link #NPC_GROUP}, file = the id; a missing file gives the
	 * defaults. The layout (no file of the first commit shows one; the plain opcode stream of
	 * ObjectLoader and DefLookup): an unsigned byte opcode, its payload, until opcode 0.
	 * <pre>
	 *  1 string name          2 unsigned byte size
	 *  3 index (0..4), string: actions[index]
	 *  4 unsigned short combatLevel
	 *  5 bool visible   6 bool interactive   7 bool showOnMinimap   8 bool smoothWalk
	 *  9 count, count x (short sprite group, short frame): head icons (indices / flags)
	 * 10 short transformVarbit, short transformVarp, count, count x short variant id: transforms
	 * 11 count, count x unsigned short model id: models (the body)
	 * 12 count, count x unsigned short model id: headModels (the chat head)
	 * 13 count, count x (short from, short to): face colours (recolorFrom / recolorTo)
	 * 249 the params table, as game.Operation.readOps reads it: entries
	 * </pre>
	 * "short" is signed 16-bit (-1 for none), "bool" one byte (0 false), "index" and "count" an
	 * unsigned byte; an unknown opcode reads no payload.
	 */
	public static NpcDefinition lookup(int id) {
		// The id, widened to long, is the cache key. On a hit the shared object comes back and
		// nothing is read.
		NpcDefinition def = (NpcDefinition) npcCache.get((long) id);
		if (def != null) {
			return def;
		}
		// With no archive or no file, data is null and the loop is skipped. The id still gets a
		// default definition, which is cached as well.
		byte[] data = Settings.configArchive == null ? null : Settings.configArchive.getFile(NPC_GROUP, id, null);
		def = new NpcDefinition();
		def.id = id;
		if (data != null) {
			ByteReader in = new ByteReader(data);
			// Reads an opcode, then its payload, until opcode 0. A repeated opcode overwrites the
			// field, so the last value wins.
			for (int opcode = in.readUnsignedByte(); opcode != 0; opcode = in.readUnsignedByte()) {
				if (opcode == 1) {
					def.name = in.readString();
				} else if (opcode == 2) {
					def.size = in.readUnsignedByte();
				} else if (opcode == 3) {
					// The index byte is read before the string and picks which actions slot the
					// string fills.
					def.actions[in.readUnsignedByte()] = in.readString();
				} else if (opcode == 4) {
					def.combatLevel = in.readUnsignedShort();
				} else if (opcode >= 5 && opcode <= 8) {
					// Any non-zero byte counts as true; for example, 2 gives true.
					boolean value = in.readUnsignedByte() != 0;
					if (opcode == 5) {
						def.visible = value;
					} else if (opcode == 6) {
						def.interactive = value;
					} else if (opcode == 7) {
						def.showOnMinimap = value;
					} else {
						def.smoothWalk = value;
					}
				} else if (opcode == 9) {
					int count = in.readUnsignedByte();
					def.indices = new int[count];
					def.flags = new short[count];
					for (int i = 0; i < count; i++) {
						// indices keep the signed value while flags narrow it to short. Both
						// arrays have length count and are filled in pairs.
						def.indices[i] = in.readShort();
						def.flags[i] = (short) in.readShort();
					}
				} else if (opcode == 10) {
					def.transformVarbit = in.readShort();
					def.transformVarp = in.readShort();
					// The count byte comes after the varbit and varp shorts, so the stream order
					// is varbit, varp, count, ids.
					def.transforms = new int[in.readUnsignedByte()];
					for (int i = 0; i < def.transforms.length; i++) {
						def.transforms[i] = in.readShort();
					}
				} else if (opcode == 11 || opcode == 12) {
					// Opcodes 11 and 12 share this reader and differ only in which field receives
					// the array.
					int[] ids = new int[in.readUnsignedByte()];
					for (int i = 0; i < ids.length; i++) {
						ids[i] = in.readUnsignedShort();
					}
					if (opcode == 11) {
						def.models = ids;
					} else {
						def.headModels = ids;
					}
				} else if (opcode == 13) {
					int count = in.readUnsignedByte();
					def.recolorFrom = new short[count];
					def.recolorTo = new short[count];
					for (int i = 0; i < count; i++) {
						// Each pair is read as a from value followed by its to value, so the two
						// arrays stay aligned by index.
						def.recolorFrom[i] = (short) in.readShort();
						def.recolorTo[i] = (short) in.readShort();
					}
				} else if (opcode == 249) {
					// The current entries are handed to readOps, and its result replaces them.
					def.entries = game.Operation.readOps(in, def.entries);
				}
			}
		}
		// Every id that is looked up ends up cached, including one whose file was missing.
		npcCache.put(def, (long) id);
		return def;
	}

	/**
	 * This only writes Client.busy and has no tie to the alignment constants.
	 */
	public static void setBusy(boolean busy) {
		Client.busy = busy;
	}
}
