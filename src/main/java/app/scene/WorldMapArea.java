package app.scene;

/** One area of the world map; its internal name names its data in the map archive. */
public class WorldMapArea {

	public String internalName;

	public int id;

	/** The name shown for the area. */
	public String label;

	/** The game position the map opens at in this area. */
	public PackedLocation location;

	/** An int of the area that script opcode 6614 reads. */
	public int key;

	/** The bounds of the area in squares of 64 * 64 tiles, both ends included. */
	public int minX;

	public int maxX;

	public int minY;

	public int maxY;

	/** Whether the game position (plane, x, y) lies in this area. */
	public boolean containsAt(int plane, int x, int y) {
		throw new UnsupportedOperationException("TODO gfx");
	}

	/** The map coordinates {x, y} of the game position (plane, x, y), or null when it is not in this area. */
	public int[] lookupPoint(int plane, int x, int y) {
		throw new UnsupportedOperationException("TODO gfx");
	}

	/** The game position at the map coordinates (x, y), or null. */
	public PackedLocation locate(int x, int y) {
		throw new UnsupportedOperationException("TODO gfx");
	}
}
