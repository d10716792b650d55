/*
 * Static scratch for scene building: a 104-entry int row shared between passes, and one node
 * cache.
 */
package app.scene;

/** Per-row sums of the underlay lightness used while blending a level's underlay colours, and the scene node cache. */
public final class ColorSums {

	public static int[] blues = new int[104];

	public static RecentCache cache;

	private ColorSums() {
	}
}
