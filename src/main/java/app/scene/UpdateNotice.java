package app.scene;

/** The notice shown the first time the login server answers code 68 (client update). */
public final class UpdateNotice {

    public static void trigger() {
        // No file shows what the notice shows or does (its one caller only calls it).
        throw new UnsupportedOperationException("TODO ui");
    }
}
