package app.scene;

/**
 * The local player's appearance as edited on the design screen: body kits (stored offset by
 * 256, 0 for an empty slot), colour indices and the body variant.
 */
public final class AppearanceSettings {

	/** Body slot of each designable part. */
	public static int[] partSlots;

	/** Kit (plus 256) per body slot. */
	public int[] bodyParts;

	public int[] colorIndices;

	/** Body variant, 0 or 1. */
	public int variant;

	/** Rebuilds the appearance after a change. */
	public void update() {
		throw new UnsupportedOperationException("TODO scene");
	}

	/** The appearance's model, posed by up to two sequences at the given frames. */
	public LitModel getModel(FrameData2 sequence, int frame, FrameData2 secondary, int secondaryFrame) {
		throw new UnsupportedOperationException("TODO scene");
	}

	/** Sets kits, colours and variant; null kits take the variant's defaults. */
	public void init(int[] bodyParts, int[] equipment, int[] colorIndices, int variant, int npcId) {
		throw new UnsupportedOperationException("TODO scene");
	}
}
