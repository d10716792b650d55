/*
 * Appends an int's decimal digits to a string through a builder made for that call, keeping a
 * minus sign: ("x", -3) gives "x-3".
 */
package androidx.appcompat.widget;

/**
 * Shrinker-made helper: a string followed by the decimal form of an int.
 */
public final class e0_2 {

    private e0_2() {
    }

    /** s followed by value in decimal, for example ("id ", 12) gives "id 12". */
    public static String b(String s, int value) {
        StringBuilder builder = new StringBuilder();
        builder.append(s);
        builder.append(value);
        return builder.toString();
    }
}
