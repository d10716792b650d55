package app.scene;

/** Notes a change of a client var (varp) made on the client side, e.g. a toggled button. */
public final class SettingChanges {

    public static void notifyChanged(int varp) {
        throw new UnsupportedOperationException("TODO ui");
    }
}
