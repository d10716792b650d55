/*
 * Returns the ComponentTable for an id, first from ComponentTable.cache and otherwise by decoding
 * file id of group 33 in ComponentTable.archive. The result is always stored in the cache. The
 * file is a sequence of unsigned-short opcodes, each followed by that opcode's value, and opcode 0
 * ends it. The class also holds sixteen distinct static instances that carry no fields of their
 * own.
 */
package app.scene;

@Obfuscation.MemberAlias("da")
public final class ItemDefinitionLoader {

    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "(II)Lgh;")
    public static ComponentTable loadItemDefinition(int id) {
        {
            ComponentTable itemDefinition = (ComponentTable) ComponentTable.cache.get(id);
            // A cache hit returns the shared object, so callers that change it affect every later
            // lookup.
            if(itemDefinition != null) {
                return itemDefinition;
            }
        }

        {
            byte[] data = ComponentTable.archive.getFile(33, id, null);
            ComponentTable itemDefinition = new ComponentTable();
            itemDefinition.id = id;
            // When the file is missing, a definition holding only the id is still cached and
            // returned.
            if(data != null) {
                ByteReader buffer = new ByteReader(data);

                // Opcode-tagged fields, terminated by opcode 0
                while(true) {
                    int opcode = buffer.readUnsignedShort();
                    if(opcode == 0) {
                        break;
                    }

                    // Opcodes 1 and 6 read their values and discard them, which keeps the reader
                    // positioned on the next opcode.
                    if(opcode == 1) {
                        buffer.readSmart();
                    } else if(opcode == 2) {
                        itemDefinition.opcode2Value = buffer.readUnsignedShort();
                    } else if(opcode == 3) {
                        itemDefinition.opcode3Value = buffer.readUnsignedShort();
                    } else if(opcode == 4) {
                        // Opcode 4 reads no payload and sets minTicks to 0. Opcode 11 also sets
                        // minTicks, so whichever appears last in the file wins.
                        itemDefinition.minTicks = 0;
                    } else if(opcode == 5) {
                        itemDefinition.maxTicks = buffer.readSmart();
                    } else if(opcode == 6) {
                        buffer.readUnsignedShort();
                    } else if(opcode == 7) {
                        itemDefinition.primarySpriteId = buffer.readInt();
                    } else if(opcode == 8) {
                        itemDefinition.secondarySpriteId = buffer.readInt();
                    } else if(opcode != 11) {
                        if(opcode == 14) {
                            itemDefinition.barLength = buffer.readUnsignedShort();
                        } else if(opcode == 15) {
                            itemDefinition.barPadding = buffer.readUnsignedShort();
                        }
                    } else {
                        itemDefinition.minTicks = buffer.readSmart();
                    }
                }
            }

            // The value is passed first and the key second.
            ComponentTable.cache.put(itemDefinition, id);
            return itemDefinition;
        }
    }

    /**
     * Sixteen separate instances, typeFirst through typeSixteenth, are created once when the class
     * loads.
     */
    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "Lda;")
    public static final ItemDefinitionLoader typeFirst = new ItemDefinitionLoader();

    @Obfuscation.MemberAlias("ah")
    @Obfuscation.Descriptor(descriptor = "Lda;")
    public static final ItemDefinitionLoader typeSecond = new ItemDefinitionLoader();

    @Obfuscation.MemberAlias("ar")
    @Obfuscation.Descriptor(descriptor = "Lda;")
    public static final ItemDefinitionLoader typeThird = new ItemDefinitionLoader();

    @Obfuscation.MemberAlias("ao")
    @Obfuscation.Descriptor(descriptor = "Lda;")
    public static final ItemDefinitionLoader typeFourth = new ItemDefinitionLoader();

    @Obfuscation.MemberAlias("ab")
    @Obfuscation.Descriptor(descriptor = "Lda;")
    public static final ItemDefinitionLoader typeFifth = new ItemDefinitionLoader();

    @Obfuscation.MemberAlias("au")
    @Obfuscation.Descriptor(descriptor = "Lda;")
    public static final ItemDefinitionLoader typeSixth = new ItemDefinitionLoader();

    @Obfuscation.MemberAlias("aa")
    @Obfuscation.Descriptor(descriptor = "Lda;")
    public static final ItemDefinitionLoader typeSeventh = new ItemDefinitionLoader();

    @Obfuscation.MemberAlias("ac")
    @Obfuscation.Descriptor(descriptor = "Lda;")
    public static final ItemDefinitionLoader typeEighth = new ItemDefinitionLoader();

    @Obfuscation.MemberAlias("al")
    @Obfuscation.Descriptor(descriptor = "Lda;")
    public static final ItemDefinitionLoader typeNinth = new ItemDefinitionLoader();

    @Obfuscation.MemberAlias("az")
    @Obfuscation.Descriptor(descriptor = "Lda;")
    public static final ItemDefinitionLoader typeTenth = new ItemDefinitionLoader();

    @Obfuscation.MemberAlias("ap")
    @Obfuscation.Descriptor(descriptor = "Lda;")
    public static final ItemDefinitionLoader typeEleventh = new ItemDefinitionLoader();

    @Obfuscation.MemberAlias("av")
    @Obfuscation.Descriptor(descriptor = "Lda;")
    public static final ItemDefinitionLoader typeTwelfth = new ItemDefinitionLoader();

    @Obfuscation.MemberAlias("ax")
    @Obfuscation.Descriptor(descriptor = "Lda;")
    public static final ItemDefinitionLoader typeThirteenth = new ItemDefinitionLoader();

    @Obfuscation.MemberAlias("as")
    @Obfuscation.Descriptor(descriptor = "Lda;")
    public static final ItemDefinitionLoader typeFourteenth = new ItemDefinitionLoader();

    @Obfuscation.MemberAlias("ay")
    @Obfuscation.Descriptor(descriptor = "Lda;")
    public static final ItemDefinitionLoader typeFifteenth = new ItemDefinitionLoader();

    @Obfuscation.MemberAlias("ak")
    @Obfuscation.Descriptor(descriptor = "Lda;")
    public static final ItemDefinitionLoader typeSixteenth = new ItemDefinitionLoader();
}
