package game;

@Obfuscation.MemberAlias("fl")
public abstract class Operation extends Node {

    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "(Luj;Ltz;I)Ltz;")
    public static final ParamTable readOps(Buffer reader, ParamTable table) {
        int size = reader.readUnsignedByte();
        if (table == null) {
            // The table is created only when none is passed in, with its capacity derived from the
            // entry count.
            int capacity = Bits.sizeFor(size);
            table = new ParamTable(capacity);
        }

        for (int i = 0; i < size; ++i) {
            int vw = reader.readUnsignedByte();
            // A type byte of 1 means a string value; any other value means a smart-encoded
            // integer. Each entry's key is a 24-bit medium.
            boolean isObject = vw == 1;
            int ps = reader.readMedium();
            table.add(isObject ? new StringNode(reader.readString()) : new IntegerNode(reader.readSmart()), ps);
        }

        return table;
    }

    @Obfuscation.MemberAlias("ah")
    @Obfuscation.Descriptor(descriptor = "(Lfc;I)V")
    public abstract void apply(WorldState object);

    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "(Luj;I)V")
    public abstract void execute(Buffer reader);
}
