/*
 * Keeps the shared MapDefaults in one static field, null until assigned.
 */
package app.scene;

/** Holds the world map's shared defaults. */
public final class MapResources {

	public static MapDefaults defaults;

	private MapResources() {
	}
}
