package app.scene;

@mapping.MemberAlias("ga")
public final class ColourTag extends Definition {
    @mapping.MemberAlias("fb")
    @mapping.Descriptor(
            descriptor = "Lro;"
    )
    public static SocketStream fontLoader;

    @mapping.MemberAlias("at")
    public String text;

    @mapping.MemberAlias("ah")
    public byte offsetX;

    @mapping.MemberAlias("ar")
    public byte offsetY;

    @mapping.MemberAlias("ah")
    @mapping.Descriptor(
            descriptor = "(II)Ljava/lang/String;"
    )
    public static String colourTag(int colour) {
        // Hex is unpadded, so 0x00ff00 gives "<col=ff00>".
        return "<col=" + Integer.toHexString(colour) + ">";
    }

    @mapping.Descriptor(
            descriptor = "(Lgi;)V"
    )
    public ColourTag() {
    }

    /**
     * Renders the inventory icon of an item: its model drawn into a 36 x 32 sprite, with the
     * outline and shadow colours and the quantity text in the given mode; noted draws the note form.
     */
    public static Sprite getItemSprite(int itemId, int quantity, int outline, int shadow, int quantityMode, boolean noted) {
        // TODO scene: no file shows which ItemDef fields give the icon's zoom, angles and offsets.
        throw new UnsupportedOperationException("TODO scene");
    }

    @mapping.MemberAlias("at")
    @Override
    @mapping.Descriptor(
            descriptor = "(Luj;I)V"
    )
    public final void read(ByteReader in) {
        // Offsets follow only when text is present; one byte between them is read and discarded.
        this.text = in.readNullableString();
        if (this.text != null) {
            in.readUnsignedByte();
            this.offsetX = in.readByte();
            this.offsetY = in.readByte();
        }
    }

    @mapping.MemberAlias("ah")
    @Override
    @mapping.Descriptor(
            descriptor = "(Lgn;B)V"
    )
    public final void write(EncodeStream stream) {
        // Offsets are written only alongside non-null text, matching read.
        stream.text = this.text;
        if (stream.text != null) {
            stream.offsetX = this.offsetX;
            stream.offsetY = this.offsetY;
        }
    }
}
