/*
 * A raw Comparator, so anything that is not an IconSize fails with a ClassCastException. For
 * example, 16x32 sorts before 32x16, and equal sizes compare as 0.
 */
package game;

import java.util.Comparator;

/** Orders icon sizes from small to large (by width, then height). */
public final class IconSizeComparator implements Comparator {

    public IconSizeComparator() {
    }

    @Override
    public final int compare(Object first, Object second) {
        IconSize a = (IconSize) first;
        IconSize b = (IconSize) second;
        return a.width != b.width ? Integer.compare(a.width, b.width) : Integer.compare(a.height, b.height);
    }
}
