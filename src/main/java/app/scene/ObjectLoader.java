package app.scene;

/** Loads location definitions (LocType) by id. */
public final class ObjectLoader {

    private ObjectLoader() {
    }

    /** The location definition with the given id, loaded and cached on first use. */
    public static LocType getLocType(int id) {
        throw new UnsupportedOperationException("TODO cache");
    }
}
