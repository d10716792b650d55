/*
 * Defines three value kinds, for Integer, Long and String. Each has an index, a tag that getId
 * returns, its Java class and a Codec that decode uses to read a value. forClass finds the kind
 * for a class. The static applyFlag queues a widget's scripts once loadWidget succeeds. The static
 * projectToScreen projects a world point and leaves the screen position in ClientState2.projectedX
 * and projectedY, or -1 for both.
 */
package app.scene;

@Obfuscation.MemberAlias("tu")
public final class ValueType
        implements Prioritized {
    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor="Ltu;")
    public static final ValueType INTEGER = new ValueType(0, 0, Integer.class, new IntegerCodec());
    @Obfuscation.MemberAlias("ah")
    @Obfuscation.Descriptor(descriptor="Ltu;")
    public static final ValueType LONG = new ValueType(1, 1, Long.class, new LongCodec());
    @Obfuscation.MemberAlias("ar")
    @Obfuscation.Descriptor(descriptor="Ltu;")
    public static final ValueType STRING = new ValueType(2, 2, String.class, new StringCodec());
    @Obfuscation.HashAnnotation(intValue=-1834723601)
    @Obfuscation.MemberAlias("ao")
    public final int index;
    @Obfuscation.HashAnnotation(intValue=-1386698711)
    @Obfuscation.MemberAlias("ab")
    public final int tag;
    @Obfuscation.MemberAlias("au")
    public final Class type;
    @Obfuscation.MemberAlias("aa")
    @Obfuscation.Descriptor(descriptor="Ltc;")
    public final Codec codec;
    @Obfuscation.MemberAlias("ft")
    @Obfuscation.Descriptor(descriptor="Loh;")
    public static PieceRequest handler;

    @Obfuscation.Descriptor(descriptor="(IILjava/lang/Class;Ltc;)V")
    public ValueType(int index, int tag, Class type, Codec codec) {
        this.index = index;
        this.tag = tag;
        this.type = type;
        this.codec = codec;
    }

    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor="(I)[Ltu;")
    public static ValueType[] values() {
        // A new array is built on each call, so a caller changing it does not affect the
        // constants.
        return new ValueType[]{INTEGER, LONG, STRING};
    }

    @Override
    @Obfuscation.MemberAlias("ah")
    @Obfuscation.Descriptor(descriptor="(B)I")
    public final int getId() {
        return this.tag;
    }

    /** The value type for values of the class, or null when there is none. */
    public static ValueType forClass(Class type) {
        // Classes are matched by ==, so a subclass or a primitive class such as int.class finds no
        // kind and gives null.
        for (ValueType valueType : values()) {
            if (valueType.type == type) {
                return valueType;
            }
        }
        return null;
    }

    @Obfuscation.MemberAlias("ao")
    @Obfuscation.Descriptor(descriptor="(Luj;I)Ljava/lang/Object;")
    public final Object decode(ByteReader reader) {
        return this.codec.read(reader);
    }

    @Obfuscation.MemberAlias("mv")
    @Obfuscation.Descriptor(descriptor="(III)V")
    public static final void applyFlag(int flag, int argument) {
        // When loadWidget(flag) returns false nothing is queued.
        if (Interfaces.loader.loadWidget(flag)) {
            ScriptOrderComparator.queueScripts(Interfaces.loader.widgets[flag], argument);
        }
    }

    @Obfuscation.MemberAlias("ju")
    @Obfuscation.Descriptor(descriptor="(IIIS)V")
    public static final void projectToScreen(int worldX, int worldY, int z) {
        // Points outside 128..13056 on either axis, which is 1 to 102 tiles, give -1 for both
        // outputs.
        if (worldX >= 128 && worldY >= 128 && worldX <= 13056 && worldY <= 13056) {
            // Height is the terrain at the point minus z. All three axes are then made relative to
            // NetConfig.sequence, CameraPosition.y and MinimapRenderer.flags.
            int localHeight = TileHeights.getTileHeight(worldX, worldY, ClientState.timer) - z;
            worldX -= NetConfig.sequence;
            localHeight -= CameraPosition.y;
            worldY -= MinimapRenderer.flags;
            int sinPitch = Rasterizer.sinTable[PropertyStore.storeCount];
            int cosPitch = Rasterizer.cosTable[PropertyStore.storeCount];
            int sinYaw = Rasterizer.sinTable[CameraState.yaw];
            int cosYaw = Rasterizer.cosTable[CameraState.yaw];
            // The point is rotated by CameraState.yaw around the vertical axis, then by the pitch
            // table index PropertyStore.storeCount. Each sum of table products is shifted right by
            // 16.
            int rotX = worldX * cosYaw + worldY * sinYaw >> 16;
            int rotY = worldY * cosYaw - worldX * sinYaw >> 16;
            int depth = localHeight * cosPitch - rotY * sinPitch >> 16;
            int screenDepth = localHeight * sinPitch + rotY * cosPitch >> 16;
            // points too close to or behind the camera are not projected
            if (screenDepth >= 50) {
                // The offset from the view centre is the coordinate times focalLength divided by
                // screenDepth. For example, rotX 100 with focalLength 512 and screenDepth 1000
                // lands 51 pixels right of centre.
                ClientState2.projectedX = ClientState2.viewWidth / 2 + rotX * ClientState2.focalLength / screenDepth;
                ClientState2.projectedY = ClientState2.viewHeight / 2 + depth * ClientState2.focalLength / screenDepth;
            } else {
                ClientState2.projectedX = -1;
                ClientState2.projectedY = -1;
            }
            return;
        }
        ClientState2.projectedY = -1;
        ClientState2.projectedX = -1;
    }
}
