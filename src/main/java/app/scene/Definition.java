package app.scene;

/**
 * An update record that is read from a buffer and then applied to an EncodeStream (ColourTag,
 * EventBus and SceneBuilder are its kinds).
 */
@Obfuscation.MemberAlias("gi")
public abstract class Definition {

    public Definition() {
    }

    /** Reads the record. */
    public abstract void read(ByteReader reader);

    /** Applies the record. */
    public abstract void write(EncodeStream stream);

    /** Creates a child component of the given type for parent at index. */
    public static Widget2 create(int type, Widget2 parent, int index, float[] bounds) {
        throw new UnsupportedOperationException("TODO ui");
    }

    public static void reset() {
        // No file shows what this resets: its callers are the two calls in
        // TrackDecoder.resetWorld, reached only from ClientState3.resetState, which nothing calls.
        throw new UnsupportedOperationException("TODO client");
    }
}
