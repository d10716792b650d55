package app.scene;

/** The notice shown the first time the login server answers code 68 (client update). */
public final class UpdateNotice {

    public static void trigger() {
        throw new UnsupportedOperationException("TODO ui");
    }
}
