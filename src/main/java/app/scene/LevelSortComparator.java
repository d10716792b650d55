/*
 * One link of a comparator chain: it decides only pairs on two distinct nonzero worlds and hands
 * every other pair to compareNodes.
 */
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

    /**
     * Orders two entries that are both online (world not 0) by world number, as op 3635 beside it
     * orders online entries by their sortIndex after 3633 put the online ones first; a pair with an
     * offline entry, or on one world, goes to the next key.
     */
    @Override
    public final int compare(Object first, Object second) {
        BaseNode left = (BaseNode) first;
        BaseNode right = (BaseNode) second;
        if (left.world != 0 && right.world != 0 && left.world != right.world) {
            // Plain subtraction of world numbers: worlds 302 and 310 give -8 when ascending,
            // putting 302 first, and 8 when descending.
            return this.ascending ? left.world - right.world : right.world - left.world;
        }
        return this.compareNodes(left, right);
    }
}
