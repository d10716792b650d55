package app.scene;

/**
 * The texture provider of the 3D renderer (StreamState.writer): the pixels of each texture at the
 * current brightness, its average colour (used for flat fallbacks, tile overlays and the
 * minimap), whether textures use the 64 or the 128 wide layout, whether a texture is opaque, the
 * per-frame texture animation and the rebuild on a brightness change.
 */
@Obfuscation.MemberAlias("lw")
public class Writer {

    public Writer() {
    }

    /** The texture's pixels, or null while it is not loaded. */
    public int[] getPixels(int texture) {
        throw new UnsupportedOperationException("TODO scene");
    }

    /** The texture's average colour (packed HSL). */
    public int getColor(int texture) {
        throw new UnsupportedOperationException("TODO scene");
    }

    /** True when textures are 64 pixels wide (low detail), false for 128. */
    public boolean isVisible() {
        throw new UnsupportedOperationException("TODO scene");
    }

    /** True when the texture has no transparent pixels. */
    public boolean isDirty(int texture) {
        throw new UnsupportedOperationException("TODO scene");
    }

    /** Advances the animated textures by the elapsed frames. */
    public void apply(int frames) {
        throw new UnsupportedOperationException("TODO scene");
    }

    /** Drops the cached texture pixels, so that each texture is rebuilt when next used. */
    public void reset() {
        throw new UnsupportedOperationException("TODO scene");
    }

    /** Rebuilds the cached texture pixels for a new brightness. */
    public void rebuild(double brightness) {
        throw new UnsupportedOperationException("TODO scene");
    }
}
