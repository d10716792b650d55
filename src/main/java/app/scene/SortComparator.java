package app.scene;

@Obfuscation(alias = "ez")
public final class SortComparator extends BaseComparator {

	@Obfuscation(alias = "at")
	public final boolean ascending;

	public SortComparator(boolean ascending) {
		this.ascending = ascending;
	}

	/**
	 * Nodes whose priorities both equal the current sort key are ordered by key, reversed when not
	 * ascending. All other pairs use the base comparison.
	 */
	@Override
	public final int compare(Object left, Object right) {
		BaseNode a = (BaseNode) left;
		BaseNode b = (BaseNode) right;
		int sortKey = ClientState2.sortKey;
		if (sortKey == a.priority && b.priority == sortKey) {
			return ascending ? a.key.compareKeys(b.key) : b.key.compareKeys(a.key);
		}
		return compareNodes(a, b);
	}
}
