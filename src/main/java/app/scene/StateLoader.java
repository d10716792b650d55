/*
 * Reads one image entry from an archive and decodes it with SpriteDecoder, which leaves its output
 * in static arrays. The first frame's offsets, sizes, palette and pixels are copied into a new
 * LoadContext, and those statics are then cleared.
 */
package app.scene;

@Obfuscation.MemberAlias("md")
public final class StateLoader {

    @Obfuscation.MemberAlias("fg")
    @Obfuscation.Descriptor(descriptor = "Loh;")
    public static PieceRequest cachedData;

    @Obfuscation.MemberAlias("ab")
    @Obfuscation.Descriptor(descriptor = "(Lol;Ljava/lang/String;Ljava/lang/String;B)Lup;")
    public static LoadContext loadState(Archive archive, String clientType) {
        if (!archive.containsFile(clientType, "")) {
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
            // The copy below must follow the decode directly, before another decode replaces the
            // static results.
            SpriteDecoder.decode(data);
            success = true;
        }

        if (success) {
            state = new LoadContext();
            state.width = SpriteDecoder.maxWidth;
            state.height = SpriteDecoder.maxHeight;
            // Only index 0 of each per-frame array is used, and the height comes from
            // StackTraces.spriteHeights.
            state.offsetX = SpriteDecoder.xOffsets[0];
            state.offsetY = SpriteDecoder.yOffsets[0];
            state.subWidth = SpriteDecoder.widths[0];
            state.subHeight = StackTraces.spriteHeights[0];
            state.palette = SpriteDecoder.palette;
            state.pixels = SpriteDecoder.pixels[0];

            // The LoadContext keeps its own references to the palette and first pixel array after
            // the statics are cleared.
            SpriteDecoder.xOffsets = null;
            SpriteDecoder.yOffsets = null;
            SpriteDecoder.widths = null;
            StackTraces.spriteHeights = null;
            SpriteDecoder.palette = null;
            SpriteDecoder.pixels = null;
        } else {
            state = null;
        }

        return state;
    }
}
