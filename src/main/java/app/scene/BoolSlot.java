/*
 * An operation that reads a slot index and a boolean from a byte stream, then writes that boolean
 * into one entry of an object definition's enabled array. execute must run before apply, because
 * index starts at -1 and apply uses it directly as an array index.
 */
package app.scene;

@Obfuscation.MemberAlias("fs")
public final class BoolSlot extends game.Operation {

    @Obfuscation.HashAnnotation(intValue = -322943895)
    @Obfuscation.MemberAlias("ar")
    public static int sharedCounter;
    @Obfuscation.MemberAlias("fj")
    @Obfuscation.Descriptor(descriptor = "Loh;")
    public static PieceRequest sharedBuffer;

    @Obfuscation.MemberAlias("ah")
    public boolean value;
    @Obfuscation.HashAnnotation(intValue = -896259429)
    @Obfuscation.MemberAlias("at")
    public int index = -1;

    @Obfuscation.Descriptor(descriptor = "(Lfv;)V")
    public BoolSlot() {
    }

    @Override
    @Obfuscation.MemberAlias("ah")
    @Obfuscation.Descriptor(descriptor = "(Lfc;I)V")
    public final void apply(ObjectDef objectDef) {
        if (objectDef.enabled[this.index] != this.value) {
            objectDef.enabled[this.index] = this.value;
        }

    }

    @Override
    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "(Luj;I)V")
    public final void execute(ByteReader byteReader) {
        // Reads an unsigned 16-bit slot index, then one unsigned byte; only the byte value 1
        // decodes as true, so 0, 2 or 255 all give false.
        this.index = byteReader.readUnsignedShort();
        this.value = byteReader.readUnsignedByte() == 1;
    }
}
