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

    /**
     * Creates a child component of the given type for parent at index, built as script op 100
     * builds one, placed and sized by bounds (left, top, width, height as fractions of the parent)
     * through the fraction modes of the layout: position mode 3 and size mode 2, 16384 the whole.
     */
    public static Widget2 create(int type, Widget2 parent, int index, float[] bounds) {
        Widget2 child = new Widget2();
        child.type = type;
        child.alignment = child.widgetId = parent.widgetId;
        child.linkId = index;
        child.hidden = true;
        child.marginRight = 3;
        child.height = 3;
        child.offsetX = (int) (bounds[0] * 16384.0F);
        child.offsetY = (int) (bounds[1] * 16384.0F);
        child.borderSize = 2;
        child.borderWidth = 2;
        child.sizeX = (int) (bounds[2] * 16384.0F);
        child.sizeY = (int) (bounds[3] * 16384.0F);
        return child;
    }

    public static void reset() {
        // No file shows what this resets: its callers are the two calls in
        // TrackDecoder.resetWorld, reached only from ClientState3.resetState, which nothing calls.
        throw new UnsupportedOperationException("TODO client");
    }
}
