/*
 * Sorts a range of SortItem entries in place with a recursive partition sort over four keys. It
 * also reads the current plane from GameLoop.statsCollector. sortKeys[k] picks the field for key
 * k: 2 is type, 1 is value, 3 is isFlagged, and anything else is id. Later keys only break ties.
 */
package app.scene;

@MemberAlias("gd")
public final class ItemSorter {

	@MemberAlias("ap")
	@Descriptor(descriptor = "(B)I")
	public static final int getCurrentPlane() {
		return GameLoop.statsCollector.plane;
	}

	@MemberAlias("ar")
	@Descriptor(descriptor = "([Lcr;II[I[II)V")
	public static void sortItems(SortItem[] items, int start, int end, int[] sortKeys, int[] sortOrders) {
		if (start < end) {
			int low = start - 1;
			int high = end + 1;
			int middle = (end + start) / 2;
			SortItem pivot = items[middle];
			items[middle] = items[start];
			items[start] = pivot;

			while (low < high) {
				boolean movingHigh;
				do {
					--high;
					movingHigh = true;

					for (int key = 0; key < 4; ++key) {
						int value = 0;
						int pivotValue = 0;
						if (sortKeys[key] == 2) {
							value = items[high].type;
							pivotValue = pivot.type;
						} else if (sortKeys[key] == 1) {
							value = items[high].value;
							pivotValue = pivot.value;
							// In ascending order, -1 counts as 2001, so unset values sort after
							// every value below 2001. For example, 5, -1, 300 ends up as 5, 300,
							// -1.
							if (value == -1 && sortOrders[key] == 1) {
								value = 2001;
							}

							if (pivotValue == -1 && sortOrders[key] == 1) {
								pivotValue = 2001;
							}
						} else if (sortKeys[key] == 3) {
							value = items[high].isFlagged() ? 1 : 0;
							pivotValue = pivot.isFlagged() ? 1 : 0;
						} else {
							value = items[high].id;
							pivotValue = pivot.id;
						}

						if (pivotValue != value) {
							// Order 1 is ascending and order 0 descending. The downward scan keeps
							// moving while the item belongs after the pivot. Any other order value
							// stops it at the first key that differs.
							if ((sortOrders[key] != 1 || value <= pivotValue) && (sortOrders[key] != 0 || value >= pivotValue)) {
								movingHigh = false;
							}
							break;
						}

						// all keys equal to the pivot
						if (key == 3) {
							movingHigh = false;
						}
					}
				} while(movingHigh);

				boolean movingLow;
				do {
					++low;
					movingLow = true;

					for (int key = 0; key < 4; ++key) {
						int value = 0;
						int pivotValue = 0;
						if (sortKeys[key] == 2) {
							value = items[low].type;
							pivotValue = pivot.type;
						} else if (sortKeys[key] == 1) {
							value = items[low].value;
							pivotValue = pivot.value;
							if (value == -1 && sortOrders[key] == 1) {
								value = 2001;
							}

							if (pivotValue == -1 && sortOrders[key] == 1) {
								pivotValue = 2001;
							}
						} else if (sortKeys[key] == 3) {
							value = items[low].isFlagged() ? 1 : 0;
							pivotValue = pivot.isFlagged() ? 1 : 0;
						} else {
							value = items[low].id;
							pivotValue = pivot.id;
						}

						if (value != pivotValue) {
							if ((sortOrders[key] != 1 || value >= pivotValue) && (sortOrders[key] != 0 || value <= pivotValue)) {
								movingLow = false;
							}
							break;
						}

						if (key == 3) {
							movingLow = false;
						}
					}
				} while(movingLow);

				if (low < high) {
					SortItem swap = items[low];
					items[low] = items[high];
					items[high] = swap;
				}
			}

			// The range splits at high, the index where the last downward scan stopped.
			sortItems(items, start, high, sortKeys, sortOrders);
			sortItems(items, high + 1, end, sortKeys, sortOrders);
		}
	}
}
