/*
 * Loads item definitions on demand. A cache hit returns the stored object; otherwise the file is
 * fetched from the config archive, decoded opcode by opcode into a fresh ItemDef, and cached even
 * when no file exists. Decoding reads an unsigned byte opcode and its payload, repeating until
 * opcode 0. Opcodes with their own payload shapes are handled inline, and every remaining one in
 * 6..51 reads a single short that one switch stores in its field.
 */
package app.scene;

/**
 * Looks up item definitions by id: config archive (Settings.configArchive, set by CacheLoading)
 * group {@link #GROUP}, file = the item id; each definition is decoded once and kept in
 * ItemDef.smallModelCache (a RecentCache of 64, the one ItemDef cache nothing else uses), a
 * missing file giving the defaults of ItemDef's constructor.
 *
 * <p>The layout (no file of the first commit shows one, so it is the plain opcode stream of
 * ObjectLoader): an unsigned byte opcode, then its payload, until opcode 0. Payloads: "short" is a
 * signed 16-bit value (ByteReader.readShort; -1 for none), "ushort" an unsigned one, "bool" one
 * byte (0 false), "string" ByteReader.readString, "index" and "count" an unsigned byte.
 * <pre>
 *  1 ushort modelIndex (the item's own model)   2 string name
 *  3 count, count x (short from, short to): recolorFrom / recolorTo
 *  4 count, count x (short from, short to): retextureFrom / retextureTo
 *  5 int price
 *  6 short offsetX     7 short offsetY     8 short offsetZ   9 short rotationA  10 short rotationB
 * 11 short ambient    12 short zoom       13 short rotationX 14 short rotationY 15 short rotationZ
 * 16 bool transparent
 * 17 index (0..4), string: groundOptions[index]
 * 18 index (0..4), string: inventoryOptions[index]
 * 19 short inventoryIndex 20 short equipSlot 21 short secondarySlot 22 short tertiarySlot
 * 23 unsigned byte stackable 24 short attackDelay 25 bool restricted
 * 26 short maleModelIndex 27 short femaleModelIndex 28 short maleHeadIndex 29 short femaleHeadIndex
 * 30 index (0..9), ushort item id, ushort count: stackIds[index] / stackCounts[index] (both
 *    arrays are made with the 10 slots buildModel reads, on the first 30)
 * 31 short colorIndex 32 short textureIndex 33 short groupIndex 34 short subGroupIndex
 * 35 short sizeX      36 short sizeY        37 short sizeZ      38 short shadowIndex
 * 39 short shadowIndexB
 * 40 short scaleX     41 short scaleY       42 short scaleZ
 * 43 short translateX 44 short translateY   45 short translateZ 46 short shadowAlpha
 * 47 bool members
 * 48 short cursorOptionA 49 short cursorOptionB 50 short cursorOptionC 51 short cursorOptionD
 * 249 the params table, as game.Operation.readOps reads it: transformConfig
 * </pre>
 * An unknown opcode reads no payload, as in the other config decoders. The item's view, as script
 * op 1200 copies it into an item model component and ColourTag.getItemSprite draws the icon with
 * it: 6 the yaw, 7 the pitch, 8 the roll (2048ths of a turn), 9 the x and 10 the y offset, and 5
 * the zoom (the camera distance for a component 32 wide; 2000 when absent).
 */
public final class DefLookup {

	/** The config group holding item definitions (a group number the code uses for nothing else). */
	public static final int GROUP = 10;

	/** The item definition with this id, loaded and cached on first use. */
	public static ItemDef getItemDef(int id) {
		// Keyed by the id as a long; a hit returns the same object every time, so a change one
		// caller makes to it is seen by all callers.
		ItemDef def = (ItemDef) ItemDef.smallModelCache.get((long) id);
		if (def != null) {
			return def;
		}
		// A null archive is treated like a missing file rather than failing, so early calls still
		// get a usable default definition.
		byte[] data = Settings.configArchive == null ? null : Settings.configArchive.getFile(GROUP, id, null);
		def = new ItemDef();
		// The id: buildLitModel keys ItemDef.litModelCache by it, so each item has its own lit model.
		def.itemModelId = id;
		// With no data the constructor defaults stand, but the id is already set, so the item
		// still keeps its own lit-model key.
		if (data != null) {
			decode(def, new ByteReader(data));
		}
		// Cached whether decoded or default, so a missing file is looked up once rather than on
		// every call.
		ItemDef.smallModelCache.put(def, (long) id);
		return def;
	}

	private static void decode(ItemDef def, ByteReader in) {
		while (true) {
			// The loop ends only on opcode 0; each pass reads exactly one opcode and then its
			// payload.
			int opcode = in.readUnsignedByte();
			if (opcode == 0) {
				return;
			} else if (opcode == 1) {
				def.modelIndex = in.readUnsignedShort();
			} else if (opcode == 2) {
				def.name = in.readString();
			} else if (opcode == 3 || opcode == 4) {
				// The count is one unsigned byte, so at most 255 pairs are read; a count of 0
				// installs empty arrays.
				int count = in.readUnsignedByte();
				short[] from = new short[count];
				short[] to = new short[count];
				for (int i = 0; i < count; i++) {
					// Read as signed 16-bit and then narrowed, which keeps the same bits, so a
					// stored 0xFFFF stays -1.
					from[i] = (short) in.readShort();
					to[i] = (short) in.readShort();
				}
				// Opcodes 3 and 4 share one layout and differ only in which pair of arrays they
				// fill.
				if (opcode == 3) {
					def.recolorFrom = from;
					def.recolorTo = to;
				} else {
					def.retextureFrom = from;
					def.retextureTo = to;
				}
			} else if (opcode == 5) {
				// Unlike the other numbers, the price is a full 32-bit int.
				def.price = in.readInt();
			} else if (opcode == 16) {
				def.transparent = in.readUnsignedByte() != 0;
			} else if (opcode == 17) {
				// Java evaluates the index expression before the right side, so the slot byte is
				// read before the string, as the layout requires.
				def.groundOptions[in.readUnsignedByte()] = in.readString();
			} else if (opcode == 18) {
				def.inventoryOptions[in.readUnsignedByte()] = in.readString();
			} else if (opcode == 23) {
				def.stackable = in.readUnsignedByte();
			} else if (opcode == 25) {
				def.restricted = in.readUnsignedByte() != 0;
			} else if (opcode == 30) {
				// Both arrays are made together on the first opcode 30, so later entries fill
				// other slots of the same pair, and slots never named stay 0.
				if (def.stackIds == null) {
					def.stackIds = new int[10];
					def.stackCounts = new int[10];
				}
				int index = in.readUnsignedByte();
				// Unsigned reads, so item ids and counts run from 0 to 65535.
				def.stackIds[index] = in.readUnsignedShort();
				def.stackCounts[index] = in.readUnsignedShort();
			} else if (opcode == 47) {
				def.members = in.readUnsignedByte() != 0;
			} else if (opcode == 249) {
				// The existing table is passed in, so a second opcode 249 works on what the first
				// one built, as readOps decides.
				def.transformConfig = game.Operation.readOps(in, def.transformConfig);
			} else if (opcode >= 6 && opcode <= 51) {
				setShort(def, opcode, in.readShort());
			}
		}
	}

	/** The opcodes whose payload is one short, by the table above. */
	private static void setShort(ItemDef def, int opcode, int value) {
		// Each case stores the signed value unchanged, so -1 in the stream becomes -1 in the
		// field.
		switch (opcode) {
			// Example: opcode 6 followed by the bytes FF F6 sets offsetX to -10.
			case 6: def.offsetX = value; break;
			case 7: def.offsetY = value; break;
			case 8: def.offsetZ = value; break;
			case 9: def.rotationA = value; break;
			case 10: def.rotationB = value; break;
			case 11: def.ambient = value; break;
			case 12: def.zoom = value; break;
			case 13: def.rotationX = value; break;
			case 14: def.rotationY = value; break;
			case 15: def.rotationZ = value; break;
			case 19: def.inventoryIndex = value; break;
			case 20: def.equipSlot = value; break;
			case 21: def.secondarySlot = value; break;
			case 22: def.tertiarySlot = value; break;
			case 24: def.attackDelay = value; break;
			case 26: def.maleModelIndex = value; break;
			case 27: def.femaleModelIndex = value; break;
			case 28: def.maleHeadIndex = value; break;
			case 29: def.femaleHeadIndex = value; break;
			case 31: def.colorIndex = value; break;
			case 32: def.textureIndex = value; break;
			case 33: def.groupIndex = value; break;
			case 34: def.subGroupIndex = value; break;
			case 35: def.sizeX = value; break;
			case 36: def.sizeY = value; break;
			case 37: def.sizeZ = value; break;
			case 38: def.shadowIndex = value; break;
			case 39: def.shadowIndexB = value; break;
			case 40: def.scaleX = value; break;
			case 41: def.scaleY = value; break;
			case 42: def.scaleZ = value; break;
			case 43: def.translateX = value; break;
			case 44: def.translateY = value; break;
			case 45: def.translateZ = value; break;
			case 46: def.shadowAlpha = value; break;
			case 48: def.cursorOptionA = value; break;
			case 49: def.cursorOptionB = value; break;
			case 50: def.cursorOptionC = value; break;
			case 51: def.cursorOptionD = value; break;
			default: break;
		}
	}
}
