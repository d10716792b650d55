/*
 * Groups unrelated statics under one name: a flag, a camera height, and a method that flushes two
 * preference stores to disk. The player settings are always written first. The second store is
 * written only when it exists.
 */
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
     * Writes the client preferences to disk now: the player's (Mixer.settings, the volumes, display
     * options and remembered name that the callers have just changed) to preferences.dat, and the
     * preferences2.dat of the settings store the loading made (nothing before the loading made it).
     */
    public static void saveSettings() {
        // Runs first and without a condition, so the player's preferences are written even before
        // loading has finished.
        Mixer.settings.save();
        PropertyStore store = ModelSlots.pendingRequests;
        if (store != null) {
            store.writeToFile();
        }
    }
}
