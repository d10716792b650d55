/*
 * A private constructor and no members mean no code outside can create one.
 */
package game;

/** The handle CachedDefinition keeps (original "cb"; no members are used yet). */
public final class Archive {

	private Archive() {
	}
}
