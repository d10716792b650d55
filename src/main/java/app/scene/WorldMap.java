package app.scene;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The world map shown by the interface components with opcodes 1400 (the map) and 1401 (the
 * overview of the whole area, with flashing markers).
 */
public class WorldMap {

	/** Loads the data of the current area; ready once it is in. */
	public AsyncLoader cacheLoader;

	/** The small picture of the whole area and the icons on it. */
	public WorldMapOverview overview;

	/** The archive the map data come from. */
	public Archive archive;

	/** The area shown. */
	public MapSection mapArea;

	/** Map element ids whose icons flash on the overview; script opcodes 6629 and 6630 set it, 6631 sets it to null. */
	public HashSet<Integer> flashingIds = new HashSet<>();

	/** Ticks since flashing started (0 when not flashing), and the length of one flash. */
	public int flashTick;

	public int flashPeriod;

	/** Two counters that script opcodes 6629 and 6630 reset to 0 whenever a new set starts flashing. */
	public int selectedCount;

	public int selectedIndex;

	/** The map areas by id. */
	public HashMap<Integer, MapSection> areas = new HashMap<>();

	/** The zoom factor: 1.0, 1.5, 2.0, 3.0, 4.0 or 8.0 (25, 37, 50, 75, 100 or 200 percent). */
	public double zoom;

	/** The map coordinates at the centre of the view. */
	public int centerX;

	public int centerY;

	/** The size of the view, in pixels. */
	public int width;

	public int height;

	/** Two limits set by script opcodes 6624 to 6627, 3 and 50 by default. */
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

	public Renderer renderer = new Renderer();

	/** State read by script opcode 6605. */
	public static final class Layout {

		public boolean visible;
	}

	/** Draws the map; flushed after the map moves to the local player. */
	public static final class Renderer {

		public void flush() {
			// No file shows what the map's renderer keeps, so nothing tells what a flush drops.
			throw new UnsupportedOperationException("TODO gfx");
		}
	}

	/** The area with the given id, or null. */
	public MapSection findEntry(int id) {
		return areas.get(id);
	}

	/** The first area that holds the game position (plane, x, y), or null. */
	public MapSection findEntryAt(int plane, int x, int y) {
		for (MapSection area : areas.values()) {
			if (area.hasAnyLayerAt(plane, x, y)) {
				return area;
			}
		}
		return null;
	}

	public void remove(MapSection area) {
		areas.remove(area.sectionId);
	}

	/** The zoom factor for a percentage, the inverse of script opcode 6603. */
	public double zoomFor(int percent) {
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
		// Script opcodes 6619/6620 read mapArea right after; the overview (content type 1401) is
		// loaded anew for the new area's name, as TaskRunner loads it while it is not loaded.
		this.mapArea = area;
		this.overview = new WorldMapOverview();
	}

	/** Moves the view to the map coordinates (x, y). */
	public void setSelection(int x, int y) {
		// script opcode 6606 sets, 6610 reads back the centre
		this.centerX = x;
		this.centerY = y;
	}

	/** Moves the view towards the map coordinates (x, y). */
	public void setHover(int x, int y) {
		// No file shows how the view moves towards a point over the frames (the map draw is missing).
		throw new UnsupportedOperationException("TODO gfx");
	}

	/** Points the view of the current area at the game position (plane, x, y). */
	public void setTargetAt(int plane, int x, int y) {
		// as script opcode 6608 does: the area's map point of the position, when it has one
		int[] point = this.mapArea.tilesAt(plane, x, y);
		if (point != null) {
			this.setSelection(point[0], point[1]);
		}
	}

	/** Follows the local player at the game position (plane, x, y), called on each scene redraw and by script opcode 6600. */
	public void moveTo(int plane, int x, int y, boolean force) {
		// No file shows the follow rule (when the area changes, what force overrides).
		throw new UnsupportedOperationException("TODO gfx");
	}

	/** Script opcode 6638: a location for the area entryId and the requested location, or null. */
	public PackedLocation resolve(int entryId, PackedLocation requested) {
		// No file shows which location of the area opcode 6638 wants.
		throw new UnsupportedOperationException("TODO gfx");
	}

	/** Script opcodes 6639 and 6640: a map icon, or null. */
	public WidgetBounds firstBounds() {
		// No file shows the icon order these two walk (nothing fills the map's icon list).
		throw new UnsupportedOperationException("TODO gfx");
	}

	public WidgetBounds lastBounds() {
		throw new UnsupportedOperationException("TODO gfx");
	}

	/** Draws the map into the w * h area at (x, y). */
	public void draw(int x, int y, int w, int h, int cycle) {
		// No file shows the map draw: the layers hold none, and nothing loads the regions (MapRegion, MapRegion2) or turns tiles into pixels.
		throw new UnsupportedOperationException("TODO gfx");
	}

	/**
	 * Passes the pointer (mouseX, mouseY) to the map shown in the w * h area at (x, y); hovered
	 * tells whether the pointer is over that component (MapRegion3, content type 1400).
	 */
	public void updateEntry(int mouseX, int mouseY, boolean hovered, int x, int y, int w, int h) {
		// No file shows the map's pointer handling (hovered icons, drag state).
		throw new UnsupportedOperationException("TODO gfx");
	}

	/** Adds the map's right-click options for the pointer at (mouseX, mouseY) in the w * h area at (x, y). */
	public void drawOverlay(int x, int y, int w, int h, int mouseX, int mouseY) {
		// The options would be the hovered element's MapElementDefinition.texts (ops 1008-1012), but no file places the icons.
		throw new UnsupportedOperationException("TODO gfx");
	}

	/** Passes the pointer (mouseX, mouseY) in the map with the button state: held (dragging) and clicked. */
	public void setFlags(int mouseX, int mouseY, boolean held, boolean clicked) {
		// No file shows the map's drag and click rule.
		throw new UnsupportedOperationException("TODO gfx");
	}

	/** Runs one of the map's menu options (opcodes 1008 to 1012) for the map element target. */
	public void handle(int opcode, int target, PackedLocation first, PackedLocation second) {
		// No file shows what the map options 1008 to 1012 do.
		throw new UnsupportedOperationException("TODO gfx");
	}
}
