/*
 * A stateless static helper that adds four ints in one expression.
 */
package androidx.appcompat.widget;

/**
 * Shrinker-made arithmetic helper.
 */
public final class d_2 {

    private d_2() {
    }

    /** The sum a + b + c + d, wrapping like int addition. */
    public static int a(int a, int b, int c, int d) {
        return a + b + c + d;
    }
}
