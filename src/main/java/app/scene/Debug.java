package app.scene;

/**
 * Loose statics that callers reach as Debug: the debug switch LunaActivity turns off at start,
 * the camera height of the alternate camera set, and the settings save.
 */
public final class Debug {

    public static boolean enabled;
    /** Camera height (y) of the alternate camera set (ModelData.renderScene). */
    public static int sprite;

    private Debug() {
    }

    /**
     * Writes the client preferences to disk now: the preferences file (preferences2.dat) of the
     * settings store the loading made; nothing is written before the loading has made it.
     */
    public static void saveSettings() {
        PropertyStore store = ModelSlots.pendingRequests;
        if (store != null) {
            store.writeToFile();
        }
    }
}
