/*
 * Compares two friend-list nodes by world number, in the direction fixed at construction, and
 * hands ties to the chain's next key.
 */
package app.scene;

/**
 * One sort key for the friend list, added by script op 3631 (ascending when the popped value is 1);
 * the list sorts by its chain of keys on op 3639.
 */
public final class RankSortComparator extends ComparatorChain {

    public final boolean ascending;

    public RankSortComparator(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public final int compare(Object first, Object second) {
        // The rank key is GroupOrderComparator (op 3656); the one BaseNode field left without a
        // key is the world number (0 offline), so this key orders by it, ties to the next key.
        BaseNode left = (BaseNode) first;
        BaseNode right = (BaseNode) second;
        if (left.world != right.world) {
            // Ascending with worlds 3 and 0 returns 3, so the entry on world 0 sorts first;
            // descending reverses the sign.
            return this.ascending ? left.world - right.world : right.world - left.world;
        }
        return this.compareNodes(left, right);
    }
}
