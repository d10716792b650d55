package app.scene;

/**
 * One entry of the world list (SizeTables.layers), with the list's shared state: the entry
 * count, the script iteration index and the sort keys and directions.
 */
@Obfuscation.MemberAlias("cr")
public final class SortItem {

	/** Sort keys, most significant first: 0 id, 1 population, 2 location, 3 flagged. */
	public static int[] sortKey = new int[4];

	/** Sort direction (0 or 1) for each of {@link #sortKey}. */
	public static int[] sortDirection = new int[4];

	/** Number of entries in the list. */
	public static int count;

	/** The next entry handed to a script. */
	public static int nextIndex;

	public int id;

	public int type;

	public int value;

	/** Property flags. */
	public int flags;

	public String name;

	public String label;

	/** Population; -1 when the world is off. */
	public int worldId;

	public int playerCount;

	/** Location, which picks the icon. */
	public int iconIndex;

	public int group;

	public int rank;

	public int level;

	public int primary;

	public int secondary;

	public int x;

	public int y;

	public int flag;

	public int tertiary;

	/** Position of the entry in the downloaded list. */
	public int order;

	public SortItem() {
	}

	public final boolean isSelected() {
		throw new UnsupportedOperationException("TODO net");
	}

	public final boolean isHighlighted() {
		throw new UnsupportedOperationException("TODO net");
	}

	public final boolean isMembersOnly() {
		throw new UnsupportedOperationException("TODO net");
	}

	public final boolean isLocked() {
		throw new UnsupportedOperationException("TODO net");
	}

	public final boolean isPinned() {
		throw new UnsupportedOperationException("TODO net");
	}

	public final boolean isVisible() {
		throw new UnsupportedOperationException("TODO net");
	}

	public final boolean isFlagged() {
		throw new UnsupportedOperationException("TODO net");
	}

	/** Script opcodes 3000-3199. */
	public static int runOp(int opcode, boolean useActive) {
		throw new UnsupportedOperationException("TODO ui");
	}
}
