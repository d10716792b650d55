/*
 * Looks up fixed texts by key in a string switch and fills in one argument.
 */
package text;

/**
 * Message texts by key, with {0} in a text replaced by an argument. A key with no text is
 * returned as it is.
 */
public final class Messages {

    private Messages() {
    }

    /** The text for key, or key itself when there is none. */
    public static String get(String key) {
        // A switch on a null key throws NullPointerException.
        switch (key) {
            case "awt.37":
                return "Unknown composite type {0}";
            case "awt.48":
                return "The source raster is incompatible with the source color model";
            case "awt.49":
                return "The destination raster is incompatible with the destination color model";
            default:
                return key;
        }
    }

    /** The text for key with {0} replaced by arg. */
    public static String format(String key, Object arg) {
        // replace swaps every {0}, and a null arg becomes "null"; format("awt.37", 5) gives
        // "Unknown composite type 5".
        return get(key).replace("{0}", String.valueOf(arg));
    }
}
