/*
 * Loads a ListDefinition by id, returning the cached instance when there is one and otherwise
 * reading file id of group 38 from ListDefinition.archive. The file is an opcode stream ended by
 * 0: opcode 3 fills per-column type lists and flat value arrays, and opcode 4 sets tableId. The
 * decoded definition, or an empty one when the file is absent, is always cached under the id
 * before it is returned.
 */
package app.scene;

import app.annotations.Descriptor;
import app.annotations.MemberAlias;

@MemberAlias("sg")
public final class ConfigHolder {

    @MemberAlias("at")
    @Descriptor(descriptor = "Ltu;")
    public ValueType holder;

    @MemberAlias("at")
    @Descriptor(descriptor = "(II)Ltf;")
    public static ListDefinition loadConfig(int id) {
        ListDefinition definition = (ListDefinition) ListDefinition.cache.get(id);
        if (definition != null) {
            return definition;
        }

        // With no data the default-constructed definition is still cached, so later calls for this
        // id skip the archive.
        byte[] data = ListDefinition.archive.getFile(38, id, null);
        definition = new ListDefinition();
        if (data != null) {
            ByteReader reader = new ByteReader(data);
            while (true) {
                int opcode = reader.readUnsignedByte();
                if (opcode == 0) {
                    break;
                }

                if (opcode == 3) {
                    int typeCount = reader.readUnsignedByte();

                    // Both arrays are sized from the first opcode-3 count; later blocks reuse them
                    // and index them by column id.
                    if (definition.columnValues == null) {
                        definition.columnValues = new Object[typeCount][];
                        definition.columnTypes = new int[typeCount][];
                    }

                    while (true) {
                        int id2 = reader.readUnsignedByte();
                        // A column id of 255 ends the column list of this block.
                        if (id2 == 255) {
                            break;
                        }

                        int arrayLen = reader.readUnsignedByte();
                        int[] types = new int[arrayLen];
                        for (int i = 0; i < arrayLen; i++) {
                            types[i] = reader.readSmart();
                        }

                        int recordCount = reader.readSmart();
                        // Values are stored row-major: record a, column b sits at arrayLen * a +
                        // b; with 3 columns, record 2 column 1 lands at index 7.
                        Object[] arr = new Object[recordCount * arrayLen];
                        for (int a = 0; a < recordCount; a++) {
                            for (int b = 0; b < arrayLen; b++) {
                                Object value;
                                // The column's type id selects the decoder through ContentTypes,
                                // so each value is read with its own column's format.
                                value = ContentTypes.typeOf(types[b]).decode(reader);
                                arr[arrayLen * a + b] = value;
                            }
                        }

                        definition.columnValues[id2] = arr;
                        definition.columnTypes[id2] = types;
                    }
                }

                if (opcode == 4) {
                    definition.tableId = reader.readUnsignedByte();
                }
            }
        }

        // Note the argument order: the definition comes first and the id second.
        ListDefinition.cache.put(definition, id);
        return definition;
    }
}
