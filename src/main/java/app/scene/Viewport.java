package app.scene;

/** The height of the game canvas in pixels (its width is RegionType.width). */
public final class Viewport {

	public static int height;

	private Viewport() {
	}
}
