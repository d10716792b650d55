/*
 * Compares two BaseCommand entries by username in either direction, and on a tie defers to the
 * next comparator in the chain.
 */
package app.scene;

/**
 * One sort key for the friend list, added by script op 3629 (ascending when the popped value is 1);
 * the list sorts by its chain of keys on op 3639.
 */
public final class NameSortComparator extends ComparatorChain {

    public final boolean ascending;

    public NameSortComparator(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public final int compare(Object first, Object second) {
        // Ignore entries (op 3641) are BaseCommands too, so only the names are read here; names are
        // list keys, and equal ones go to the next key.
        BaseCommand left = (BaseCommand) first;
        BaseCommand right = (BaseCommand) second;
        // Descending order swaps the operands instead of negating the result, so it also holds
        // when compareWith returns Integer.MIN_VALUE.
        int order = this.ascending ? left.username.compareWith(right.username) : right.username.compareWith(left.username);
        // A tie with no next comparator returns 0. Arguments that are not BaseCommands make the
        // casts throw ClassCastException.
        return order != 0 || this.next == null ? order : this.next.compare(first, second);
    }
}
