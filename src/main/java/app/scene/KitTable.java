package app.scene;

/** The number of identity kits in the config archive. */
public final class KitTable {

    public static int count;

    private KitTable() {
    }
}
