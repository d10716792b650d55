/*
 * Holds one web component's content through its loading life: reset clears the parsed results, and
 * parse fills them line by line from the downloaded text. Parsing stops at the first bad line with
 * an exception, so lines before it remain applied until reset drops them. Variables keeps the
 * text's variables in file order, answers lookups by key and returns every value as text.
 */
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

    /**
     * Parses the content bytes, filling text, variables, entries, config entries and bounds; a
     * sprite entry's image is requested from the decorator at once. No file fixes the content
     * format; it is UTF-8 text, one item a line as name=value, blank lines and lines starting
     * with '#' skipped:
     * <pre>
     * text=TEXT                       the text, with %KEY% placeholders (a later line replaces it)
     * int.KEY=N                       an int variable (decimal)
     * string.KEY=TEXT                 a string variable
     * bounds=L,T,W,H                  the clickable part as fractions of the component
     *                                 (left, top, width, height); without it the whole component
     * sprite=L,T,W,H,URL              a sprite entry: an image fetched from URL, placed at L,T,W,H
     * label=L,T,W,H,FONT,XA,YA,TEXT   a config entry: a text child placed at L,T,W,H, in the font
     *                                 that the component's nameIndex gives for the key FONT,
     *                                 aligned by XA and YA (0 left or top, 1 centre, 2 right or
     *                                 bottom)
     * </pre>
     * A line not of this form is a parse error, thrown as the UnsupportedEncodingException that
     * the caller turns into state 102.
     */
    public final void parse(ByteSource source, TileDecorator decorator) throws java.io.UnsupportedEncodingException {
        // Bounds default to the whole component (0, 0, 1, 1) until a bounds line replaces them.
        this.bounds = new float[] {0.0F, 0.0F, 1.0F, 1.0F};
        // Splitting on \r?\n accepts both LF and CRLF line ends.
        String[] lines = source.text.split("\r?\n");
        for (int number = 0; number < lines.length; ++number) {
            String line = lines[number];
            // Only a '#' in the very first column marks a comment; an indented '#' line is parsed
            // and fails as an unknown item.
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            int equals = line.indexOf('=');
            // A line without '=' gets the empty name and fails as unknown. Only the first '='
            // splits the line, so "text=a=b" sets the text to "a=b".
            String name = equals < 0 ? "" : line.substring(0, equals);
            String value = line.substring(equals + 1);
            try {
                if (name.equals("text")) {
                    this.text = value;
                } else if (name.startsWith("int.") || name.startsWith("string.")) {
                    TextVariable variable = new TextVariable();
                    // The key is everything after the first dot, and int values are trimmed:
                    // "int.hp= 12" stores 12 under hp. A non-number throws NumberFormatException,
                    // which is an IllegalArgumentException, so it becomes a parse error.
                    variable.key = name.substring(name.indexOf('.') + 1);
                    variable.value = name.startsWith("int.") ? (Object) Integer.valueOf(value.trim()) : value;
                    // Duplicate keys are all kept, and lookups find the one added first.
                    this.variables.add(variable);
                } else if (name.equals("bounds")) {
                    // Limit -1 keeps trailing empty fields, so "0,0,1,1," has five fields and
                    // fails the count check.
                    this.bounds = fractions(value.split(",", -1), 4);
                } else if (name.equals("sprite")) {
                    // Limit 5 keeps a URL that contains commas whole in the last field.
                    String[] fields = value.split(",", 5);
                    TextSourceSprite entry = new TextSourceSprite();
                    // fractions checks for five fields but reads only the first four as L,T,W,H;
                    // the URL is read separately.
                    entry.index = fractions(fields, 5);
                    // The image request starts here, during parsing, before the remaining lines
                    // are checked.
                    entry.sprites = decorator.load(new java.net.URL(fields[4].trim()));
                    this.entries.add(entry);
                } else if (name.equals("label")) {
                    // Limit 8 lets the label text contain commas; fewer than eight fields fails in
                    // fractions before fields[4] is read.
                    String[] fields = value.split(",", 8);
                    ConfigEntry entry = new ConfigEntry();
                    entry.colours = fractions(fields, 8);
                    // FONT, XA and YA are stored as ints in defaultValue, ambient and diffuse, and
                    // the text goes into name untrimmed.
                    entry.defaultValue = Integer.parseInt(fields[4].trim());
                    entry.ambient = Integer.parseInt(fields[5].trim());
                    entry.diffuse = Integer.parseInt(fields[6].trim());
                    entry.name = fields[7];
                    this.configEntries.add(entry);
                } else {
                    throw new IllegalArgumentException("unknown item");
                }
            } catch (IllegalArgumentException | java.net.MalformedURLException e) {
                throw new java.io.UnsupportedEncodingException("content line " + (number + 1) + ": " + line);
            }
        }
    }

    /** The first four fields as floats, when there are exactly count fields. */
    private static float[] fractions(String[] fields, int count) {
        // The count check comes before any indexing into fields; the result always has four slots,
        // whatever count is.
        if (fields.length != count) {
            throw new IllegalArgumentException("fields");
        }
        float[] values = new float[4];
        for (int i = 0; i < 4; ++i) {
            // A field that is not a number throws NumberFormatException, which parse turns into a
            // parse error.
            values[i] = Float.parseFloat(fields[i].trim());
        }
        return values;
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
            // type() 0 is rendered in decimal, so an int 42 returns "42"; any other type returns
            // the string value.
            return variable.type() == 0 ? Integer.toString(variable.intValue()) : variable.stringValue();
        }

        private TextVariable find(Object key) {
            for (TextVariable variable : this) {
                // Linear search in insertion order, so the first of several variables with the
                // same key wins; a key that is not equal to any stored key never matches.
                if (variable.key.equals(key)) {
                    return variable;
                }
            }
            return null;
        }
    }
}
