/*
 * Holds one shared static RecentCache sized 64; instances carry no state.
 */
package app.scene;

@Obfuscation(alias = "gj")
public final class ModelCache extends LinkNode {

	@Obfuscation(alias = "at", descriptor = "Llk;")
	public static RecentCache modelPool = new RecentCache(64);

	public ModelCache() {
	}
}
