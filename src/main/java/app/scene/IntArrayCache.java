/*
 * Reads one amount from a cached inventory by key and slot, answering 0 for an unknown key or an
 * out-of-range slot.
 */
package app.scene;

/** Script access to cached int arrays. */
public final class IntArrayCache {

	private IntArrayCache() {
	}

	/** Script ops 3302/3314: the amount in slot index of inventory key (WeightTable), or 0. */
	public static int getArrayValue(int key, int index) {
		WeightTable inventory = (WeightTable) WeightTable.cache.get((long) key);
		return inventory == null || index < 0 || index >= inventory.weights.length ? 0 : inventory.weights[index];
	}
}
