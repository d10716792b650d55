package game;

/** Colour conversion used by ColorPalette. */
public final class ChatLog {

    /** The RGB colour for a hue (0..1) and saturation. */
    public static int toRgb(float hue, double saturation) {
        throw new UnsupportedOperationException("TODO gfx");
    }
}
