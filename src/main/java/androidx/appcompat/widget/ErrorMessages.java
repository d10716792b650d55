/*
 * Joins a prefix and an int into one new string, using a builder local to each call.
 */
package androidx.appcompat.widget;

/**
 * Builds error message text: a prefix followed by the decimal form of the offending value.
 */
public final class ErrorMessages {

    private ErrorMessages() {
    }

    /** prefix followed by value in decimal, for example ("", 7) gives "7". */
    public static String format(String prefix, int value) {
        StringBuilder builder = new StringBuilder();
        builder.append(prefix);
        // append(int) writes the signed decimal, so a prefix of "size " and -5 give "size -5".
        builder.append(value);
        return builder.toString();
    }
}
