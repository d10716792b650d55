/*
 * Maps between game positions and map tiles by a pure offset: a game tile and its map tile differ
 * by (mapX - gameX, mapY - gameY) on every level the layer covers. Subclasses fill the protected
 * fields. The methods only read those fields, except handleEvent, which writes the section's
 * extents.
 */
package app.scene;

/**
 * What the four world map layer kinds that MapSection decodes share (BasicLayer, SpriteLayer,
 * RegionLayer, PolygonLayer): a rectangle of game tiles drawn as the same rectangle of map tiles.
 * It answers the section's position questions between game positions and map tiles (a map tile is
 * drawn from the game tile at the same offset in the layer); each kind reads its rectangle in its
 * own layout.
 */
public abstract class MapLayer implements WidgetHost {

	/** The first game level the layer shows and how many levels from it. */
	protected int plane;

	/**
	 * The layer covers levels plane to plane + levels - 1.
	 */
	protected int levels;

	/** The game tiles shown: sizeX * sizeY from (gameX, gameY), drawn from the map tile (mapX, mapY). */
	protected int gameX;

	protected int gameY;

	protected int sizeX;

	protected int sizeY;

	protected int mapX;

	protected int mapY;

	/** Widens the section's extents (in 64-tile map squares) to the squares this layer draws into. */
	@Override
	public void handleEvent(MapSection section) {
		section.minX = Math.min(section.minX, this.mapX >> 6);
		// Addition binds tighter than the shift, so this is the last drawn tile divided by 64.
		// Example: mapX 130 and sizeX 10 give squares 130 >> 6 = 2 through 139 >> 6 = 2.
		section.maxX = Math.max(section.maxX, this.mapX + this.sizeX - 1 >> 6);
		section.minY = Math.min(section.minY, this.mapY >> 6);
		section.maxY = Math.max(section.maxY, this.mapY + this.sizeY - 1 >> 6);
	}

	/** The map tile {x, y} that shows the game position, or null when the layer does not hold it. */
	@Override
	public int[] getBounds(int plane, int x, int y) {
		// Example: with gameX 3200 and mapX 0, game x 3210 becomes map x 10.
		return this.isHovered(plane, x, y) ? new int[] {x - this.gameX + this.mapX, y - this.gameY + this.mapY} : null;
	}

	/** The game position (on the layer's first level) that the map tile (x, y) shows, or null. */
	@Override
	public PackedLocation getComponent(int x, int y) {
		// The level returned is always the layer's first, even for a layer that spans several
		// levels.
		return this.isVisible(x, y) ? new PackedLocation(this.plane, x - this.mapX + this.gameX, y - this.mapY + this.gameY) : null;
	}

	/** True when the layer draws the map tile (x, y). */
	@Override
	public boolean isVisible(int x, int y) {
		// All ranges are half-open, so mapX + sizeX is already outside the layer.
		return x >= this.mapX && x < this.mapX + this.sizeX && y >= this.mapY && y < this.mapY + this.sizeY;
	}

	/** True when the layer holds the game position (plane, x, y). */
	@Override
	public boolean isHovered(int plane, int x, int y) {
		return plane >= this.plane && plane < this.plane + this.levels && x >= this.gameX && x < this.gameX + this.sizeX && y >= this.gameY && y < this.gameY + this.sizeY;
	}
}
