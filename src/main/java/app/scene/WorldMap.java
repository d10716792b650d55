/*
 * Holds one world map's data and view, and runs it. load reads the area records and element
 * definitions from the two archives, then shows the lowest-id area; until it succeeds, draw,
 * icons, moveTo and the pointer calls find nothing to show. The view (centre, zoom, size) is
 * shared by draw, the Renderer's cached frame, the pixel and tile conversions and the hit test, so
 * any change to the centre or zoom makes the next paint redo the tiles. tick is guarded by
 * lastTick, so moveTo, draw and updateEntry may all call it in one cycle while the move and the
 * flashing advance once.
 */
package app.scene;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * The world map shown by the interface components with content types 1400 (the map) and 1401 (the
 * overview of the whole area, with flashing markers), driven by the script opcodes 6600 to 6640.
 *
 * <p>Its data, the plainest layout that serves the callers (no file shows one): world-map archive
 * (CacheLoading.WORLD_MAP) group "areas", file = area id: the area's MapSection record
 * (MapSection.read, with its extra int when the client's revision is 217 or more, the rule
 * TaskRunner applies to the overview); each area's picture and icons in the group named after it
 * (WorldMapOverview.load); config archive group ELEMENT_GROUP, file = element id: the map element
 * definitions (MapElementDefinition.decode), kept in MapElementDefinition.definitions, the count in
 * Windows1252Codec.seed (the ids script ops 6630 and 6634 walk). The area with the lowest id is
 * shown first.
 *
 * <p>Map tiles are the map's own coordinates (the area's layers turn game positions into them and
 * back); the view shows the tile (centerX, centerY) at its middle, zoom pixels a tile, north up.
 * World map script events (TaskWorker.drawSprite, type 10 + n) run with Mode.current = a ListNode:
 * key the element id, value the shown area's id, left its game position, right its map tile; types
 * 10 to 14 are the element's options 1 to 5 (menu opcodes 1008 to 1012), 15 the pointer coming over
 * its icon and 16 the pointer leaving it.
 */
public class WorldMap {

	/**
	 * Its loading (ImageTask, read by the overview component in TaskRunner): ready once load has
	 * read the area list and the map element definitions and an area is shown. The area's data is
	 * not in the layout ImageTask.advanceLoadStage tracks (no "compositemap" groups here), so load
	 * marks it ready.
	 */
	public ImageTask cacheLoader = new ImageTask(null);

	/** The picture of the shown area and the icons on it (both content types draw it). */
	public WorldMapOverview overview;

	/** The archive the map data come from. */
	public Archive archive;

	/** The area shown. */
	public MapSection mapArea;

	/** Map element ids whose icons flash (on the overview and the map); script opcodes 6629 and 6630 set it, 6631 sets it to null. */
	public HashSet<Integer> flashingIds = new HashSet<>();

	/** Ticks since flashing started (0 when not flashing), and the length of one flash. */
	public int flashTick;

	/**
	 * Copied from maxHeight by tick while icons flash; shows divides by it only when flashTick is
	 * above 0, so it has been set by then.
	 */
	public int flashPeriod;

	/** Two counters that script opcodes 6629 and 6630 reset to 0 whenever a new set starts flashing. */
	public int selectedCount;

	public int selectedIndex;

	/** The map areas by id. */
	public HashMap<Integer, MapSection> areas = new HashMap<>();

	/**
	 * The zoom factor, pixels a map tile: 1.0, 1.5, 2.0, 3.0, 4.0 or 8.0 (25, 37, 50, 75, 100 or 200
	 * percent); 100 percent is the minimap's four pixels a tile.
	 */
	public double zoom = 4.0;

	/** The map coordinates at the centre of the view. */
	public int centerX;

	public int centerY;

	/** The size of the view, in pixels. */
	public int width;

	public int height;

	/**
	 * The flashing of the icons flashingIds names (script opcodes 6624 to 6628): maxWidth flashes
	 * (3 by default) of maxHeight ticks each (50 by default), or without end while wrap is set.
	 * selectedCount counts the flashes done and selectedIndex the ticks into the current one.
	 */
	public int maxWidth = 3;

	public int maxHeight = 50;

	public boolean wrap;

	/** True when the map elements are hidden (script opcodes 6632 and 6635). */
	public boolean hidden;

	/** Element ids hidden one by one (script opcodes 6633 and 6636). */
	public HashSet<Integer> pinnedA = new HashSet<>();

	/** Element categories hidden (script opcodes 6634 and 6637). */
	public HashSet<Integer> pinnedB = new HashSet<>();

	/** Element ids hidden through their category in pinnedB. */
	public HashSet<Integer> tagSet = new HashSet<>();

	/** Every hidden element id: pinnedA and tagSet together. */
	public HashSet<Integer> combined = new HashSet<>();

	public Layout layout = new Layout();

	/**
	 * Keeps the last painted frame between draws; flush makes the next draw paint the tiles again.
	 */
	public Renderer renderer = new Renderer();

	/** The config group of the map element definitions (a group number the code uses for nothing else). */
	public static final int ELEMENT_GROUP = 35;

	/** The config archive the element definitions come from. */
	public Archive config;

	/** The local player's position as moveTo last saw it (plane -1 before), and the area holding it. */
	public int playerPlane = -1;

	public int playerX;

	public int playerY;

	public MapSection playerArea;

	/** Where setHover moves the view to, step by step each tick; -1 when not moving. */
	public int targetX = -1;

	public int targetY = -1;

	/** A drag of the map: where the pointer went down and the centre then. */
	public boolean dragging;

	public int dragX;

	public int dragY;

	public int dragCenterX;

	public int dragCenterY;

	/** The icon under the pointer (updateEntry), or null. */
	public WidgetBounds hovered;

	/** Where the walk of script opcodes 6639 / 6640 stands in the icon list. */
	public int walkIndex;

	/** The last tick (Client.cycle) tick() ran for. */
	public int lastTick = -1;

	/** A map that reads nothing (tests fill it by hand). */
	public WorldMap() {
	}

	/** The world map of the client (CacheLoading): its data comes from the two archives. */
	public WorldMap(Archive archive, Archive config) {
		this.archive = archive;
		this.config = config;
		this.cacheLoader.callback = archive;
		this.load();
	}

	/** State read by script opcode 6605. */
	public static final class Layout {

		public boolean visible;
	}

	/**
	 * The map's tiles as last painted: one pixel each of the view's area (0 where no tile shows),
	 * for the picture, centre, zoom and size it was painted for; drawn again as they are until one
	 * of those changes.
	 */
	public static final class Renderer {

		/**
		 * Row-major, w * h: the pixel at (column, row) of the view is frame[row * w + column].
		 */
		public int[] frame;

		public WorldMapOverview picture;

		public int centerX;

		public int centerY;

		public int width;

		public int height;

		public double zoom;

		/** Drops the painted tiles, so the next draw paints them anew. */
		public void flush() {
			this.frame = null;
			this.picture = null;
		}

		/** The tiles of the picture for the view, painted anew when the view changed. */
		int[] paint(WorldMap map, int w, int h) {
			WorldMapOverview picture = map.overview;
			// The picture is compared by identity: select puts in a new WorldMapOverview, so a new
			// area repaints even with the same centre, zoom and size.
			if (this.frame != null && this.picture == picture && this.centerX == map.centerX && this.centerY == map.centerY && this.width == w && this.height == h && this.zoom == map.zoom) {
				return this.frame;
			}
			// A new array is all 0, so pixels outside the picture stay 0 and draw leaves them
			// black.
			int[] frame = new int[w * h];
			Sprite sprite = picture.sprite;
			if (sprite != null) {
				for (int row = 0; row < h; ++row) {
					int tileY = map.mapY(h, row) - picture.originY;
					if (tileY < 0 || tileY >= picture.spanY) {
						continue;
					}
					// Sprite rows run north first, so map row tileY is sprite row spanY - 1 -
					// tileY: with spanY 128, tileY 0 (the southern edge) reads row 127.
					int line = (picture.spanY - 1 - tileY) * picture.spanX;
					for (int column = 0; column < w; ++column) {
						int tileX = map.mapX(w, column) - picture.originX;
						if (tileX >= 0 && tileX < picture.spanX) {
							// One sprite pixel per tile; since mapX and mapY floor, at zoom 4 each
							// sprite pixel fills a 4 by 4 block of the frame.
							frame[row * w + column] = sprite.pixels[line + tileX];
						}
					}
				}
				// Needs the pieces with their tile data; under zoom 2 a tile is under two pixels
				// and keeps the flat colour the picture gave it.
				if (map.zoom >= 2.0 && picture.pieces != null) {
					drawShapes(map, picture, frame, w, h);
				}
			}
			// The inputs are recorded so that the next call with the same view returns this frame
			// untouched.
			this.frame = frame;
			this.picture = picture;
			this.centerX = map.centerX;
			this.centerY = map.centerY;
			this.width = w;
			this.height = h;
			this.zoom = map.zoom;
			return frame;
		}
	}

	/**
	 * Draws the shaped overlays over the painted tiles (zoomed in, two pixels a tile or more): each
	 * tile whose overlay has a shape (MapRegion3.shapes, level 0; 1 to 11, the ones MaskedSprite
	 * draws) gets its floor's colour on one
	 * side of the shape and the overlay's (TileColours.resolveColour) on the other, through
	 * MaskedSprite.drawShaped with the masks of the tile's size in pixels (shapeMasks).
	 */
	static void drawShapes(WorldMap map, WorldMapOverview picture, int[] frame, int w, int h) {
		// Masks are whole pixels: zoom 3.0 gives 3 by 3 masks, zoom 8.0 gives 8 by 8.
		MaskedSprite masks = shapeMasks((int) Math.ceil(map.zoom));
		// The raster target and clip are saved here because setBuffer sends all drawing into
		// frame; without the restore at the end, later drawing would land in the map's frame.
		int[] pixels = RasterBuffers.pixels;
		int width = RasterBuffers.width;
		int height = RasterBuffers.height;
		float[] depth = RasterBuffers.depthBuffer;
		int clipLeft = RasterBuffers.clipLeft;
		int clipTop = RasterBuffers.clipTop;
		int clipRight = RasterBuffers.clipRight;
		int clipBottom = RasterBuffers.clipBottom;
		RasterBuffers.setBuffer(frame, w, h, null);
		for (MapRegion3 piece : picture.pieces) {
			if (piece.underlayIds.length == 0) {
				continue;
			}
			for (int x = 0; x < 64; ++x) {
				for (int y = 0; y < 64; ++y) {
					int overlay = piece.underlayIds[0][x][y] & 0xffff;
					int shape = piece.shapes[0][x][y];
					// Shape 0 is a whole tile, already painted in the overlay's colour by
					// WorldMapOverview.paint; only shaped tiles are drawn again, split between
					// floor and overlay.
					if (overlay == 0 || shape == 0 || shape > 11) {
						continue;
					}
					// The pixels mapX / mapY give this tile: columns from left, rows from top.
					double offsetX = ((piece.chunkX << 6) + x - map.centerX) * map.zoom + w / 2;
					double offsetY = h / 2 - 1 - ((piece.chunkY << 6) + y - map.centerY) * map.zoom;
					// With zoom 4 and w and h 200, the tile two east and two north of the centre
					// gives offsetX 108 and offsetY 91, so columns 108 to 111 and rows 88 to 91,
					// the same pixels mapX and mapY map back to that tile.
					int left = (int) Math.ceil(offsetX);
					int right = (int) Math.ceil(offsetX + map.zoom);
					int top = (int) Math.floor(offsetY - map.zoom) + 1;
					int bottom = (int) Math.floor(offsetY) + 1;
					// Tiles wholly outside the view are skipped; a tile only partly off the edge
					// is still drawn.
					if (right <= 0 || bottom <= 0 || left >= w || top >= h) {
						continue;
					}
					int floor = piece.overlayIds[0][x][y] & 0xffff;
					// The floor is an underlay definition id + 1 (0 none), looked up through
					// ColorSettings; with no floor the floor side is colour 0.
					int floorColour = floor != 0 ? ColorSettings.loadColor(floor - 1).rgb : 0;
					int overlayColour = TileColours.resolveColour(overlay - 1, floorColour);
					masks.drawShaped(left, top, floorColour | 0xff000000, overlayColour | 0xff000000, right - left, bottom - top, shape, piece.rotations[0][x][y]);
				}
			}
		}
		// The opaque colours drawn keep no alpha in the frame (0 stays where nothing shows).
		for (int i = 0; i < frame.length; ++i) {
			frame[i] &= 0xffffff;
		}
		RasterBuffers.setBuffer(pixels, width, height, depth);
		RasterBuffers.setClip(clipLeft, clipTop, clipRight, clipBottom);
	}

	/** The masks of the last tile size drawn. */
	private static MaskedSprite shapeMasks;

	/**
	 * MaskedSprite's masks for tiles of size pixels: for each of its eight shapes and four
	 * rotations, size rows of size bytes (north row first), 1 where the overlay shows. No file
	 * holds the shapes; every shape is the cut the scene's shaped tiles and the minimap draw
	 * (Scene.addTile, MoveState, MapLoader.buildMinimap): the tile halved along a diagonal, the
	 * overlay in the half at the rotation's corner (0 south-west, 1 south-east, 2 north-east, 3
	 * north-west), the diagonal itself in the floor.
	 */
	static MaskedSprite shapeMasks(int size) {
		MaskedSprite masks = shapeMasks;
		// One size is cached: the same zoom reuses the masks, and a change of zoom builds them
		// anew and replaces the cache.
		if (masks != null && masks.width == size) {
			return masks;
		}
		masks = new MaskedSprite(size);
		// Indexed [shape][rotation]; all eight shapes share the one mask of each rotation.
		masks.masks = new byte[8][4][];
		for (int rotation = 0; rotation < 4; ++rotation) {
			byte[] mask = new byte[size * size];
			for (int row = 0; row < size; ++row) {
				for (int column = 0; column < size; ++column) {
					// The pixel's centre in half pixels from the west (u) and the south (v) edge,
					// turned so the overlay corner is the origin.
					int u = column * 2 + 1;
					int v = (size - 1 - row) * 2 + 1;
					// Rotations 1 and 2 have their corner on the east, 2 and 3 on the north, so u
					// or v is measured from that edge instead.
					if (rotation == 1 || rotation == 2) {
						u = 2 * size - u;
					}
					if (rotation == 2 || rotation == 3) {
						v = 2 * size - v;
					}
					// With size 4 and rotation 0, row 3 column 0 (south-west) has u 1 and v 1, sum
					// 2, below 8, so overlay; row 0 column 3 (north-east) has 7 and 7, sum 14, so
					// floor; on the diagonal column equals row and the sum is exactly 8, which is
					// floor.
					mask[row * size + column] = (byte) (u + v < 2 * size ? 1 : 0);
				}
			}
			for (int shape = 0; shape < 8; ++shape) {
				masks.masks[shape][rotation] = mask;
			}
		}
		shapeMasks = masks;
		return masks;
	}

	/**
	 * Reads the areas and the element definitions once their groups are in; then shows the area with
	 * the lowest id. True when ready. Called again by the map's draw, pointer and follow calls until
	 * it is.
	 */
	public boolean load() {
		// A map built without an archive never reads anything and returns whatever
		// cacheLoader.ready holds.
		if (this.cacheLoader.ready || this.archive == null) {
			return this.cacheLoader.ready;
		}
		int group = this.archive.getGroupId("areas");
		int[] files = this.archive.getFileIds(group);
		// A null list means the group is not in yet; returning false leaves every field as it was
		// for the next try.
		if (files == null) {
			return false;
		}
		HashMap<Integer, MapSection> areas = new HashMap<>();
		for (int id : files) {
			byte[] data = this.archive.getFile(group, id);
			// Any missing file stops the whole load and nothing read so far is kept, so the next
			// call reads every area again.
			if (data == null) {
				return false;
			}
			MapSection area = new MapSection();
			area.read(new ByteReader(data), id, ClientState2.revision >= 217);
			areas.put(id, area);
		}
		// A null id list gives an empty definitions array, and the load still goes on with the
		// areas.
		int[] elements = this.config == null ? null : this.config.getFileIds(ELEMENT_GROUP);
		MapElementDefinition[] definitions = new MapElementDefinition[0];
		if (elements != null) {
			// Sized by the highest id + 1 so that definitions[id] indexes directly: ids 0, 3 and 7
			// give length 8, with nulls in the gaps.
			int count = 0;
			for (int id : elements) {
				count = Math.max(count, id + 1);
			}
			definitions = new MapElementDefinition[count];
			for (int id : elements) {
				byte[] data = this.config.getFile(ELEMENT_GROUP, id);
				if (data == null) {
					return false;
				}
				MapElementDefinition definition = new MapElementDefinition(id);
				definition.decode(new ByteReader(data));
				definition.computeBounds();
				definitions[id] = definition;
			}
		}
		// Published only after every file was read, so a failed try leaves the earlier
		// definitions, count and areas in place.
		MapElementDefinition.definitions = definitions;
		Windows1252Codec.seed = definitions.length;
		this.areas = areas;
		MapSection first = null;
		// HashMap order is not by id, so every area is scanned for the lowest sectionId.
		for (MapSection area : areas.values()) {
			if (first == null || area.sectionId < first.sectionId) {
				first = area;
			}
		}
		if (first != null) {
			// centred on the area's start position (MapSection.region), else on its middle
			this.select(first);
			// With minX 2 and maxX 3 this gives (2 + 3 + 1) * 32 = 192, the middle of the tiles
			// 128 to 255 those two squares of 64 cover.
			this.setSelection((first.minX + first.maxX + 1) * 32, (first.minY + first.maxY + 1) * 32);
			// Runs after the centring, so a start position the area's layers map to a tile
			// replaces the middle; otherwise the middle stays.
			this.setTargetAt(first.region.plane, first.region.regionX, first.region.regionY);
			// Ready only with at least one area; with none, every later call reads all the files
			// again.
			this.cacheLoader.loadStage = 100;
			this.cacheLoader.ready = true;
		}
		return this.cacheLoader.ready;
	}

	/** The area with the given id, or null. */
	public MapSection findEntry(int id) {
		return areas.get(id);
	}

	/** The first area that holds the game position (plane, x, y), or null. */
	public MapSection findEntryAt(int plane, int x, int y) {
		// HashMap order decides which area is returned where areas overlap.
		for (MapSection area : areas.values()) {
			if (area.hasAnyLayerAt(plane, x, y)) {
				return area;
			}
		}
		return null;
	}

	/**
	 * Leaves mapArea and playerArea as they are, even when one of them is the removed area.
	 */
	public void remove(MapSection area) {
		areas.remove(area.sectionId);
	}

	/** The zoom factor for a percentage, the inverse of script opcode 6603. */
	public double zoomFor(int percent) {
		// Any other value, 200 or an unlisted one such as 60, gives 8.0.
		switch (percent) {
			case 25:
				return 1.0;
			case 37:
				return 1.5;
			case 50:
				return 2.0;
			case 75:
				return 3.0;
			case 100:
				return 4.0;
			default:
				return 8.0;
		}
	}

	public int getCenterX() {
		return centerX;
	}

	public int getCenterY() {
		return centerY;
	}

	/** Shows the given area, loading its data. */
	public void select(MapSection area) {
		// Script opcodes 6619/6620 read mapArea right after; the area's picture (both content
		// types) is loaded anew for the new area's name on its first draw.
		this.mapArea = area;
		// A fresh overview changes the Renderer's picture identity, so the next draw repaints, and
		// icons() loads the new area's picture.
		this.overview = new WorldMapOverview();
		// Cleared without a leave event, so updateEntry sends no event 16 for an icon of the old
		// area.
		this.hovered = null;
		this.walkIndex = 0;
	}

	/** Moves the view to the map coordinates (x, y). */
	public void setSelection(int x, int y) {
		// script opcode 6606 sets, 6610 reads back the centre; a move under way (setHover) stops
		this.centerX = x;
		this.centerY = y;
		// Clearing the target stops tick from pulling the view back towards an earlier setHover
		// point.
		this.targetX = -1;
		this.targetY = -1;
	}

	/** Moves the view towards the map coordinates (x, y), a quarter of the way (at least a tile) each tick. */
	public void setHover(int x, int y) {
		// A target x of -1 reads as no move in tick, so it cancels any move under way.
		this.targetX = x;
		this.targetY = y;
	}

	/** Points the view of the current area at the game position (plane, x, y). */
	public void setTargetAt(int plane, int x, int y) {
		// as script opcode 6608 does: the area's map point of the position, when it has one
		int[] point = this.mapArea.tilesAt(plane, x, y);
		if (point != null) {
			this.setSelection(point[0], point[1]);
		}
	}

	/**
	 * Follows the local player at the game position (plane, x, y), called on each scene redraw
	 * (ViewState.redrawView) and by script opcode 6600 (force). The position is kept for the
	 * player's dot. Forced, or when the player has come into another area than before, the map shows
	 * the area holding the position (the shown one first) and centres on it; otherwise the view
	 * stays where it is (a drag or a script moved it). Runs the tick too, so the flashing goes on
	 * (and stops) while no map component is shown.
	 */
	public void moveTo(int plane, int x, int y, boolean force) {
		// Ticks before load, so the flashing and a setHover move advance even while data is still
		// loading.
		this.tick(Client.cycle);
		// Stored before load, so the player's dot is right as soon as the data is in.
		this.playerPlane = plane;
		this.playerX = x;
		this.playerY = y;
		if (!this.load()) {
			return;
		}
		// The shown area is tried first so that, where areas overlap, the view keeps its area
		// instead of jumping to another.
		MapSection holding = this.mapArea != null && this.mapArea.hasAnyLayerAt(plane, x, y) ? this.mapArea : this.findEntryAt(plane, x, y);
		// Compared with the last area seen, not the shown one: leaving all areas (null) and coming
		// back counts as entering.
		boolean entered = holding != this.playerArea;
		this.playerArea = holding;
		if (holding != null && (force || entered)) {
			if (holding != this.mapArea) {
				this.select(holding);
			}
			this.setTargetAt(plane, x, y);
		}
	}

	/**
	 * Script opcode 6638: the map tile of the area entryId that shows the requested game position,
	 * packed as a position on level 0, or null when there is no such area or it does not hold it.
	 */
	public PackedLocation resolve(int entryId, PackedLocation requested) {
		MapSection area = this.findEntry(entryId);
		// The result is on level 0; a missing area, or a position outside its layers, gives null.
		int[] point = area == null ? null : area.tilesAt(requested.plane, requested.regionX, requested.regionY);
		return point == null ? null : new PackedLocation(0, point[0], point[1]);
	}

	/** Script opcode 6639: the first icon of the shown area (map order), starting a walk; null when none. */
	public WidgetBounds firstBounds() {
		this.walkIndex = 0;
		return this.lastBounds();
	}

	/** Script opcode 6640: the next icon of the walk 6639 started, or null past the last. */
	public WidgetBounds lastBounds() {
		List<WidgetBounds> icons = this.icons();
		// walkIndex moves only when an icon is returned; while the picture loads, the walk stays
		// where it is and null comes back.
		return icons == null || this.walkIndex >= icons.size() ? null : icons.get(this.walkIndex++);
	}

	/** The shown area's icons, loading its picture first; null while it is not in. */
	List<WidgetBounds> icons() {
		if (!this.load() || this.mapArea == null) {
			return null;
		}
		WorldMapOverview picture = this.overview;
		// The picture may need several calls while its groups come in; until then null, which draw
		// and iconAt treat as nothing to show.
		if (!picture.loaded) {
			picture.load(this.archive, this.mapArea.name, Client.mapDataSource, ClientState2.revision >= 217);
			if (!picture.loaded) {
				return null;
			}
		}
		// Icons are built once per overview; the new overview from select builds them again for
		// the new area.
		if (picture.iconsById == null) {
			picture.buildIcons();
		}
		return picture.icons;
	}

	/** The map tile column shown at pixel column (0 at the left) of a view w pixels wide. */
	int mapX(int w, int column) {
		// Math.floor, not a cast, so pixels left of the centre round west: with w 200 and zoom 4,
		// column 99 gives floor(-0.25) = -1, centerX - 1, and column 100 gives centerX.
		return this.centerX + (int) Math.floor((column - w / 2) / this.zoom);
	}

	/** The map tile row shown at pixel row (0 at the top) of a view h pixels high; north is up. */
	int mapY(int h, int row) {
		// With h 200 and zoom 4, rows 96 to 99 show centerY, and row 100 gives floor(-0.25) = -1,
		// one tile south.
		return this.centerY + (int) Math.floor((h / 2 - 1 - row) / this.zoom);
	}

	/** The pixel column, from the view's left, of the middle of the map tile column x. */
	int screenX(int w, int x) {
		// With w 200 and zoom 4, tile centerX fills columns 100 to 103, and this gives 100 +
		// floor(2.0) = 102.
		return w / 2 + (int) Math.floor((x - this.centerX + 0.5) * this.zoom);
	}

	/** The pixel row, from the view's top, of the middle of the map tile row y. */
	int screenY(int h, int y) {
		// With h 200 and zoom 4, tile centerY fills rows 96 to 99, and this gives 100 - 2 = 98.
		return h / 2 - (int) Math.floor((y - this.centerY + 0.5) * this.zoom);
	}

	/** False for an icon that is hidden: all icons (hidden), its element (combined), or the dark half of a flash. */
	boolean shows(WidgetBounds icon) {
		int id = icon.getOffsetX();
		if (this.hidden || this.combined.contains(id)) {
			return false;
		}
		// The second half of each flash is dark: with flashPeriod 50, flashTick 25 to 49, 75 to 99
		// and so on hide the icon.
		return !(this.flashTick > 0 && this.flashingIds != null && this.flashingIds.contains(id) && this.flashTick % this.flashPeriod >= this.flashPeriod / 2);
	}

	/** The shown icon whose sprite (at least a tile, at least 4 pixels) covers the pointer (px, py) of the view at (x, y), top-most first. */
	WidgetBounds iconAt(int x, int y, int w, int h, int px, int py) {
		List<WidgetBounds> icons = this.icons();
		if (icons == null) {
			return null;
		}
		// At least 4 pixels, or one tile when zoomed in further, so small icons can still be hit.
		int tile = Math.max(4, (int) this.zoom);
		// Backwards because draw paints the list forwards, so the last drawn, top-most icon is hit
		// first.
		for (int i = icons.size() - 1; i >= 0; --i) {
			WidgetBounds icon = icons.get(i);
			if (!this.shows(icon)) {
				continue;
			}
			// With zoom 8 and a 15 pixel wide icon, max(8, 15) / 2 = 7, so dx from -7 to 6 hits.
			int halfWidth = Math.max(tile, icon.getWidth()) / 2;
			int halfHeight = Math.max(tile, icon.getHeight()) / 2;
			// The pointer minus the view's corner and minus the icon's middle pixel: the offset
			// from the icon's centre.
			int dx = px - x - this.screenX(w, icon.location.regionX);
			int dy = py - y - this.screenY(h, icon.location.regionY);
			if (dx >= -halfWidth && dx < halfWidth && dy >= -halfHeight && dy < halfHeight) {
				return icon;
			}
		}
		return null;
	}

	/**
	 * Once a tick (Client.cycle): the view's move towards the setHover target, and the flashing
	 * (flashTick counts the ticks of the flashes so far, 0 when none flash; flashPeriod their length).
	 * Client.update runs it for each new cycle after the tick's scripts: TaskRunner's overview
	 * (content type 1401) reads flashTick without a tick of its own and walks flashingIds while it
	 * is lit, so flashTick must be 0 once op 6631 has set flashingIds to null.
	 */
	void tick(int cycle) {
		// Several callers a cycle (moveTo, draw, updateEntry) advance the move and the flashing
		// only once.
		if (cycle == this.lastTick) {
			return;
		}
		this.lastTick = cycle;
		if (this.targetX != -1) {
			int x = this.targetX;
			int y = this.targetY;
			// Each axis steps on its own; step gives at least one tile, so both reach the target
			// exactly and the move ends.
			this.centerX += step(x - this.centerX);
			this.centerY += step(y - this.centerY);
			if (this.centerX == x && this.centerY == y) {
				this.targetX = -1;
				this.targetY = -1;
			}
		}
		// Stops when no ids are set, or after maxWidth flashes unless wrap; the flashTick of 0 set
		// here is what shows and the overview rely on to stop.
		if (this.flashingIds == null || this.flashingIds.isEmpty() || !this.wrap && this.selectedCount >= this.maxWidth) {
			this.flashTick = 0;
			return;
		}
		this.flashPeriod = this.maxHeight;
		// With maxHeight 50, the 50th tick of a flash wraps selectedIndex to 0 and counts one
		// flash done.
		if (++this.selectedIndex >= this.maxHeight) {
			this.selectedIndex = 0;
			++this.selectedCount;
		}
		// flashTick is the ticks since flashing began: the first tick gives 1, the 50th gives 1 *
		// 50 + 0 = 50; with maxWidth 3 it drops to 0 on tick 150.
		this.flashTick = !this.wrap && this.selectedCount >= this.maxWidth ? 0 : this.selectedCount * this.maxHeight + this.selectedIndex;
	}

	/** A quarter of the distance, at least one tile, towards the target. */
	static int step(int distance) {
		// Integer division truncates towards zero: 10 gives 2, -10 gives -2, and 3 gives 0, so
		// signum moves it 1.
		int quarter = distance / 4;
		return quarter != 0 ? quarter : Integer.signum(distance);
	}

	/**
	 * Draws the map into the w * h area at (x, y): black where no tile shows, the shown area's tiles
	 * (zoom pixels a tile, north up), its icons (the element's sprite, its name under it in the small
	 * font) and the local player's dot (white).
	 */
	public void draw(int x, int y, int w, int h, int cycle) {
		this.width = w;
		this.height = h;
		this.tick(cycle);
		// The caller's clip is saved and put back at the end, since intersectClip narrows it to
		// this area.
		int left = RasterBuffers.clipLeft;
		int top = RasterBuffers.clipTop;
		int right = RasterBuffers.clipRight;
		int bottom = RasterBuffers.clipBottom;
		RasterBuffers.intersectClip(x, y, x + w, y + h);
		// Black first: where the frame holds 0, or while data is still loading, black is what
		// shows.
		RasterBuffers.fillRect(x, y, w, h, 0);
		List<WidgetBounds> icons = this.icons();
		// icons() is null until the areas and the picture are in; a non-null list also means
		// mapArea is set, which the player's dot needs.
		if (icons != null && w > 0 && h > 0) {
			int[] frame = this.renderer.paint(this, w, h);
			int[] pixels = RasterBuffers.pixels;
			// Only the part inside both the area and the clip is copied; the frame index is
			// relative to the area's corner.
			for (int row = Math.max(y, RasterBuffers.clipTop); row < Math.min(y + h, RasterBuffers.clipBottom); ++row) {
				for (int column = Math.max(x, RasterBuffers.clipLeft); column < Math.min(x + w, RasterBuffers.clipRight); ++column) {
					int colour = frame[(row - y) * w + column - x];
					if (colour != 0) {
						pixels[row * RasterBuffers.width + column] = colour;
					}
				}
			}
			// Without a font loaded, icons draw without their labels.
			Font font = Block.sharedLoader;
			for (WidgetBounds icon : icons) {
				if (!this.shows(icon)) {
					continue;
				}
				int iconX = x + this.screenX(w, icon.location.regionX);
				int iconY = y + this.screenY(h, icon.location.regionY);
				MapElementDefinition element = BitSetting.lookupNode(icon.getOffsetX());
				// An element that is not visible draws no sprite but keeps its label.
				Sprite sprite = element.visible ? element.getModel() : null;
				if (sprite != null) {
					// Centred on the tile's middle pixel.
					sprite.draw(iconX - icon.getWidth() / 2, iconY - icon.getHeight() / 2);
				}
				ServerEntry label = icon.getOverlay();
				if (font != null && label != null && label.name != null) {
					font.drawText(label.name, iconX, iconY + icon.getHeight() / 2 + label.population, 0xffffff, 0);
				}
			}
			// No dot where the area maps the player's position to no tile.
			int[] player = this.mapArea.tilesAt(this.playerPlane, this.playerX, this.playerY);
			if (player != null) {
				// Radius half a tile, at least 2 pixels: zoom 8 gives 4, zoom 1 gives 2.
				RasterBuffers.fillCircle(x + this.screenX(w, player[0]), y + this.screenY(h, player[1]), Math.max(2, (int) this.zoom / 2), 0xffffff, 256);
			}
		}
		RasterBuffers.setClip(left, top, right, bottom);
	}

	/**
	 * Passes the pointer (mouseX, mouseY) to the map shown in the w * h area at (x, y); hovered
	 * tells whether the pointer is over that component (MapRegion3, content type 1400). Runs the
	 * tick, and the events 16 (leaving) and 15 (coming over) when the icon under the pointer changes.
	 */
	public void updateEntry(int mouseX, int mouseY, boolean hovered, int x, int y, int w, int h) {
		this.width = w;
		this.height = h;
		this.tick(Client.cycle);
		// With the pointer off the component the icon is null, so a hovered icon gets its leave
		// event.
		WidgetBounds icon = hovered ? this.iconAt(x, y, w, h, mouseX, mouseY) : null;
		if (icon != this.hovered) {
			WidgetBounds left = this.hovered;
			this.hovered = icon;
			// Leave is sent before enter, so scripts see the old icon go before the new one comes.
			if (left != null) {
				this.runEvent(16, left.getOffsetX(), left.verticalSpec, left.location);
			}
			if (icon != null) {
				this.runEvent(15, icon.getOffsetX(), icon.verticalSpec, icon.location);
			}
		}
	}

	/**
	 * Adds the map's options for the pointer at (mouseX, mouseY) in the w * h area at (x, y): the
	 * options of the element whose icon is under it (MapElementDefinition.texts, opcodes 1008 to
	 * 1012, option 1 on top), with the element id, its game position and its map tile.
	 */
	public void drawOverlay(int x, int y, int w, int h, int mouseX, int mouseY) {
		WidgetBounds icon = this.iconAt(x, y, w, h, mouseX, mouseY);
		if (icon == null) {
			return;
		}
		MapElementDefinition element = BitSetting.lookupNode(icon.getOffsetX());
		// The coloured name becomes the menu entry's target; an element without a name gives an
		// empty target.
		String name = element.name == null ? "" : ColourTag.colourTag(0xff9040) + element.name;
		// From option 5 down to option 1; the opcode is 1008 plus the zero-based index, so
		// texts[0] is opcode 1008.
		for (int option = 4; option >= 0; --option) {
			if (element.texts[option] != null) {
				MessageLog.add(element.texts[option], name, 1008 + option, icon.getOffsetX(), icon.verticalSpec.pack(), icon.location.pack());
			}
		}
	}

	/**
	 * Passes the pointer (mouseX, mouseY) in the map with the button state: clicked starts a drag,
	 * held moves the view with the pointer (the tile under the pointer stays under it), and a release
	 * ends it.
	 */
	public void setFlags(int mouseX, int mouseY, boolean held, boolean clicked) {
		// A click takes the pointer and the centre as the drag's origin; each move is computed
		// from them, not from the last frame, so rounding does not add up.
		if (clicked) {
			this.dragging = true;
			this.dragX = mouseX;
			this.dragY = mouseY;
			this.dragCenterX = this.centerX;
			this.dragCenterY = this.centerY;
		} else if (!held) {
			this.dragging = false;
		}
		if (this.dragging && held) {
			// With zoom 4, a drag 20 pixels right moves the centre 5 tiles west, and 8 pixels down
			// moves it 2 tiles north, since rows grow downwards while map y grows north.
			this.setSelection(this.dragCenterX - (int) ((mouseX - this.dragX) / this.zoom), this.dragCenterY + (int) ((mouseY - this.dragY) / this.zoom));
		}
	}

	/**
	 * Runs one of the map's menu options (opcodes 1008 to 1012) for the map element target: the
	 * element's script event 10 to 14, with first (its game position) and second (its map tile).
	 */
	public void handle(int opcode, int target, PackedLocation first, PackedLocation second) {
		// Opcode 1008 gives event 10, 1012 gives 14.
		this.runEvent(10 + opcode - 1008, target, first, second);
	}

	/** Runs the world map script event of the given type for an element now (EventBus.applyBufferLimits). */
	void runEvent(int type, int element, PackedLocation game, PackedLocation map) {
		ListNode node = new ListNode();
		node.key = element;
		// -1 when no area is shown.
		node.value = this.mapArea == null ? -1 : this.mapArea.sectionId;
		node.left = game;
		node.right = map;
		ComponentData event = new ComponentData();
		event.elements = new Object[] {node};
		// The type goes in rowHeight, and the node is the event's only element.
		event.rowHeight = type;
		EventBus.applyBufferLimits(event);
	}
}
