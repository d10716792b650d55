package app.scene;

import java.util.ArrayList;

/**
 * The web content of a type-11 component: its request (primary), the parsed text with its
 * variables, the sprite entries and config entries that become its children, its bounds as
 * fractions of the component size, and a load state (0 waiting for data, 1 loading entries,
 * 2 ready, 100/101/102 failures: no data, no sprite data, parse error).
 */
@Obfuscation.MemberAlias("ic")
public final class TextSource {

    public int state;

    /** The request for the content itself; cleared once parsed. */
    public HitMarkerSprites primary;

    /** Sprite entries (TextSourceSprite), each with its own request. */
    public ArrayList entries = new ArrayList();

    /** Config entries (ConfigEntry). */
    public ArrayList configEntries = new ArrayList();

    public String text;

    /** The text's variables (TextVariable), also looked up by key (OrderComparator). */
    public Variables variables = new Variables();

    /** Left, top, width and height as fractions of the component size. */
    public float[] bounds;

    public TextSource() {
    }

    /** Drops everything parsed so far. */
    public final void reset() {
        this.text = null;
        this.variables.clear();
        this.entries.clear();
        this.configEntries.clear();
        this.bounds = null;
    }

    /** Parses the content bytes, filling text, variables, entries, config entries and bounds. */
    public final void parse(ByteSource source, TileDecorator decorator) throws java.io.UnsupportedEncodingException {
        // No file shows the content format this parses.
        throw new UnsupportedOperationException("TODO ui");
    }

    /** The variables in order, with lookup of a variable's value by its key. */
    public static final class Variables extends ArrayList<TextVariable> {

        public final boolean containsKey(Object key) {
            return this.find(key) != null;
        }

        /** The value of the variable with this key, as text (int values in decimal). */
        public final Object get(Object key) {
            TextVariable variable = this.find(key);
            if (variable == null) {
                return null;
            }
            return variable.type() == 0 ? Integer.toString(variable.intValue()) : variable.stringValue();
        }

        private TextVariable find(Object key) {
            for (TextVariable variable : this) {
                if (variable.key.equals(key)) {
                    return variable;
                }
            }
            return null;
        }
    }
}
