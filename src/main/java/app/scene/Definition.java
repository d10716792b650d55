/*
 * Defines an abstract record that is read from a ByteReader and then applied to an EncodeStream,
 * plus two static helpers that share no state with the records. create builds a detached Widget2
 * placed and sized in fractional units of 16384. reset clears the shared social lists held in
 * ArrayUtils.socialState.
 */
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
        // The chained assignment gives both alignment and widgetId the parent's widgetId, so the
        // child carries its parent's id in two fields.
        child.alignment = child.widgetId = parent.widgetId;
        child.linkId = index;
        child.hidden = true;
        child.marginRight = 3;
        child.height = 3;
        // Each fraction is scaled to 16384 and truncated: a left of 0.25 gives offsetX 4096, and a
        // width of 1.0 gives sizeX 16384. bounds must hold at least four entries.
        child.offsetX = (int) (bounds[0] * 16384.0F);
        child.offsetY = (int) (bounds[1] * 16384.0F);
        child.borderSize = 2;
        child.borderWidth = 2;
        child.sizeX = (int) (bounds[2] * 16384.0F);
        child.sizeY = (int) (bounds[3] * 16384.0F);
        return child;
    }

    /**
     * Empties the account's name lists (the friend and ignore lists, ArrayUtils.socialState) and
     * puts the friend list back to loading (state 0, read by script op 3600). A reading, since no
     * file shows it: the records above update such lists (a name, a world and a rank an entry),
     * resetWorld drops every other per-account state around the two calls, and the server sends
     * the lists again after the next login. Called twice by TrackDecoder.resetWorld (the full reset
     * of ClientState3.resetState, which nothing calls); the second call finds them empty.
     */
    public static void reset() {
        SocialState social = ArrayUtils.socialState;
        // A null socialState is left untouched, so calling reset before any lists exist does
        // nothing.
        if (social != null) {
            social.friends.clear();
            social.ignores.clear();
            social.listType = 0;
        }
    }
}
