package app.scene;

/** One area of the world map; its internal name names its data in the map archive. */
public class WorldMapArea {

	public String internalName;
}
