/*
 * Each instance holds a width, a height and two offsets, which the copy constructor copies field
 * by field. loadSprites fetches a file from an archive and runs SpriteDecoder on it. It then
 * builds one Sprite per decoded frame, expanding each frame's byte palette indices into int
 * pixels. Afterwards it nulls the decoder's shared per-frame arrays, so each call depends on
 * decode having just filled them.
 */
package app.scene;

@Obfuscation.MemberAlias("ky")
public final class SpriteLoader {

    @Obfuscation.Descriptor(descriptor = "(Lky;)V")
    public SpriteLoader(SpriteLoader loader) {
        this.width = loader.width;
        this.height = loader.height;
        this.offsetX = loader.offsetX;
        this.offsetY = loader.offsetY;
    }

    @Obfuscation.MemberAlias("at")
    @Obfuscation.HashAnnotation(intValue = 1632182417)
    public int width;

    @Obfuscation.MemberAlias("ah")
    @Obfuscation.HashAnnotation(intValue = -1512330425)
    public int height;

    @Obfuscation.MemberAlias("ar")
    @Obfuscation.HashAnnotation(intValue = -1705979805)
    public int offsetX;

    @Obfuscation.MemberAlias("ao")
    @Obfuscation.HashAnnotation(intValue = -2066830911)
    public int offsetY;

    public SpriteLoader() {

    }

    @Obfuscation.MemberAlias("ah")
    @Obfuscation.Descriptor(descriptor = "(Lol;IIB)[Luz;")
    public static Sprite[] loadSprites(Archive archive, int name, int flags) {
        // Returns null without decoding when the archive has no such file.
        byte[] data = archive.getFile(name, flags, null);

        boolean loaded = data != null;
        if(loaded) {
            SpriteDecoder.decode(data);
        }

        if(!loaded) {
            return null;
        } else {
            Sprite[] sprites = new Sprite[SpriteDecoder.count];

            for(int count = 0; count < SpriteDecoder.count; ++count) {
                Sprite sprite = new Sprite();
                sprites[count] = sprite;
                sprite.maxWidth = SpriteDecoder.maxWidth;
                sprite.maxHeight = SpriteDecoder.maxHeight;
                sprite.offsetX = SpriteDecoder.xOffsets[count];
                sprite.offsetY = SpriteDecoder.yOffsets[count];
                sprite.width = SpriteDecoder.widths[count];
                // Frame heights come from StackTraces.spriteHeights rather than SpriteDecoder.
                // That array is cleared together with the decoder's arrays below.
                sprite.height = StackTraces.spriteHeights[count];
                // Each frame's pixel byte array must hold at least width times height entries.
                int size = sprite.width * sprite.height;
                byte[] pixels = SpriteDecoder.pixels[count];
                sprite.pixels = new int[size];

                for(int i = 0; i < size; ++i) {
                    // Masking with 255 turns a signed byte into an index from 0 to 255. For
                    // example, byte -1 reads palette[255].
                    sprite.pixels[i] = SpriteDecoder.palette[pixels[i] & 255];
                }
            }

            // Only the per-frame arrays and the palette are cleared here. count, maxWidth and
            // maxHeight keep their last values.
            SpriteDecoder.xOffsets = null;
            SpriteDecoder.yOffsets = null;
            SpriteDecoder.widths = null;
            StackTraces.spriteHeights = null;
            SpriteDecoder.palette = null;
            SpriteDecoder.pixels = null;
            return sprites;
        }
    }
}
