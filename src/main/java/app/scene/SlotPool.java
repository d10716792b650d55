/*
 * Tracks a count of slots in use, kept beside a free id list and a used id list.
 */
package app.scene;

/** A pool of slots: how many are in use, and the free and used slot lists (ArrayUtils.slotPool). */
public final class SlotPool {

	public int size;

	public final SlotList free = new SlotList();

	public final SlotList used = new SlotList();

	public SlotPool() {
	}

	/** A list of slot ids. */
	public static final class SlotList {

		/**
		 * Starts with room for 16 ids; count says how many of them are valid.
		 */
		public int[] ids = new int[16];

		public int count;

		/** Empties the list. */
		public void reset() {
			// Only the count drops to 0; the id array and its old values stay in place.
			this.count = 0;
		}
	}
}
