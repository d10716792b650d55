package app.scene;

@Obfuscation.MemberAlias("md")
public final class StateLoader {

    @Obfuscation.MemberAlias("fg")
    @Obfuscation.Descriptor(descriptor = "Loh;")
    public static PieceRequest cachedData;

    @Obfuscation.MemberAlias("ab")
    @Obfuscation.Descriptor(descriptor = "(Lol;Ljava/lang/String;Ljava/lang/String;B)Lup;")
    public static LoadContext loadState(Archive archive, String clientType) {
        if (!archive.contains(clientType, "")) {
            return null;
        }
        int identifier = archive.getGroupId(clientType);
        int index = archive.getFileId(identifier, "");
        LoadContext state;
        ArchiveKeys entry = ArchiveKeys.none;

        byte[] data = archive.getFile(identifier, index, null);

        boolean success;
        if (data == null) {
            success = false;
        } else {
            SpriteDecoder.decode(data);
            success = true;
        }

        if (success) {
            state = new LoadContext();
            state.width = SpriteData.width;
            state.height = ErrorReporter.spriteHeight;
            state.offsetX = SpriteData.xOffsets[0];
            state.offsetY = SpriteData.yOffsets[0];
            state.subWidth = SpriteData.subWidths[0];
            state.subHeight = StackTraces.scratch[0];
            state.palette = SpriteData.palette;
            state.pixels = SpritePixels.pixels[0];

            SpriteData.xOffsets = null;
            SpriteData.yOffsets = null;
            SpriteData.subWidths = null;
            StackTraces.scratch = null;
            SpriteData.palette = null;
            SpritePixels.pixels = null;
        } else {
            state = null;
        }

        return state;
    }
}
