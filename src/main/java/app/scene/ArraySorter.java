/*
 * Sorts a slice of an int array by top-down merge sort, merging each pair of sorted halves through
 * the caller's scratch array and copying the result back.
 */
package app.scene;

/** Sorts a range of an int array in ascending order (script op 8000). */
public final class ArraySorter {

	/** Sorts values[from..to] (both inclusive) in place; scratch must be at least as long. */
	public static void sort(int[] values, int[] scratch, int from, int to) {
		if (from >= to) {
			return;
		}
		// Using >>> 1 keeps the midpoint right even when from + to overflows int.
		int middle = (from + to) >>> 1;
		sort(values, scratch, from, middle);
		sort(values, scratch, middle + 1, to);
		int left = from;
		int right = middle + 1;
		int out = from;
		while (left <= middle && right <= to) {
			// Example: halves [1, 3] and [2] merge as 1, 2, 3; on ties the left value goes first.
			scratch[out++] = values[left] <= values[right] ? values[left++] : values[right++];
		}
		while (left <= middle) {
			scratch[out++] = values[left++];
		}
		while (right <= to) {
			scratch[out++] = values[right++];
		}
		System.arraycopy(scratch, from, values, from, to - from + 1);
	}
}
