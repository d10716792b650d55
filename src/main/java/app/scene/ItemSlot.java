/*
 * Records one pending location change on a tile as a plain node whose fields callers fill in; it
 * has no logic of its own.
 */
package app.scene;

/**
 * A pending change of a location on a tile (ClientState2.itemSlots): the tile (plane, x, y) and
 * the location kind it applies to, the location there before (id, objectType, orientation, as
 * ObjectLocator.updateSlot reads them) and the values the change brings. Static slot is the
 * dragged component's parent y offset (TaskRunner saves it, CacheLoader reads it back).
 */
@Obfuscation.MemberAlias("dp")
public final class ItemSlot extends CacheNode {

	public static int slot;

	public int plane;

	/** Location kind: 0 wall, 1 wall decoration, 2 scenery, 3 ground decoration. */
	public int kind;

	public int x;

	public int y;

	/** Id of the location there before, -1 for none. */
	public int id;

	/** Shape of the location there before. */
	public int slotValue;

	/** Orientation of the location there before. */
	public int slotFlags;

	/** Which of the five location actions stay enabled while the change is pending. */
	public int optionMask;

	public int order;

	public int offsetX;

	public int offsetY;

	public int width;

	public int height;

	public int flagsA;

	public int flagsB;

	public int amount;

	/**
	 * Every field starts at 0, so a slot for a tile with no previous location must have id set to
	 * -1 explicitly.
	 */
	public ItemSlot() {
	}
}
