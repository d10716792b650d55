package app.scene;

/** The colour tag put before a combat level in menus, chosen by the level difference. */
public final class LevelText {

    public static String levelColorTag(int level, int ownLevel) {
        // No file shows the colours for the level differences.
        throw new UnsupportedOperationException("TODO ui");
    }
}
