/*
 * Releases the shared sprite decoding arrays (offsets, widths, heights, palette and pixels) by
 * setting each static reference to null.
 */
package app.scene;

@Obfuscation.MemberAlias("ry")
public final class CacheCleaner {

    @Obfuscation.MemberAlias("ax")
    @Obfuscation.Descriptor(descriptor = "(I)V")
    public static void clearCaches() {
        SpriteDecoder.xOffsets = null;
        SpriteDecoder.yOffsets = null;
        SpriteDecoder.widths = null;
        StackTraces.spriteHeights = null;
        SpriteDecoder.palette = null;
        SpriteDecoder.pixels = null;
    }
}
