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
     * The view is the one an item model component gets (ScriptWidgetOps 1200 copies the fields,
     * TaskRunner's model component draws with them): yaw offsetX, pitch offsetY, roll offsetZ,
     * x offset rotationA, y offset rotationB, and the zoom price scaled by 32 over the width (36),
     * with the model raised by half its height, in perspective at focal length 512. Outline 1
     * gives a black outline, 2 a white one around that; a non-zero shadow colour a drop shadow
     * (as Widget2.applyTransforms does for sprites). Quantity mode 0 shows no count, 1 always,
     * 2 when it is not 1: the count in yellow, small font, top left. The note form (no file holds
     * a note's art) is the model drawn smaller on a pale card. Null while the model is missing.
     */
    public static Sprite getItemSprite(int itemId, int quantity, int outline, int shadow, int quantityMode, boolean noted) {
        ItemDef item = DefLookup.getItemDef(itemId).resolveStackVariant(quantity);
        LitModel model = item.buildLitModel(1);
        if (model == null) {
            return null;
        }
        Sprite sprite = new Sprite(36, 32);
        // The 2D and 3D targets are turned to the sprite and back, so the interface being drawn
        // goes on where it was.
        int[] pixels = RasterBuffers.pixels;
        int width = RasterBuffers.width;
        int height = RasterBuffers.height;
        float[] depth = RasterBuffers.depthBuffer;
        int clipLeft = RasterBuffers.clipLeft;
        int clipTop = RasterBuffers.clipTop;
        int clipRight = RasterBuffers.clipRight;
        int clipBottom = RasterBuffers.clipBottom;
        StreamState clip = Rasterizer.clipState;
        int[] centre = {clip.width, clip.height, clip.rowCount, clip.columnCount, clip.lastIndex, clip.markerCount};
        int focalLength = ClientState2.focalLength;
        RasterBuffers.setBuffer(sprite.pixels, 36, 32, new float[36 * 32]);
        Rasterizer.updateScanlines();
        ClientState2.focalLength = 512;
        int zoom = item.price * 32 / 36;
        if (noted) {
            RasterBuffers.fillRect(4, 2, 28, 28, 0xe8e0b0);
            zoom = zoom * 3 / 2;
        }
        int pitch = item.offsetY & 2047;
        int sceneY = Rasterizer.sinTable[pitch] * zoom >> 16;
        int sceneZ = Rasterizer.cosTable[pitch] * zoom >> 16;
        model.calculateBounds();
        model.draw(item.offsetX, item.offsetZ, pitch, item.rotationA, model.height / 2 + sceneY + item.rotationB, sceneZ + item.rotationB);
        if (outline >= 1) {
            sprite.outline(1);
        }
        if (outline >= 2) {
            sprite.outline(0xffffff);
        }
        if (shadow != 0) {
            sprite.tint(shadow);
        }
        RasterBuffers.setBuffer(sprite.pixels, 36, 32, null);
        Font font = Block.sharedLoader;
        if (font != null && (quantityMode == 1 || quantityMode == 2 && quantity != 1)) {
            // The font's own colours are left as they were for its other users.
            int colour = font.colour;
            int textShadow = font.shadow;
            font.drawTextColored(Numbers.formatCount(quantity), 0, font.ascent, 0xffff00, 1);
            font.setColors(colour, textShadow);
        }
        ClientState2.focalLength = focalLength;
        RasterBuffers.setBuffer(pixels, width, height, depth);
        RasterBuffers.setClip(clipLeft, clipTop, clipRight, clipBottom);
        Rasterizer.updateScanlines();
        clip.width = centre[0];
        clip.height = centre[1];
        clip.rowCount = centre[2];
        clip.columnCount = centre[3];
        clip.lastIndex = centre[4];
        clip.markerCount = centre[5];
        return sprite;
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
