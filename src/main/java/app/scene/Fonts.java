/*
 * Static-only holder of shared client state; the private constructor blocks instantiation, so
 * every use goes through its static fields.
 */
package app.scene;

/**
 * Shared statics: the URL fetcher, marker sprites and the camera smoothing offset.
 */
public final class Fonts {

	/** The URL fetcher thread. */
	public static TileDecorator worker;

	public static Sprite[] sprites;

	/** Cleared on reset. */
	public static Object fontCache;

	/** Added on each camera smoothing step. */
	public static int offset;

	private Fonts() {
	}
}
