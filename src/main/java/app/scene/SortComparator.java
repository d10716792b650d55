package app.scene;

@Obfuscation(alias = "ez")
public final class SortComparator extends ComparatorChain {

	@Obfuscation(alias = "at")
	public final boolean ascending;

	/** The name format that chat-channel entry names are built with. */
	public static CacheKind defaultKind;

	public SortComparator(boolean ascending) {
		this.ascending = ascending;
	}

	/**
	 * Two entries both on the client's world (ClientState2.worldId) are ordered by name, reversed
	 * when not ascending. All other pairs use the base comparison.
	 */
	@Override
	public final int compare(Object left, Object right) {
		BaseNode a = (BaseNode) left;
		BaseNode b = (BaseNode) right;
		int sortKey = ClientState2.worldId;
		if (sortKey == a.world && b.world == sortKey) {
			return ascending ? a.username.compareWith(b.username) : b.username.compareWith(a.username);
		}
		return compareNodes(a, b);
	}
}
