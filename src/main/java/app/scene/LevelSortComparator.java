package app.scene;

/**
 * One sort key for the friend list, added by script op 3634 (ascending when the popped value is 1);
 * the list sorts by its chain of keys on op 3639.
 */
public final class LevelSortComparator extends ComparatorChain {

    public final boolean ascending;

    public LevelSortComparator(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public final int compare(Object first, Object second) {
        // No file shows which entry field this key orders by (the BaseNode fields all have keys).
        throw new UnsupportedOperationException("TODO ui");
    }
}
