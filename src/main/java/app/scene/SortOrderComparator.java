package app.scene;

import java.util.Comparator;
import mapping.MemberAlias;

@MemberAlias("ud")
public final class SortOrderComparator implements Comparator {
    @MemberAlias("at")
    public final boolean ascending;

    @Override
    public final int compare(Object first, Object second) {
        SortableEntry left = (SortableEntry) first;
        SortableEntry right = (SortableEntry) second;
        // Descending order comes from swapping the arguments instead of negating the result.
        return this.ascending ? left.sortKey.compareKey(right.sortKey) : right.sortKey.compareKey(left.sortKey);
    }

    public SortOrderComparator(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public final boolean equals(Object other) {
        return super.equals(other);
    }
}
