/*
 * Builds strings with a fresh StringBuilder per call, so nothing is shared between callers. b
 * hands back the builder so the caller can keep appending; a returns the finished text.
 */
package androidx.activity.result;

/**
 * Shrinker-made string helpers: a builder started with a string, and the concatenation of three
 * strings.
 */
public final class a_2 {

    private a_2() {
    }

    /** A new StringBuilder holding s, ready for further appends. */
    public static StringBuilder b(String s) {
        StringBuilder builder = new StringBuilder();
        builder.append(s);
        return builder;
    }

    /** s1, s2 and s3 joined in that order. */
    public static String a(String s1, String s2, String s3) {
        StringBuilder builder = new StringBuilder();
        // StringBuilder.append writes the four letters null for a null string, so a null part
        // never throws here.
        builder.append(s1);
        builder.append(s2);
        builder.append(s3);
        return builder.toString();
    }
}
