/*
 * Reads a versioned record from a ByteReader: a header, then size rows stored across parallel
 * arrays (optional long and string columns plus level, id, offset and enabled), then extra long
 * and string values and, from version 3, a table of typed params. recomputeMax makes the row with
 * the highest level the top row at 126 and notes a row at 125. add appends rows, and getInt and
 * indexOf look up params and strings. The static rebuildTile is separate: it picks the most
 * valuable ground items on one tile and stores them in the scene.
 */
package app.scene;

import androidx.appcompat.widget.ErrorMessages;
import java.util.Objects;

@Obfuscation.MemberAlias("fc")
public final class ObjectDef {

    @Obfuscation.HashAnnotation(intValue=-753632835) @Obfuscation.MemberAlias("ab") public int count = 0;

    /**
     * Row holding the highest level after recomputeMax, or -1 when there are no rows; add makes
     * the first appended row the top row while this is still -1.
     */
    @Obfuscation.HashAnnotation(intValue=1045056595) @Obfuscation.MemberAlias("ai") public int maxIndex;
    /**
     * A row at level 125 noted during recomputeMax's scan, or -1 if none was noted.
     */
    @Obfuscation.HashAnnotation(intValue=-358083271) @Obfuscation.MemberAlias("aw") public int secondIndex;
    /**
     * Set from bits 0 and 1 of the flags byte; these decide whether longValues and stringValues,
     * and their extra arrays, exist and are read.
     */
    @Obfuscation.MemberAlias("ah") public boolean hasLongs;
    @Obfuscation.MemberAlias("ar") public boolean hasStrings;
    @Obfuscation.MemberAlias("as") public long[] longValues;
    @Obfuscation.MemberAlias("an") public long[] extraLongs;
    @Obfuscation.MemberAlias("ac") public boolean flagged;
    @Obfuscation.MemberAlias("al") public byte kindA;
    @Obfuscation.MemberAlias("az") public byte kindB;
    @Obfuscation.MemberAlias("ap") public byte kindC;
    @Obfuscation.MemberAlias("av") public byte kindD;
    /**
     * levels, ids, offsets and enabled are parallel per-row arrays; only the first size entries
     * are meaningful, and the arrays may be longer.
     */
    @Obfuscation.MemberAlias("ay") public byte[] levels;
    @Obfuscation.MemberAlias("aj") public int[] ids;
    @Obfuscation.MemberAlias("am") public int[] offsets;
    @Obfuscation.MemberAlias("aq") public boolean[] enabled;
    /**
     * Typed int, long or string values under 30-bit keys; null when the stream has no params or
     * its version is below 3.
     */
    @Obfuscation.MemberAlias("af") @Obfuscation.Descriptor(descriptor="Ltz;") public LinkList params;
    @Obfuscation.MemberAlias("au") public String name;
    /**
     * add sets this to null whenever a row is appended; nothing here fills it.
     */
    @Obfuscation.MemberAlias("ak") public int[] cache;

    @Obfuscation.Descriptor(descriptor="(Luj;)V")
    public ObjectDef(ByteReader in) {
        count = 0;
        name = null;
        maxIndex = -1;
        secondIndex = -1;
        // Only versions 1 to 6 are accepted, and later reads depend on the version to know which
        // fields exist.
        int version = in.readUnsignedByte();
        if (version < 1 || version > 6)
            throw new RuntimeException(ErrorMessages.format("", version));

        // Bit 0 enables the long column and bit 1 the string column; for example flags 3 enables
        // both, 2 only strings.
        int flags = in.readUnsignedByte();
        hasLongs = (flags & 0x1) != 0;
        hasStrings = (flags & 0x2) != 0;
        if (!hasLongs) {
            longValues = null;
            extraLongs = null;
        }
        if (!hasStrings) {
            stringValues = null;
            extraStrings = null;
        }

        // Header order: count, an int that is read and ignored, a 16-bit row count, an 8-bit extra
        // count, then the name.
        count = in.readInt();
        in.readInt();  // unused field
        size = in.readUnsignedShort();
        extraCount = in.readUnsignedByte();

        name = in.readString();

        // Version 4 and later carry one more int that must be consumed to keep the stream aligned
        // for the fields after it.
        if (version >= 4)
            in.readInt();  // unused field

        flagged = in.readUnsignedByte() == 1;
        kindA = in.readByte();
        kindB = in.readByte();
        kindC = in.readByte();
        kindD = in.readByte();

        // Arrays are replaced only when missing or too short; with zero rows nothing is allocated,
        // so the per-row arrays stay null.
        int n = size;
        if (n > 0) {
            if (hasLongs && (longValues == null || longValues.length < n))
                longValues = new long[n];
            if (hasStrings && (stringValues == null || stringValues.length < n))
                stringValues = new String[n];
            if (levels == null || levels.length < n)
                levels = new byte[n];
            if (ids == null || ids.length < n)
                ids = new int[n];
            if (offsets == null || offsets.length < n)
                offsets = new int[n];
            if (enabled == null || enabled.length < n)
                enabled = new boolean[n];
        }

        // Each row reads: optional long, optional nullable string, level byte, then id (version
        // 2+), 16-bit offset (version 5+, else 0) and enabled byte (version 6+, else false);
        // version 1 leaves ids at the zero of the new array.
        for (int i = 0; i < size; i++) {
            if (hasLongs)
                longValues[i] = in.readLong();
            if (hasStrings)
                stringValues[i] = in.readNullableString();

            levels[i] = in.readByte();
            if (version >= 2)
                ids[i] = in.readInt();

            if (version >= 5)
                offsets[i] = in.readUnsignedShort();
            else
                offsets[i] = 0;

            if (version >= 6)
                enabled[i] = in.readUnsignedByte() == 1;
            else
                enabled[i] = false;
        }

        // Runs only once every level is read, because it scans the whole levels array and
        // overwrites the top row's level with 126.
        recomputeMax();

        // The extra values are a separate list of optional longs and strings with no level, id or
        // offset.
        int m = extraCount;
        if (m > 0) {
            if (hasLongs && (extraLongs == null || extraLongs.length < m))
                extraLongs = new long[m];
            if (hasStrings && (extraStrings == null || extraStrings.length < m))
                extraStrings = new String[m];
            for (int i2 = 0; i2 < extraCount; i2++) {
                if (hasLongs)
                    extraLongs[i2] = in.readLong();
                if (hasStrings)
                    extraStrings[i2] = in.readNullableString();
            }
        }

        if (version >= 3) {
            int count = in.readUnsignedShort();
            if (count > 0) {
                // Bucket count is nextPowerOfTwo(count) for fewer than 16 params, and fixed at 16
                // for 16 or more.
                params = new LinkList(count < 16 ? HashUtil.nextPowerOfTwo(count) : 16);
                while (count-- > 0) {
                    // low 30 bits hold the key, top 2 bits the value type
                    int header = in.readInt();
                    int key = header & 1073741823;
                    // For example header 0x40000005 gives key 5 and type 1, so a long follows; a
                    // type of 3 reads nothing further and stores nothing.
                    int type = header >>> 30;
                    if (type == 0) {
                        int v = in.readInt();
                        params.put(new IntNode(v), key);
                    } else if (type == 1) {
                        long v = in.readLong();
                        params.put(new LongNode(v), key);
                    } else if (type == 2) {
                        String v = in.readString();
                        params.put(new ObjectNode(v), key);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the scene entry for tile (level, tileX) on layer ClientState.timer from its ground
     * item list: with no list or no winning item it clears the tile's world, otherwise it builds a
     * ClientState holding up to three distinct items and stores it on the tile's Mob, creating the
     * Mob if needed.
     */
    @Obfuscation.MemberAlias("ki") @Obfuscation.Descriptor(descriptor="(IIS)V")
    public static final void rebuildTile(int level, int tileX) {
        LinkedNodeList chain = Client.groundItems[ClientState.timer][level][tileX];
        if (chain == null) {
            Mob prev = MinimapRenderer.minimapSprite.tiles[ClientState.timer][level][tileX];
            if (prev == null)
                return;
            prev.world = null;
            return;
        }

        // Find best priority item
        ItemNode best = null;
        // Priority is the def's zoom, multiplied by quantity + 1 when ambient is 1; for example
        // zoom 10 and quantity 4 give 50. Only a strictly greater priority wins, so ties keep the
        // earlier node.
        long bestPriority = -99999999L;
        for (ItemNode node = (ItemNode) chain.first(); node != null; node = (ItemNode) chain.next()) {
            ItemDef def = DefLookup.getItemDef(node.x);
            long priority = def.zoom;
            if (def.ambient == 1) {
                int qty = node.y;
                // The increment is skipped at Integer.MAX_VALUE so the int quantity cannot
                // overflow.
                if (qty < Integer.MAX_VALUE)
                    qty++;
                priority *= qty;
            }
            if (priority > bestPriority) {
                bestPriority = priority;
                best = node;
            }
        }

        // best stays null when the list is empty or every priority is at or below the starting
        // -99999999; the tile is then cleared as in the no-list case.
        if (best == null) {
            Mob prev = MinimapRenderer.minimapSprite.tiles[ClientState.timer][level][tileX];
            if (prev == null)
                return;
            prev.world = null;
            return;
        }

        // The winner is passed to addFirst before the second scan walks the list again from first.
        chain.addFirst(best);

        // Find second and third distinct items
        ItemNode second = null;
        ItemNode third = null;
        // second is the first node whose id (x) differs from best's, and third the first differing
        // from both; either stays null when there are fewer distinct ids.
        for (ItemNode node = (ItemNode) chain.first(); node != null; node = (ItemNode) chain.next()) {
            if (node.x == best.x)
                continue;
            if (second == null)
                second = node;
            if (node.x == second.x)
                continue;
            if (third == null)
                third = node;
        }

        long packed = Navigator.packFlags(level, tileX, 3, false, 0);
        Scene sprite = MinimapRenderer.minimapSprite;
        int timer = ClientState.timer;
        // Tile centre is 128 units per tile plus half a tile; for example level 3 gives 448.
        int centerX = level * 128 + 64;
        int centerZ = tileX * 128 + 64;
        int centerY = TileHeights.getTileHeight(centerX, centerZ, timer);
        // Throws NullPointerException when the scene is missing, before any ClientState is built.
        Objects.requireNonNull(sprite);

        ClientState mob = new ClientState();
        mob.first = best;
        mob.y = centerX;
        mob.width = centerZ;
        mob.x = centerY;
        mob.stamp = packed;
        mob.second = second;
        mob.third = third;

        // Compute animation phase from existing mob
        Mob existing = sprite.tiles[timer][level][tileX];
        int phase = 0;
        if (existing != null) {
            for (int i = 0; i < existing.health; i++) {
                ScriptFrame ss = existing.actions[i];
                if ((ss.flags & 256) == 256 && ss.scriptRef instanceof LitModel) {
                    LitModel animation = (LitModel) ss.scriptRef;
                    animation.calculateBounds();
                    if (animation.height > phase)
                        phase = animation.height;
                }
            }
        }

        mob.height = phase;

        Mob[][][] tiles = sprite.tiles;
        // Creates the Mob on first use so the new ClientState always has a holder.
        if (tiles[timer][level][tileX] == null)
            tiles[timer][level][tileX] = new Mob(timer, level, tileX);
        tiles[timer][level][tileX].world = mob;
    }

    /**
     * Appends one row holding value, text and op as its offset, growing every per-row array by
     * five slots when the needed column is missing or full.
     */
    @Obfuscation.MemberAlias("aa") @Obfuscation.Descriptor(descriptor="(JLjava/lang/String;II)V")
    public final void add(long value, String text, int op) {
        // An empty string is treated the same as no string.
        if (text != null && text.length() == 0)
            text = null;

        // The row must fit the column layout: a positive value exactly when hasLongs and a
        // non-null string exactly when hasStrings, so a record with a long column cannot take a
        // zero or negative value.
        if (value > 0L != hasLongs)
            throw new RuntimeException("");
        if (text != null != hasStrings)
            throw new RuntimeException("");

        // For example size 8 with full arrays of 8 grows each present array to 13 and copies the
        // first 8 entries; levels, ids, offsets and enabled always grow, the long and string
        // columns only when their flag is set.
        if ((value > 0L && (longValues == null || size >= longValues.length))
                || (text != null && (stringValues == null || size >= stringValues.length))) {
            int n = size + 5;

            if (hasLongs) {
                long[] tmp;
                if (longValues != null) {
                    tmp = new long[n];
                    System.arraycopy(longValues, 0, tmp, 0, size);
                    longValues = tmp;
                } else
                    longValues = new long[n];
            }

            if (hasStrings) {
                String[] tmp;
                if (stringValues != null) {
                    tmp = new String[n];
                    System.arraycopy(stringValues, 0, tmp, 0, size);
                    stringValues = tmp;
                } else
                    stringValues = new String[n];
            }

            byte[] tmpBytes;
            if (levels != null) {
                tmpBytes = new byte[n];
                System.arraycopy(levels, 0, tmpBytes, 0, size);
                levels = tmpBytes;
            } else
                levels = new byte[n];

            int[] tmpInts;
            if (ids != null) {
                tmpInts = new int[n];
                System.arraycopy(ids, 0, tmpInts, 0, size);
                ids = tmpInts;
            } else
                ids = new int[n];

            if (offsets != null) {
                tmpInts = new int[n];
                System.arraycopy(offsets, 0, tmpInts, 0, size);
                offsets = tmpInts;
            } else
                offsets = new int[n];

            boolean[] tmpBools = enabled;
            enabled = new boolean[n];
            if (tmpBools != null)
                System.arraycopy(tmpBools, 0, enabled, 0, size);
        }

        if (longValues != null)
            longValues[size] = value;
        if (stringValues != null)
            stringValues[size] = text;

        // While there is no top row, the new row becomes it at level 126; otherwise it starts at
        // level 0, and recomputeMax is not rerun.
        if (maxIndex == -1) {
            maxIndex = size;
            levels[maxIndex] = 126;
        } else
            levels[size] = 0;

        ids[size] = 0;
        offsets[size] = op;
        enabled[size] = false;

        size++;
        // Cleared because the rows have changed.
        cache = null;
    }

    /**
     * Returns the param stored under key as a new Integer, or null when there are no params, the
     * key is absent, or the stored value is a long or string.
     */
    @Obfuscation.MemberAlias("ab") @Obfuscation.Descriptor(descriptor="(II)Ljava/lang/Integer;")
    public final Integer getInt(int key) {
        if (params == null)
            return null;
        CacheNode result = params.get(key);
        return result != null && result instanceof IntNode ? new Integer(((IntNode) result).value) : null;
    }

    /**
     * Linear search of the first size strings that returns the first matching row, or -1 for a
     * null or empty argument or no match; stringValues is read whenever size is above zero, so
     * that case needs the string column.
     */
    @Obfuscation.MemberAlias("ar") @Obfuscation.Descriptor(descriptor="(Ljava/lang/String;B)I")
    public final int indexOf(String s) {
        if (s == null || s.length() == 0)
            return -1;
        for (int i = 0; i < size; i++) {
            // String slots below size that are null never match.
            if (s.equals(stringValues[i]))
                return i;
        }
        return -1;
    }

    /**
     * Scans levels for the highest value, with ties keeping the earliest row, stores that row in
     * maxIndex and sets its level to 126. A 125 row becomes secondIndex when it is overtaken as
     * the running maximum, or, if none is set yet, when met below the maximum. For example levels
     * {125, 127, 125} give maxIndex 1, secondIndex 0, and row 1 becomes 126.
     */
    @Obfuscation.MemberAlias("al") @Obfuscation.Descriptor(descriptor="(B)V")
    public final void recomputeMax() {
        int i = size;
        maxIndex = -1;
        secondIndex = -1;
        if (i != 0) {
            int j = 0;
            byte k = levels[0];
            for (int i1 = 1; i1 < size; i1++) {
                if (levels[i1] > k) {
                    if (k == 125)
                        secondIndex = j;
                    k = levels[i1];
                    j = i1;
                } else if (secondIndex == -1 && levels[i1] == 125)
                    secondIndex = i1;
            }
            maxIndex = j;
            if (j != -1)
                levels[j] = 126;
        }
    }

    /**
     * Per-row nullable strings, present only when hasStrings is set.
     */
    @Obfuscation.MemberAlias("ag") public String[] stringValues;
    @Obfuscation.MemberAlias("ad") public String[] extraStrings;
    /**
     * Number of live rows; once any row exists, every per-row array holds at least this many
     * entries.
     */
    @Obfuscation.HashAnnotation(intValue=-2054003043) @Obfuscation.MemberAlias("ax") public int size;
    /**
     * Number of entries in extraLongs and extraStrings; it is read as one unsigned byte, so it is
     * at most 255.
     */
    @Obfuscation.HashAnnotation(intValue=943007671) @Obfuscation.MemberAlias("ae") public int extraCount;
}
