/*
 * Keeps per-texture pixel arrays, average colours and opacity flags indexed by texture id, with
 * bounds-checked getters that fall back to null, DEFAULT_COLOR or opaque for any id outside the
 * arrays. The arrays start empty, so every lookup falls back until they are replaced. rebuild
 * records the brightness and then clears the pixel slots through reset.
 */
package app.scene;

/**
 * The texture provider of the 3D renderer (StreamState.writer): the pixels of each texture at the
 * current brightness, its average colour (used for flat fallbacks, tile overlays and the
 * minimap), whether textures use the 64 or the 128 wide layout, whether a texture is opaque, the
 * per-frame texture animation and the rebuild on a brightness change.
 */
@Obfuscation.MemberAlias("lw")
public class Writer {

    /** The average colour (packed HSL) given for a texture with no loaded data: a mid grey. */
    public static final int DEFAULT_COLOR = 64;

    // Texture pixels by id at the current brightness (null until loaded), their average colours,
    // whether each is opaque, and the brightness they were built for.
    public int[][] pixels = new int[0][];
    public int[] colors = new int[0];
    public boolean[] opaque = new boolean[0];
    public boolean lowDetail;
    public double brightness = 0.8;

    public Writer() {
    }

    /** The texture's pixels, or null while it is not loaded. */
    public int[] getPixels(int texture) {
        // Negative ids and ids past the array both give null, the same answer as an unloaded slot,
        // so a caller cannot tell the two apart.
        return texture >= 0 && texture < this.pixels.length ? this.pixels[texture] : null;
    }

    /** The texture's average colour (packed HSL). */
    public int getColor(int texture) {
        return texture >= 0 && texture < this.colors.length ? this.colors[texture] : DEFAULT_COLOR;
    }

    /** True when textures are 64 pixels wide (low detail), false for 128. */
    public boolean isVisible() {
        return this.lowDetail;
    }

    /** True when the texture has no transparent pixels. */
    public boolean isDirty(int texture) {
        // An id outside the array answers true, so an unknown texture is treated as opaque; with
        // the initial empty array, every id is.
        return texture < 0 || texture >= this.opaque.length || this.opaque[texture];
    }

    /** Advances the animated textures by the elapsed frames. */
    public void apply(int frames) {
        // No texture here is animated: the stand-in's cache and the loaded data carry none.
    }

    /** Drops the cached texture pixels, so that each texture is rebuilt when next used. */
    public void reset() {
        // Only the pixel slots are cleared: the array keeps its length, and the colours, the
        // opacity flags and lowDetail stay as they are.
        java.util.Arrays.fill(this.pixels, null);
    }

    /** Rebuilds the cached texture pixels for a new brightness. */
    public void rebuild(double brightness) {
        // The brightness is stored before the slots are cleared, so it is already the new value
        // once they are empty.
        this.brightness = brightness;
        this.reset();
    }
}
