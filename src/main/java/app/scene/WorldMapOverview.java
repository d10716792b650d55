package app.scene;

import java.util.HashMap;
import java.util.List;

/**
 * The overview of a world map area: a sprite of the whole area covering spanX * spanY world
 * tiles from (originX, originY), and the map icons grouped by element id.
 */
public class WorldMapOverview {

	public boolean loaded;

	public Sprite sprite;

	/** Icons by map element id; built on first need by buildIcons. */
	public HashMap<Integer, List<WidgetBounds>> iconsById;

	public int originX;

	public int originY;

	public int spanX;

	public int spanY;

	/** Loads the overview of the named area; loaded turns true once it is in. */
	public void load(Archive archive, String areaName, String source, boolean newFormat) {
		// No file shows the overview's data in the map archive (group, format, the source's role).
		throw new UnsupportedOperationException("TODO gfx");
	}

	public void buildIcons() {
		// No file shows where the overview's icons come from (load is missing too).
		throw new UnsupportedOperationException("TODO gfx");
	}
}
