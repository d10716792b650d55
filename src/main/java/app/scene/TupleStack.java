/*
 * Keeps three parallel arrays that sortRange orders together by key, and runs table opcodes 7500
 * to 7510. The opcodes pop and push ints on SceneLoader.indexBuffer at WidgetCache.stackPointer
 * and strings on SceneLoader.labelTable at ViewState.cameraX. Row lookups store their result in
 * ListHolder.entries, a cursor in HttpRequest.rowIterator and the table id in Client.listTableId.
 * Opcodes that step through, index or narrow that list therefore depend on an earlier lookup.
 */
package app.scene;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

@Obfuscation.MemberAlias("ct")
public final class TupleStack {

    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "Lbu;")
    public SortTarget source;

    @Obfuscation.MemberAlias("ah")
    public boolean flag;

    @Obfuscation.MemberAlias("ar")
    public int[] keys;

    @Obfuscation.MemberAlias("ao")
    public int[] ranks;

    @Obfuscation.MemberAlias("ab")
    public boolean[] marks;

    @Obfuscation.Descriptor(descriptor = "(Lbu;Z[I[I[Z)V")
    public TupleStack(final SortTarget source, final boolean flag) {
        this.source = source;
        this.flag = flag;
        this.keys = null;
        this.ranks = null;
        this.marks = null;
    }

    @Obfuscation.MemberAlias("ar")
    @Obfuscation.Descriptor(descriptor = "(III)V")
    public final void sortRange(int start, int end) {
        if (start >= end) {
            return;
        }

        int pivotIndex = start;
        int pivotKey = this.keys[pivotIndex];
        int pivotRank = this.ranks[pivotIndex];
        boolean pivotFlag = this.marks[pivotIndex];

        for (int i = start + 1; i <= end; ++i) {
            if (this.keys[i] < pivotKey) {
                // Shifting a smaller key left also overwrites the pivot's slot, so the pivot is
                // written back after the loop. For keys 3,1,4,2 the loop leaves 1,2,4,4, and 3
                // lands at index 2, giving 1,2,3,4.
                pivotIndex += 1;
                this.keys[pivotIndex - 1] = this.keys[i];
                this.ranks[pivotIndex - 1] = this.ranks[i];
                this.marks[pivotIndex - 1] = this.marks[i];
                this.keys[i] = this.keys[pivotIndex];
                this.ranks[i] = this.ranks[pivotIndex];
                this.marks[i] = this.marks[pivotIndex];
            }
        }

        this.keys[pivotIndex] = pivotKey;
        this.ranks[pivotIndex] = pivotRank;
        this.marks[pivotIndex] = pivotFlag;
        sortRange(start, pivotIndex - 1);
        sortRange(pivotIndex + 1, end);
    }

    @Obfuscation.MemberAlias("cf")
    @Obfuscation.Descriptor(descriptor = "(ILdt;ZB)I")
    public static int runOpcode(int opcode) {
        int value;
        if (opcode == 7500 || opcode == 7508) {
            // The typed value is on top and the lookup key below it. The key shifted right by 12
            // becomes Client.listTableId (0x5003 gives 5). 7500 also pushes the row count, while
            // 7508 pushes nothing.
            final Object name = ActionOption.popTypedValue(SceneLoader.indexBuffer[--WidgetCache.stackPointer]);
            int lookupKey = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
            ListHolder.entries = ValueRecord.getCached(lookupKey).lookup(name,
                    (StackTraces.NIBBLE_MASK & lookupKey) - 1);
            if (ListHolder.entries != null) {
                Archive tables = PieceSources.defaultRequest;
                Client.listTableId = lookupKey >>> 12;
                HttpRequest.rowIterator = ListHolder.entries.iterator();
                if (opcode == 7500) {
                    SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = ListHolder.entries.size();
                }
            } else {
                Client.listTableId = -1;
                HttpRequest.rowIterator = null;
                if (opcode == 7500) {
                    SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = 0;
                }
            }
        } else if (opcode == 7505) {
            value = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
            final ListDefinition def = ConfigHolder.loadConfig(value);
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = def.tableId;
        } else if (opcode == 7506) {
            value = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
            // Pushes -1 when no list is loaded or the popped index is outside 0 to size-1.
            if ((ListHolder.entries == null) || (value < 0) || (value >= ListHolder.entries.size())) {
                value = -1;
            } else {
                value = (Integer) ListHolder.entries.get(value);
            }
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = value;
        } else if (opcode == 7502) {
            // Pops config id, column ident and row index together; the row index was pushed last.
            WidgetCache.stackPointer -= 3;
            value = SceneLoader.indexBuffer[WidgetCache.stackPointer];
            final int columnIdent = SceneLoader.indexBuffer[WidgetCache.stackPointer + 1];
            final int rowidx = SceneLoader.indexBuffer[WidgetCache.stackPointer + 2];
            Archive tables = PieceSources.defaultRequest;
            final int schemaid = columnIdent >>> 12;
            // >>> binds tighter than &, so the masked shift gives the column, and the low bits
            // minus one give a tuple index, where a negative value means every field.
            final int columnIndex = columnIdent >>> 4 & StackTraces.BYTE_MASK;
            int prims = (columnIdent & StackTraces.NIBBLE_MASK) - 1;
            final ListDefinition cfg = ConfigHolder.loadConfig(value);
            final WidgetCache ci = FadeOutTask.loadDefinition(schemaid);
            final int[] subTypes = ci.intArrays[columnIndex];
            int limit = subTypes.length;
            // A non-negative tuple index selects a single field of the column
            if (prims >= 0) {
                // For a column with 2 fields, tuple index 1 reads field 1 only, while index 2
                // throws.
                if (prims >= limit) {
                    throw new RuntimeException("Tuple index out-of-bounds. Requested: " + prims + ", Max: "
                            + limit);
                }
                limit = prims + 1;
            } else {
                prims = 0;
            }
            Object[] table = null;
            // Uses the config's own column values when present, otherwise the definition's
            // objectArrays for that column.
            if (cfg.columnValues != null) {
                table = cfg.columnValues[columnIndex];
            }
            if (table == null && ci.objectArrays != null) {
                table = ci.objectArrays[columnIndex];
            }
            if (table == null) {
                for (int i = prims; i < limit; i++) {
                    int type = subTypes[i];
                    if (ContentTypes.typeOf(type) == ValueType.STRING) {
                        SceneLoader.labelTable[++ViewState.cameraX - 1] = "";
                    } else {
                        // Without values, int fields push 0 for types 0 and 1 and -1 for all
                        // others.
                        SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = type != 0 && type != 1 ? -1 : 0;
                    }
                }
            } else {
                // Values are stored row by row, subTypes.length per row: with 3 fields, 12 values
                // hold 4 rows, rowidx must be 0 to 3, and field i of row 2 is slot 6 + i.
                final int rows = table.length / subTypes.length;
                if ((rowidx < 0) || (rowidx >= rows)) {
                    throw new RuntimeException();
                }
                for (int i = prims; i < limit; i++) {
                    int slot = subTypes.length * rowidx + i;
                    if (ContentTypes.typeOf(subTypes[i]) == ValueType.STRING) {
                        SceneLoader.labelTable[++ViewState.cameraX - 1] = (String) table[slot];
                    } else {
                        SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = (Integer) table[slot];
                    }
                }
            }
        } else if (opcode == 7503) {
            WidgetCache.stackPointer -= 2;
            value = SceneLoader.indexBuffer[WidgetCache.stackPointer];
            final int columnIdent = SceneLoader.indexBuffer[WidgetCache.stackPointer + 1];
            Archive tables = PieceSources.defaultRequest;
            final int schemaid = columnIdent >>> 12;
            final int columnIndex = columnIdent >>> 4 & StackTraces.BYTE_MASK;
            final ListDefinition cfg = ConfigHolder.loadConfig(value);
            final WidgetCache ci = FadeOutTask.loadDefinition(schemaid);
            final int[] subTypes = ci.intArrays[columnIndex];
            Object[] table = null;
            if (cfg.columnValues != null) {
                table = cfg.columnValues[columnIndex];
            }
            if (table == null && ci.objectArrays != null) {
                table = ci.objectArrays[columnIndex];
            }
            // Pushes the row count found by the same division, or 0 when no values exist.
            value = table != null ? table.length / subTypes.length : 0;
            SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = value;
        } else if (opcode == 7507 || opcode == 7509) {
            final Object name = ActionOption.popTypedValue(SceneLoader.indexBuffer[--WidgetCache.stackPointer]);
            value = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
            final CachedPiece filter = ValueRecord.getCached(value);
            Archive tables = PieceSources.defaultRequest;
            final int schemaid = value >>> 12;
            // Narrowing needs a list loaded from the same table, compared using the key shifted
            // right by 12.
            if (schemaid != Client.listTableId) {
                throw new RuntimeException();
            }
            final List current = ListHolder.entries;
            if (current == null && current.isEmpty()) {
                throw new RuntimeException();
            }
            final List newEntries = filter.lookup(name, (value & StackTraces.NIBBLE_MASK) - 1);
            // retainAll runs on a new LinkedList copy, keeping in the old order only the rows the
            // new lookup also matched.
            final LinkedList narrowed = new LinkedList<>(ListHolder.entries);
            ListHolder.entries = narrowed;
            if (newEntries != null) {
                narrowed.retainAll(newEntries);
            } else {
                narrowed.clear();
            }
            // The row cursor restarts on the narrowed list; 7507 pushes its size and 7509 pushes
            // nothing.
            HttpRequest.rowIterator = ListHolder.entries.iterator();
            if (opcode == 7507) {
                SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = ListHolder.entries.size();
            }
        } else if (opcode == 7504 || opcode == 7510) {
            WidgetCache.stackPointer--;
            value = SceneLoader.indexBuffer[WidgetCache.stackPointer];
            int count = 0;
            final CachedPiece cached = (CachedPiece) Client.tableIndexCache.get(value);
            // Uses the cached index for the popped id when present, otherwise a new CachedPiece.
            // Unlike 7500, the whole popped value becomes Client.listTableId.
            ListHolder.entries = (cached == null ? new CachedPiece(PieceSources.defaultRequest, value) : cached)
                    .lookup(0, 0);
            if (ListHolder.entries != null) {
                Client.listTableId = value;
                HttpRequest.rowIterator = ListHolder.entries.iterator();
                count = ListHolder.entries.size();
            } else {
                Client.listTableId = -1;
                HttpRequest.rowIterator = null;
            }
            if (opcode == 7504) {
                SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = count;
            }
        } else if (opcode == 7501) {
            final Iterator rows = HttpRequest.rowIterator;
            // Pushes -1 once the rows run out or when no list is loaded.
            if (rows != null && rows.hasNext()) {
                SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = (Integer) HttpRequest.rowIterator.next();
            } else {
                SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = -1;
            }
        } else {
            return 2;
        }
        return 1;
    }
}
