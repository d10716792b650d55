/*
 * Turns a location id into its decoded LocType. It looks in the shared cache first; otherwise it
 * reads the file from the config archive and walks its opcode stream into a fresh object.
 * getLocType owns the cache: every id it is asked for ends up in LocType.modelCache, including ids
 * with no file, which keep their default values. decode fills fields one opcode at a time and
 * stops at opcode 0, and readShorts serves opcodes that carry a counted list. modelArchive must be
 * set before the first lookup of an id, or that id stays at its defaults.
 */
package app.scene;

/**
 * Loads location definitions (LocType) by id: config archive (LocType.modelArchive, set by
 * CacheLoading) group {@link #GROUP}, file = the location id; each definition is decoded once and
 * kept in LocType.modelCache (a RecentCache), a missing file giving the defaults.
 *
 * <p>The layout (no file of the first commit shows one, so it is the plainest opcode stream of the
 * kind the other config definitions use, e.g. LocType.loadDefinition or CacheBase.load): an
 * unsigned byte opcode, then its payload, until opcode 0. Payloads: "short" is a signed 16-bit
 * value (ByteReader.readShort), "bool" one byte (0 false), "string" ByteReader.readString,
 * "count" an unsigned byte.
 * <pre>
 *  1 count, count x (unsigned short model id, unsigned byte location type): models per type
 *    (modelTypes = the model ids, modelIds = the types, as buildModelData matches them)
 *  2 count, count x unsigned short model id: the parts of the type-10 model (modelIds stays null)
 *  3 string name          4 unsigned byte sizeX      5 unsigned byte sizeY
 *  6 unsigned byte sizeZ  7 bool solid               8 short mapFunction
 *  9 short blendLevel    10 bool copyModel          11 bool secondaryFlag
 * 12 short hillGroundDot 13 unsigned byte spacing   14 short translateX    15 short translateY
 * 16 unsigned byte index (0..4), string: actions[index]
 * 17 short mapSceneId    18 short mapIconId         19 bool swapped        20 bool castsShadow
 * 21 short scaleX        22 short scaleY            23 short scaleZ
 * 24 short offsetX       25 short offsetY           26 short offsetZ
 * 27 bool interactive    28 bool isSolid            29 short mapIconType
 * 30 short varpId, short varbitId, count, count x short child id (-1 none): childIds
 * 31 short morphIndex    32 count, count x short: altModelIds
 * 33 short ambientSoundId, short ambientSoundRange, short ambientSoundVolume
 *    (31 to 33 are the area sound, as LocType.hasAltModels and TileDecorator.decorate read
 *    them: the looping sound id, the random one-shot sound ids, then the range in tiles and
 *    the one-shots' smallest and largest delay in client cycles)
 * 34 bool obstructsGround 35 short mapIcon (the animation)
 * 36 count, count x (short from, short to): recolorFrom / recolorTo
 * 37 count, count x (short from, short to): retextureFrom / retextureTo
 * 249 the params table, as game.Operation.readOps reads it: linkList
 * </pre>
 * An unknown opcode reads no payload, as in the other config decoders.
 */
public final class ObjectLoader {

    /** The config group holding location definitions (a group number the code uses for nothing else). */
    public static final int GROUP = 6;

    private ObjectLoader() {
    }

    /** The location definition with the given id, loaded and cached on first use. */
    public static LocType getLocType(int id) {
        // The cache is keyed by the id widened to long. A hit always returns the same object, so a
        // change made by one caller is seen by all.
        LocType type = (LocType) LocType.modelCache.get((long) id);
        if (type != null) {
            return type;
        }
        // With no archive set, data stays null and the id gets the default definition. That
        // definition is still cached below, so setting the archive later does not replace it.
        byte[] data = LocType.modelArchive == null ? null : LocType.modelArchive.getFile(GROUP, id, null);
        type = new LocType();
        // The id: getModel / getSimpleModel key the shared model caches by it, the examine entry
        // (TileInteraction) passes it as the menu entry's identifier.
        type.plane = id;
        if (data != null) {
            decode(type, new ByteReader(data));
        }
        // Caching happens after decode. A decode that throws therefore leaves nothing cached, and
        // the next lookup tries again.
        LocType.modelCache.put(type, (long) id);
        return type;
    }

    private static void decode(LocType type, ByteReader in) {
        // The stream has no length field, so only opcode 0 ends the loop. An unmatched opcode
        // falls through every branch, and the next byte is read as an opcode.
        while (true) {
            int opcode = in.readUnsignedByte();
            if (opcode == 0) {
                return;
            } else if (opcode == 1) {
                // Opcode 1 replaces both arrays, so a later opcode 1 or 2 discards this list.
                // Example: bytes 02, 00 10, 0A, 00 11, 00 give modelTypes {16, 17} and modelIds
                // {10, 0}.
                int count = in.readUnsignedByte();
                type.modelTypes = new int[count];
                type.modelIds = new int[count];
                for (int i = 0; i < count; i++) {
                    type.modelTypes[i] = in.readUnsignedShort();
                    type.modelIds[i] = in.readUnsignedByte();
                }
            } else if (opcode == 2) {
                int count = in.readUnsignedByte();
                type.modelTypes = new int[count];
                // Nulling modelIds undoes any earlier opcode 1, leaving a plain list of parts with
                // no per-type pairing.
                type.modelIds = null;
                for (int i = 0; i < count; i++) {
                    type.modelTypes[i] = in.readUnsignedShort();
                }
            } else if (opcode == 3) {
                type.name = in.readString();
            } else if (opcode == 4) {
                type.sizeX = in.readUnsignedByte();
            } else if (opcode == 5) {
                type.sizeY = in.readUnsignedByte();
            } else if (opcode == 6) {
                type.sizeZ = in.readUnsignedByte();
            } else if (opcode == 7) {
                // Any nonzero byte means true, so 0x01 and 0xFF both set the flag.
                type.solid = in.readUnsignedByte() != 0;
            } else if (opcode == 8) {
                // readShort is signed, so bytes FF FF give -1, not 65535.
                type.mapFunction = in.readShort();
            } else if (opcode == 9) {
                type.blendLevel = in.readShort();
            } else if (opcode == 10) {
                type.copyModel = in.readUnsignedByte() != 0;
            } else if (opcode == 11) {
                type.secondaryFlag = in.readUnsignedByte() != 0;
            } else if (opcode == 12) {
                type.hillGroundDot = in.readShort();
            } else if (opcode == 13) {
                type.spacing = in.readUnsignedByte();
            } else if (opcode == 14) {
                type.translateX = in.readShort();
            } else if (opcode == 15) {
                type.translateY = in.readShort();
            } else if (opcode == 16) {
                // The string replaces only the slot the byte names; the other action slots keep
                // what earlier opcode 16 entries put there.
                int index = in.readUnsignedByte();
                type.actions[index] = in.readString();
            } else if (opcode == 17) {
                type.mapSceneId = in.readShort();
            } else if (opcode == 18) {
                type.mapIconId = in.readShort();
            } else if (opcode == 19) {
                type.swapped = in.readUnsignedByte() != 0;
            } else if (opcode == 20) {
                type.castsShadow = in.readUnsignedByte() != 0;
            } else if (opcode == 21) {
                type.scaleX = in.readShort();
            } else if (opcode == 22) {
                type.scaleY = in.readShort();
            } else if (opcode == 23) {
                type.scaleZ = in.readShort();
            } else if (opcode == 24) {
                type.offsetX = in.readShort();
            } else if (opcode == 25) {
                type.offsetY = in.readShort();
            } else if (opcode == 26) {
                type.offsetZ = in.readShort();
            } else if (opcode == 27) {
                type.interactive = in.readUnsignedByte() != 0;
            } else if (opcode == 28) {
                type.isSolid = in.readUnsignedByte() != 0;
            } else if (opcode == 29) {
                type.mapIconType = in.readShort();
            } else if (opcode == 30) {
                type.varpId = in.readShort();
                type.varbitId = in.readShort();
                // The count byte is read first, as the argument, and the ids follow it. A count of
                // 0 gives an empty array, not null.
                type.childIds = readShorts(in, in.readUnsignedByte());
            } else if (opcode == 31) {
                type.morphIndex = in.readShort();
            } else if (opcode == 32) {
                type.altModelIds = readShorts(in, in.readUnsignedByte());
            } else if (opcode == 33) {
                type.ambientSoundId = in.readShort();
                type.ambientSoundRange = in.readShort();
                type.ambientSoundVolume = in.readShort();
            } else if (opcode == 34) {
                type.obstructsGround = in.readUnsignedByte() != 0;
            } else if (opcode == 35) {
                type.mapIcon = in.readShort();
            } else if (opcode == 36 || opcode == 37) {
                int count = in.readUnsignedByte();
                short[] from = new short[count];
                short[] to = new short[count];
                for (int i = 0; i < count; i++) {
                    // The cast keeps the low 16 bits, so a value already in signed 16-bit range is
                    // unchanged.
                    from[i] = (short) in.readShort();
                    to[i] = (short) in.readShort();
                }
                if (opcode == 36) {
                    type.recolorFrom = from;
                    type.recolorTo = to;
                } else {
                    type.retextureFrom = from;
                    type.retextureTo = to;
                }
            } else if (opcode == 249) {
                // The existing linkList is passed in and the result of readOps replaces it, so a
                // second 249 block sees what the first one left.
                type.linkList = game.Operation.readOps(in, type.linkList);
            }
        }
    }

    /**
     * Reads count signed shorts widened to int; opcodes 30 and 32 use it, so their entries may be
     * -1.
     */
    private static int[] readShorts(ByteReader in, int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = in.readShort();
        }
        return values;
    }
}
