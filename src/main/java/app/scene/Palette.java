package app.scene;

/**
 * The colours a player may pick for the five recolourable parts of the body: colors[part][index]
 * replaces the part's source colour in the model.
 */
public final class Palette {

	/** TODO gfx: the colour tables; no file holds, computes or loads them, so null until they are known. */
	public static short[][] colors;

	private Palette() {
	}
}
