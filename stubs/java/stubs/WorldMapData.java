package stubs;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The stand-in server's world map (part of the stand-in, not of the client), in the layout the
 * client's world map reads (app.scene.WorldMap, WorldMapOverview, the section layers): one area,
 * AREA_ID "main", whose one layer (type 0) shows game region (50, 50) on levels 0 to 3 as map
 * square (50, 50), the player's start (3222, 3218) inside it; its picture is that square's floor
 * (underlay 0 of MapData, the green floor) with one location, SIGN_LOC at map tile (3228, 3228),
 * whose child SIGN_CHILD names map element ELEMENT_ID: "Signpost" with the icon sprite
 * (ArtData.ICON) and one option, "Read".
 */
public final class WorldMapData {

	/** Archive ids of the stand-in's cache. */
	public static final int CONFIG = 0, WORLD_MAP = 14;

	/** The config groups of location definitions (app.scene.ObjectLoader.GROUP) and map elements (WorldMap.ELEMENT_GROUP). */
	public static final int LOC_GROUP = 6, ELEMENT_GROUP = 35;

	public static final int AREA_ID = 0, ELEMENT_ID = 0, SIGN_LOC = 20, SIGN_CHILD = 21;

	/** The groups of the world-map archive: the area list and the area "main" (piece list, tiles). */
	public static final int AREAS = 0, MAIN = 1;

	/** The sign's tile inside the square. */
	public static final int SIGN_X = 28, SIGN_Y = 28;

	private WorldMapData() {
	}

	public static void add(CacheBuilder cache) {
		cache.put(WORLD_MAP, AREAS, AREA_ID, area()).name(WORLD_MAP, AREAS, "areas");
		cache.put(WORLD_MAP, MAIN, 0, pieces()).put(WORLD_MAP, MAIN, 1, tiles()).name(WORLD_MAP, MAIN, "main");
		cache.put(CONFIG, ELEMENT_GROUP, ELEMENT_ID, element());
		// the sign: children (opcode 30: no varp, no varbit, one child); the child names the element (17)
		cache.put(CONFIG, LOC_GROUP, SIGN_LOC, new byte[] {30, -1, -1, -1, -1, 1, 0, SIGN_CHILD, 0});
		cache.put(CONFIG, LOC_GROUP, SIGN_CHILD, new byte[] {17, 0, ELEMENT_ID, 0});
	}

	/**
	 * Area AREA_ID in MapSection.read's layout (with the extra int, revision 218): name, label,
	 * start position (plane << 28 | x << 14 | y), key, extra, a byte, visible, flags, layer count,
	 * then the layer: type 0 (BasicLayer: first level, level count, game region x, y, map square x, y).
	 */
	static byte[] area() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		string(out, "main");
		string(out, "Stand-in land");
		integer(out, 3232 << 14 | 3232);
		integer(out, 0);
		integer(out, 0);
		out.writeBytes(new byte[] {0, 1, 0, 1});
		out.writeBytes(new byte[] {0, 0, 4, 0, 50, 0, 50, 0, 50, 0, 50});
		return out.toByteArray();
	}

	/**
	 * The piece list: count 1, then MapRegion.readHeader's header: 0, game level 0, 1 level, game
	 * region (50, 50), map square (50, 50), tiles in group MAIN file 1.
	 */
	static byte[] pieces() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] {0, 1, 0, 0, 1, 0, 50, 0, 50, 0, 50, 0, 50});
		integer(out, MAIN);
		integer(out, 1);
		return out.toByteArray();
	}

	/**
	 * The tiles (MapRegion.decode): 0, square (50, 50), then 64 x 64 tiles by column: the short form
	 * (flags 1) with floor 1 (underlay 0 + 1); the sign's tile the long form with locations (flags
	 * 4): floor 1, one location (id, type 10 << 2).
	 */
	static byte[] tiles() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] {0, 50, 50});
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				if (x == SIGN_X && y == SIGN_Y) {
					out.writeBytes(new byte[] {4, 0, 1, 1});
					integer(out, SIGN_LOC);
					out.write(10 << 2);
				} else {
					out.writeBytes(new byte[] {1, 0, 1});
				}
			}
		}
		return out.toByteArray();
	}

	/** Element ELEMENT_ID (MapElementDefinition.decode): 1 sprite ArtData.ICON, 3 name, 10 option 1, 0 ends. */
	static byte[] element() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] {1, 0, (byte) ArtData.ICON, 3});
		string(out, "Signpost");
		out.write(10);
		string(out, "Read");
		out.write(0);
		return out.toByteArray();
	}

	private static void string(ByteArrayOutputStream out, String text) {
		out.writeBytes(text.getBytes(StandardCharsets.ISO_8859_1));
		out.write(0);
	}

	private static void integer(ByteArrayOutputStream out, int value) {
		out.writeBytes(new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value});
	}
}
