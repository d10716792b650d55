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
    public static ConfigDefinition loadConfig(int id) {
        ConfigDefinition definition = (ConfigDefinition) ConfigDefinition.cache.get(id);
        if (definition != null) {
            return definition;
        }

        byte[] data = ConfigDefinition.archive.readEntry(38, id, null);
        definition = new ConfigDefinition();
        if (data != null) {
            ByteReader reader = new ByteReader(data);
            while (true) {
                int opcode = reader.readUByte();
                if (opcode == 0) {
                    break;
                }

                if (opcode == 3) {
                    int typeCount = reader.readUByte();

                    if (definition.values == null) {
                        definition.values = new Object[typeCount][];
                        definition.indices = new int[typeCount][];
                    }

                    while (true) {
                        int id2 = reader.readUByte();
                        if (id2 == 255) {
                            break;
                        }

                        int arrayLen = reader.readUByte();
                        int[] types = new int[arrayLen];
                        for (int i = 0; i < arrayLen; i++) {
                            types[i] = reader.readSmart();
                        }

                        int recordCount = reader.readSmart();
                        Object[] arr = new Object[recordCount * arrayLen];
                        for (int a = 0; a < recordCount; a++) {
                            for (int b = 0; b < arrayLen; b++) {
                                Object value;
                                value = ContentTypes.typeOf(types[b]).decode(reader);
                                arr[arrayLen * a + b] = value;
                            }
                        }

                        definition.values[id2] = arr;
                        definition.indices[id2] = types;
                    }
                }

                if (opcode == 4) {
                    definition.payload = reader.readPayload();
                }
            }
        }

        ConfigDefinition.cache.put(definition, id);
        return definition;
    }
}
