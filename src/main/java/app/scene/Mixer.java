/*
 * Creates one shared ClientPreferences instance at class load, reachable from anywhere through
 * settings.
 */
package app.scene;

/** Holds the player's preferences, which carry the music, effect and area sound volumes. */
public final class Mixer {

	public static ClientPreferences settings = new ClientPreferences();

	private Mixer() {
	}
}
