/*
 * Holds the minimap marker sprite array and a helper that zeroes the start of an int buffer.
 */
package app.scene;

/** Zeroing of mix and synthesis buffers, and the minimap's hint marker sprites. */
public final class ArrayUtil {

	/** Minimap hint markers: [0] the flag on the target tile, [1] the arrow at the map edge. */
	public static Sprite[] mapMarkers;

	private ArrayUtil() {
	}

	/** Sets the first count entries of array to 0. */
	public static void clear(int[] array, int count) {
		// A count above array.length or below 0 makes fill throw; a count of 0 changes nothing.
		java.util.Arrays.fill(array, 0, count, 0);
	}
}
