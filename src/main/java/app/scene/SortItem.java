/*
 * Holds one world-list entry as plain fields, plus state shared by the whole list: the entry
 * count, the index of the next entry a script reads, and up to four sort keys with their
 * directions. Each boolean accessor tests a single bit of flags, so one entry can carry any mix of
 * properties at once.
 */
package app.scene;

/**
 * One entry of the world list (SizeTables.layers), with the list's shared state: the entry
 * count, the script iteration index and the sort keys and directions.
 */
@Obfuscation.MemberAlias("cr")
public final class SortItem {

	/** Sort keys, most significant first: 0 id, 1 population, 2 location, 3 flagged. */
	public static int[] sortKey = new int[4];

	/** Sort direction (0 descending, 1 ascending) for each of {@link #sortKey}. */
	public static int[] sortDirection = new int[4];

	/** Number of entries in the list. */
	public static int count;

	/** The next entry handed to a script. */
	public static int nextIndex;

	/** World number. */
	public int id;

	/** Location, which picks the icon (script ops 6501-6511 hand it on as the second int). */
	public int type;

	/** Population; -1 when the world is off (script ops 6501-6511: the third int). */
	public int value;

	/** Property flags: 1 members, 2 highlighted, 4 members-only, 8 locked, 16 pinned, 32 hidden. */
	public int flags;

	/** Host name, shown as the tooltip. */
	public String name;

	/** Activity; "-" for none. */
	public String label;

	/** Position of the entry in the downloaded list. */
	public int order;

	public SortItem() {
	}

	/** Members world (the star and the second flag set). */
	public final boolean isSelected() {
		// Example: flags 5 (1 | 4) makes both isSelected and isMembersOnly true.
		return (this.flags & 1) != 0;
	}

	public final boolean isHighlighted() {
		return (this.flags & 2) != 0;
	}

	public final boolean isMembersOnly() {
		return (this.flags & 4) != 0;
	}

	public final boolean isLocked() {
		return (this.flags & 8) != 0;
	}

	public final boolean isPinned() {
		return (this.flags & 16) != 0;
	}

	public final boolean isVisible() {
		// The test is inverted: an entry shows unless bit 32 is set, so flags 0 is visible.
		return (this.flags & 32) == 0;
	}

	/** Sort key 3: the members flag. */
	public final boolean isFlagged() {
		// Tests the same bit 1 as isSelected, so sort key 3 and isSelected always agree.
		return (this.flags & 1) != 0;
	}

	/** Script opcodes 3000-3199. */
	public static int runOp(int opcode, boolean useActive) {
		// No file shows what the ops of this group do: none is handled.
		return 2;
	}
}
