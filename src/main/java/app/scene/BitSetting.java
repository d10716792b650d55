/*
 * Describes two lookups and one setting operation. lookupNode and checkFlag are static lookups:
 * one fetches a MapElementDefinition by id, the other asks a LocType whether textures for a type
 * are ready. A BitSetting instance is first filled by execute from a ByteReader, then applied
 * through apply. apply writes an integer into a bit range of one slot of an ObjectDef's ids array.
 */
package app.scene;

@Obfuscation.MemberAlias("fj")
public final class BitSetting extends game.Operation {
    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "(II)Lgr;")
    public static MapElementDefinition lookupNode(int id) {
        // Returns the stored definition only when id is in range and that entry is non-null.
        // Otherwise it builds a new MapElementDefinition for the id and does not put it in the
        // array.
        return id >= 0 && id < MapElementDefinition.definitions.length && MapElementDefinition.definitions[id] != null ? MapElementDefinition.definitions[id] : new MapElementDefinition(id);
    }

    @Obfuscation.MemberAlias("aw")
    @Obfuscation.Descriptor(descriptor = "(IIB)Z")
    public static final boolean checkFlag(int id, int type) {
        // Types 11 and 5 to 8 are folded into 10 and 4 before the texture check, so they share the
        // answer of their base type.
        LocType locType = ObjectLoader.getLocType(id);
        if (type == 11) {
            type = 10;
        }

        if (type >= 5 && type <= 8) {
            type = 4;
        }

        return locType.texturesReady(type);
    }

    @Obfuscation.HashAnnotation(intValue = -949021879)
    @Obfuscation.MemberAlias("ah")
    public int shift;
    @Obfuscation.HashAnnotation(intValue = -444644241)
    @Obfuscation.MemberAlias("ar")
    public int width;
    @Obfuscation.HashAnnotation(intValue = 1952126939)
    @Obfuscation.MemberAlias("ao")
    public int span;

    @Obfuscation.HashAnnotation(intValue = 363593983)
    @Obfuscation.MemberAlias("at")
    public int index = -1;

    @Obfuscation.Descriptor(descriptor = "(Lfv;)V")
    public BitSetting() {
    }

    @Override
    @Obfuscation.MemberAlias("ah")
    @Obfuscation.Descriptor(descriptor = "(Lfc;I)V")
    public final void apply(ObjectDef target) {
        int slot = this.index;
        int value = this.shift;
        int lowBit = this.width;
        int highBit = this.span;
        // Writes the value into bits lowBit..highBit of the selected slot.
        int lowMask = (1 << lowBit) - 1;
        // A shift of 32 would wrap to a shift of 0, so bit 31 takes the all-ones mask directly.
        // For lowBit 4 and highBit 7: lowMask is 15, highMask is 255, mask is 240.
        int highMask = highBit != 31 ? -1 + (1 << highBit + 1) : -1;
        int mask = highMask ^ lowMask;
        // Value bits above the range are dropped by the mask. With lowBit 4, value 5 gives bits
        // 80.
        int bits = value << lowBit & mask;
        // The slot is rewritten only when its masked bits differ, and bits outside the mask are
        // kept.
        if ((target.ids[slot] & mask) != bits) {
            target.ids[slot] = target.ids[slot] & ~mask | bits;
        }

    }

    @Override
    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "(Luj;I)V")
    public final void execute(ByteReader reader) {
        // The read order fixes the wire layout: an unsigned short slot, an int value, then two
        // unsigned bytes for the low and high bit.
        this.index = reader.readUnsignedShort();
        this.shift = reader.readInt();
        this.width = reader.readUnsignedByte();
        this.span = reader.readUnsignedByte();
    }
}
