package app.scene;

/** The target flags of the selected spell or item (bit 1: players), and the login screen draw. */
public final class FlagBits {

    public static int value;

    private FlagBits() {
    }

    /** Draws the title and login screen. */
    public static void drawLoginScreen(Font font, ClippedBlitter smallFont, ClippedBlitter boldFont) {
        throw new UnsupportedOperationException("TODO ui");
    }
}
