package app.scene;

/** The common part of the world-map area data that LocationLoader reads (readBase reads it first). */
public abstract class BaseLoader {

    public BaseLoader() {
    }

    /** Reads the common part: the area's position and size at the given data type. */
    public void readBase(ByteReader reader, int dataType, boolean loaded) {
        // No file shows the base fields (BaseLoader has none, LocationLoader reads none).
        throw new UnsupportedOperationException("TODO ui");
    }
}
