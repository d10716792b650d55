package app.scene;

/** The source colours of the five body parts that ModelData.recolorTable replaces. */
public final class TextureSlots {

	/** TODO gfx: the five source colours; no file holds, computes or loads them, so null until they are known. */
	public static short[] slots;

	private TextureSlots() {
	}
}
