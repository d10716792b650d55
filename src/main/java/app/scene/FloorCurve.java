/*
 * Per-block working arrays for floor points. keys, ranks and marks are parallel arrays, and
 * sortRange keeps them aligned.
 */
package app.scene;

/**
 * The floor 1 points of one decoded block: x (keys), amplitude (ranks) and whether a point is
 * drawn (marks). flag is false for a block whose floor is unused (silent).
 */
public final class FloorCurve {

	public Floor1 source;

	public boolean flag;

	public int[] keys;

	public int[] ranks;

	public boolean[] marks;

	public FloorCurve(Floor1 source, boolean flag) {
		this.source = source;
		this.flag = flag;
	}

	/** Sorts the points from..to (inclusive) by increasing x, keeping ranks and marks with them. */
	public void sortRange(int from, int to) {
		// An insertion sort, so it is stable and points with equal x keep their coding order.
		// Example: keys [0,128,64] sorted over 1..2 become [0,64,128], with ranks and marks moving
		// alongside.
		for (int i = from + 1; i <= to; ++i) {
			int key = this.keys[i];
			int rank = this.ranks[i];
			boolean mark = this.marks[i];
			int j = i - 1;

			while (j >= from && this.keys[j] > key) {
				this.keys[j + 1] = this.keys[j];
				this.ranks[j + 1] = this.ranks[j];
				this.marks[j + 1] = this.marks[j];
				--j;
			}

			this.keys[j + 1] = key;
			this.ranks[j + 1] = rank;
			this.marks[j + 1] = mark;
		}
	}
}
