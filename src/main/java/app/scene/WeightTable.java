/*
 * Holds parallel key and weight arrays for one table, plus a shared BucketCache built with 32 and
 * a static default table.
 */
package app.scene;

/**
 * A table of weights per key (KeyBindings.sumWeights adds the weights of every entry with a
 * given key), cached by id; the cache is renewed when the world is reset.
 */
public final class WeightTable extends CacheNode {

	public static BucketCache cache = new BucketCache(32);

	public static WeightTable defaultTable;

	/**
	 * keys[i] pairs with weights[i]; the two arrays are read together by index.
	 */
	public int[] keys;

	public int[] weights;

	public WeightTable() {
	}
}
