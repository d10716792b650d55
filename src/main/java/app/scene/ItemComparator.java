package app.scene;

/** Compares two world-list entries on one column. */
public final class ItemComparator {

	private ItemComparator() {
	}

	public static int compare(SortItem left, SortItem right, int column, boolean descending) {
		throw new UnsupportedOperationException("TODO net");
	}
}
