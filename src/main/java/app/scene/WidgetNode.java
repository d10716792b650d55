package app.scene;

/** Fills in the tile data of a new draw region before it joins ClientState2.itemSlots. */
public final class WidgetNode {

	private WidgetNode() {
	}

	public static void computeTileInfo(ItemSlot region) {
		throw new UnsupportedOperationException("TODO scene");
	}
}
