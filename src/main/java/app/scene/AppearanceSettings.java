/*
 * Wraps one ModelData for each instance and passes edits and model requests on to it. init makes
 * bodyParts and colorIndices refer to the model's own arrays. Writing into those arrays therefore
 * changes the model directly, and update then refreshes the model's cache key. Both fields stay
 * null until init runs.
 */
package app.scene;

/**
 * The local player's appearance as edited on the design screen: body kits (stored offset by
 * 256, 0 for an empty slot), colour indices and the body variant.
 */
public final class AppearanceSettings {

	/** Body slot of each designable part (ModelData.slotIds: hair, jaw, torso, arms, hands, legs, feet). */
	public static int[] partSlots = ModelData.slotIds;

	/** The appearance as the model builder keeps it: bodyParts and colorIndices are its arrays. */
	private final ModelData model = new ModelData();

	/** Kit (plus 256) per body slot. */
	public int[] bodyParts;

	public int[] colorIndices;

	/** Body variant, 0 or 1. */
	public int variant;

	/** Rebuilds the appearance after a change. */
	public void update() {
		// Only the model's cache key is refreshed; no arrays are touched. After editing bodyParts
		// or colorIndices in place, call this so the change is taken up.
		this.model.updateCacheKey();
	}

	/** The appearance's model, posed by up to two sequences at the given frames. */
	public LitModel getModel(FrameData2 sequence, int frame, FrameData2 secondary, int secondaryFrame) {
		return this.model.build(sequence, frame, secondary, secondaryFrame);
	}

	/** Sets kits, colours and variant; null kits take the variant's defaults. */
	public void init(int[] bodyParts, int[] equipment, int[] colorIndices, int variant, int npcId) {
		this.model.init(bodyParts, equipment, colorIndices, variant, npcId);
		// These are references, not copies: after init, these fields point at the arrays the model
		// itself holds.
		this.bodyParts = this.model.groupIds;
		this.colorIndices = this.model.colorIndices;
		// The variant is also kept here as given, while equipment and npcId go only to the model.
		this.variant = variant;
	}
}
