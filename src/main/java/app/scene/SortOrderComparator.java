/*
 * Orders BaseCommand objects by username using compareWith; when ascending is false it reverses
 * the order by swapping the operands.
 */
package app.scene;

import java.util.Comparator;
import mapping.MemberAlias;

@MemberAlias("ud")
public final class SortOrderComparator implements Comparator {
    @MemberAlias("at")
    public final boolean ascending;

    @Override
    public final int compare(Object first, Object second) {
        // Any other argument type fails the cast with ClassCastException.
        BaseCommand left = (BaseCommand) first;
        BaseCommand right = (BaseCommand) second;
        return this.ascending ? left.username.compareWith(right.username) : right.username.compareWith(left.username);
    }

    public SortOrderComparator(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public final boolean equals(Object other) {
        // Inherits Object's identity check, so two comparators with the same direction are not
        // equal.
        return super.equals(other);
    }
}
