package app.scene;

/**
 * The colours of the overhead chat patterns: a message may carry up to 8 pattern indices (0 to
 * 36), each picking one of the 37 codes.
 */
public final class CharTable {

	/** TODO gfx: the 37 pattern codes; no file holds, computes, loads or reads them (Actor.chatCodes is unread), so null. */
	public static int[] codes;

	public static CharTable[] values;

	private CharTable() {
	}
}
