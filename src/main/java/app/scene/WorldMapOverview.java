/*
 * Loads and holds one world map area's picture and icons. load reads the area's piece list, loads
 * each piece's tiles, finds their bounds and paints one sprite, and may need several calls: any
 * group not in yet sends it back with loaded still false. buildIcons then turns the pieces'
 * locations into icons, once, when WorldMap first asks for them. WorldMap's Renderer and
 * drawShapes read sprite, pieces and the origin and span fields.
 */
package app.scene;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The picture of a world map area: a sprite of the whole area, one pixel a map tile and north up,
 * covering spanX * spanY map tiles from (originX, originY), and the map icons (by element id in
 * iconsById, in map order in icons). The overview component (content type 1401) draws it scaled;
 * the map (WorldMap.draw, content type 1400) draws it zoomed with the icons.
 *
 * <p>The area's data in the world-map archive (CacheLoading.WORLD_MAP), the plainest layout that
 * serves the map (no file shows one): the group named after the area (MapSection.name), file 0 its
 * piece list: an unsigned short count, then each piece's header, MapRegion.readHeader's (first
 * byte 0: a 64 x 64 map square) or MapRegion2.decodeHeader's (first byte 1: one 8 x 8 chunk, tileX
 * and tileY inside the square). In a header, chunkX and chunkY are the map square the piece is
 * drawn in, baseX and baseY the game region its tiles show (at the same offset), regionId the game
 * level of its first level and plane its level count; (archiveId, fileId) are the group and file
 * of this archive holding its tiles in MapRegion3.decodeTile's layout; rotation and scale are not
 * drawn. In the tiles, overlayIds[0] is the floor (underlay definition id + 1, 0 none),
 * underlayIds[0] the overlay over it (overlay definition id + 1, 0 none), locations[level] the
 * locations that stand there (a location whose definition has children and whose current child
 * names a map element, mapSceneId, is an icon).
 */
public class WorldMapOverview {

	public boolean loaded;

	/**
	 * Null while nothing is loaded or the area has no pieces; the Renderer then paints no tiles.
	 */
	public Sprite sprite;

	/** Icons by map element id; built on first need by buildIcons. */
	public HashMap<Integer, List<WidgetBounds>> iconsById;

	/** The same icons in map order (pieces, then levels, columns and rows); built with iconsById. */
	public List<WidgetBounds> icons;

	/** The area's pieces with their tiles, once loaded. */
	public List<MapRegion3> pieces;

	public int originX;

	public int originY;

	public int spanX;

	public int spanY;

	/** An icon's label: the element's name and its size in the small font (0 when there is none). */
	static final LevelOwner LABEL = definition -> {
		Font font = Block.sharedLoader;
		String name = definition.name;
		return new ServerEntry(name, font == null || name == null ? 0 : font.textWidth(name), font == null ? 0 : font.lineHeight, null);
	};

	/**
	 * Loads the picture of the named area; loaded turns true once it is in (false while a group
	 * is still on its way: the next call tries again). An area without a group loads empty.
	 * source (Client.mapDataSource, which nothing sets) and newFormat are not read: the layout has
	 * one form.
	 */
	public void load(Archive archive, String areaName, String source, boolean newFormat) {
		// A null name or an unknown group loads empty: no pieces and no sprite, but loaded, so it
		// is not tried again.
		int group = areaName == null ? -1 : archive.getGroupId(areaName);
		if (group < 0) {
			this.pieces = new ArrayList<>();
			this.loaded = true;
			return;
		}
		byte[] list = archive.getFile(group, 0);
		if (list == null) {
			// The list is not in yet: loaded stays false and the next call starts over.
			return;
		}
		ByteReader reader = new ByteReader(list);
		List<MapRegion3> pieces = new ArrayList<>();
		int minX = Integer.MAX_VALUE;
		int minY = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE;
		int maxY = Integer.MIN_VALUE;
		for (int count = reader.readUnsignedShort(); count > 0; --count) {
			// the header's own first byte tells the kind; both readers read it again
			MapRegion3 piece;
			int size;
			int x;
			int y;
			if (reader.data[reader.position] == 0) {
				MapRegion square = new MapRegion();
				square.readHeader(reader);
				piece = square;
				size = 64;
				x = square.chunkX << 6;
				y = square.chunkY << 6;
			} else {
				MapRegion2 chunk = new MapRegion2();
				chunk.decodeHeader(reader);
				piece = chunk;
				size = 8;
				// A chunk's tileX and tileY count 8-tile chunks inside the square: chunkX 3 and
				// tileX 2 give x = 192 + 16 = 208.
				x = (chunk.chunkX << 6) + (chunk.tileX << 3);
				y = (chunk.chunkY << 6) + (chunk.tileY << 3);
			}
			piece.loadRegion(archive);
			if (!piece.isLoaded()) {
				// A piece whose tiles are not in ends this try; pieces read so far are dropped,
				// and the next call reads the list and every piece again.
				return;
			}
			pieces.add(piece);
			minX = Math.min(minX, x);
			minY = Math.min(minY, y);
			// Bounds end one past the last tile: squares 2 and 3 give minX 128, maxX 256 and spanX
			// 128.
			maxX = Math.max(maxX, x + size);
			maxY = Math.max(maxY, y + size);
		}
		this.pieces = pieces;
		// An empty list keeps the origin, span and sprite as they were.
		if (!pieces.isEmpty()) {
			this.originX = minX;
			this.originY = minY;
			this.spanX = maxX - minX;
			this.spanY = maxY - minY;
			this.sprite = this.paint();
		}
		this.loaded = true;
	}

	/** One pixel a map tile, north up: the overlay's colour, else the floor's; 0 (transparent) where neither. */
	private Sprite paint() {
		Sprite picture = new Sprite(this.spanX, this.spanY);
		for (MapRegion3 piece : this.pieces) {
			for (int x = 0; x < 64; ++x) {
				for (int y = 0; y < 64; ++y) {
					int floor = piece.overlayIds[0][x][y] & 0xffff;
					// A piece with no overlay levels counts as having no overlay.
					int overlay = piece.underlayIds.length == 0 ? 0 : piece.underlayIds[0][x][y] & 0xffff;
					int colour = floor != 0 ? ColorSettings.loadColor(floor - 1).rgb : 0;
					if (overlay != 0) {
						// TileColours.resolveColour: the overlay's colour (its map colour, texture
						// or own shade through the palette), or the floor's for a hidden overlay.
						colour = TileColours.resolveColour(overlay - 1, colour) & 0xffffff;
					}
					if (colour != 0) {
						int column = (piece.chunkX << 6) + x - this.originX;
						// Flipped so north is up: with spanY 128 and originY 128, map row 128
						// lands on sprite row 127.
						int row = this.spanY - 1 - ((piece.chunkY << 6) + y - this.originY);
						picture.pixels[row * this.spanX + column] = colour;
					}
				}
			}
		}
		return picture;
	}

	/**
	 * Builds the icons of the loaded pieces: a location whose definition has children and whose
	 * current child names a map element becomes a LevelTracker at its map tile, standing for the
	 * game position the piece's header gives that tile.
	 */
	public void buildIcons() {
		this.iconsById = new HashMap<>();
		this.icons = new ArrayList<>();
		// Before any load the lists are empty rather than null, so callers see no icons.
		if (this.pieces == null) {
			return;
		}
		for (MapRegion3 piece : this.pieces) {
			for (int level = 0; level < piece.locations.length; ++level) {
				for (int x = 0; x < 64; ++x) {
					for (int y = 0; y < 64; ++y) {
						PooledPoint[] placed = piece.locations[level][x][y];
						if (placed == null) {
							continue;
						}
						for (PooledPoint location : placed) {
							LocType type = ObjectLoader.getLocType(location.x);
							// Only a location type with children is checked, through the child it
							// currently picks.
							LocType child = type.childIds == null ? null : type.getChild();
							if (child == null || child.mapSceneId < 0) {
								continue;
							}
							PackedLocation map = new PackedLocation(0, (piece.chunkX << 6) + x, (piece.chunkY << 6) + y);
							// + binds tighter than &, so the level is (regionId + level) & 3:
							// regionId 3 on level 1 gives 0.
							PackedLocation game = new PackedLocation(piece.regionId + level & 3, (piece.baseX << 6) + x, (piece.baseY << 6) + y);
							LevelTracker icon = new LevelTracker(map, game, location.x, LABEL);
							this.icons.add(icon);
							// The same icon object goes into both collections, grouped by its
							// element id.
							this.iconsById.computeIfAbsent(icon.getOffsetX(), id -> new ArrayList<>()).add(icon);
						}
					}
				}
			}
		}
	}
}
