/*
 * Holds one shared array of counts, with one entry per pool.
 */
package app.scene;

/** Fill counts of the extra buffer pools (WidgetTable.sharedBuffers), one per pool. */
public final class BufferCounters {

	public static int[] counts;

	private BufferCounters() {
	}
}
