/*
 * Splits friend-list nodes into those on the client's world and the rest. The ascending flag,
 * fixed at construction, puts the first group before or after the second.
 */
package app.scene;

/**
 * One sort key for the friend list, added by script op 3636 (ascending when the popped value is 1);
 * the list sorts by its chain of keys on op 3639.
 */
public final class ReverseSortComparator extends ComparatorChain {

    public final boolean ascending;

    public ReverseSortComparator(boolean ascending) {
        this.ascending = ascending;
    }

    /**
     * Entries on the client's own world (ClientState2.worldId) first when ascending, last otherwise,
     * as op 3633 puts online entries first; op 3638 orders the entries of this world by rank. Two
     * entries on the same side go to the next key.
     */
    @Override
    public final int compare(Object first, Object second) {
        BaseNode left = (BaseNode) first;
        BaseNode right = (BaseNode) second;
        boolean leftHere = left.world == ClientState2.worldId;
        boolean rightHere = right.world == ClientState2.worldId;
        if (leftHere != rightHere) {
            // Ascending, with only the left entry here, gives -1, so left comes first; descending
            // gives 1, so left comes last.
            return leftHere == this.ascending ? -1 : 1;
        }
        return this.compareNodes(left, right);
    }
}
