/*
 * Holds the name of the cache in use; current stays null until assigned.
 */
package app.scene;

/** The cache in use: its name picks the cache folder under the cache root. */
public final class CacheConfig {

	public static CacheConfig current;

	public final String name;

	public CacheConfig(String name) {
		this.name = name;
	}
}
