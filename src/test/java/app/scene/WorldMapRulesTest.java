/*
 * Drives WorldMap through script ops and direct calls, then checks its state tick by tick: the
 * flash counters, the eased move of the centre towards a target, the arithmetic of a drag, the
 * area switching of moveTo and resolve, and the pixels painted from WorldMapOverview pieces. All
 * tests share static state: ClientConstants.worldMap, the int stack in SceneLoader.indexBuffer
 * indexed by WidgetCache.stackPointer, and the overlay and widget archives with their caches. Each
 * test installs what it needs, and tearDown clears it afterwards. Area and picture data are
 * hand-written byte streams read through ByteReader and MemoryArchive.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;
import org.junit.After;
import org.junit.Test;

/**
 * The world map's rules: the flashing the script ops set up, the view's move towards a point, a
 * drag, the follow rule of moveTo, op 6638, and the area picture WorldMapOverview paints.
 */
public class WorldMapRulesTest {

	/**
	 * Runs after every test, so that one test's map, stack depth or archives cannot carry into the
	 * next. The definition caches are emptied along with the archives they were filled from.
	 */
	@After
	public void tearDown() {
		ClientConstants.worldMap = null;
		WidgetCache.stackPointer = 0;
		OverlayDef.index = null;
		WidgetDefinition.globalLoader = null;
		OverlayDef.cache.clear();
		WidgetDefinition.definitionCache.clear();
	}

	/**
	 * Pushes the arguments in order onto the shared stack and runs the opcode. Every op used here
	 * must return 1, so a changed return fails at the op that caused it. The stack pointer is left
	 * wherever the op leaves it.
	 */
	private static void op(int opcode, int... values) {
		for (int value : values) {
			SceneLoader.indexBuffer[WidgetCache.stackPointer++] = value;
		}
		assertEquals(1, ScriptOpcodes.runOpcode(opcode));
	}

	@Test
	public void iconsFlashTheSetNumberOfTimesForTheSetLengthUnlessWrapped() {
		WorldMap map = new WorldMap();
		ClientConstants.worldMap = map;
		op(6629, 5);
		op(6624, 2);
		op(6626, 4);
		// two flashes of four ticks: lit in the first half of each (flashTick % 4 < 2), then none
		int[] ticks = new int[9];
		// tick is called twice with each cycle number, yet flashTick moves by one per cycle.
		// ticks[0] is never written and stays 0. Cycles 1..7 read 1..7, and at cycle 8 the counter
		// is back to 0: two flashes of four ticks are spent.
		for (int cycle = 1; cycle <= 8; ++cycle) {
			map.tick(cycle);
			map.tick(cycle);
			ticks[cycle] = map.flashTick;
		}
		assertEquals(4, map.flashPeriod);
		assertEquals("[0, 1, 2, 3, 4, 5, 6, 7, 0]", java.util.Arrays.toString(ticks));
		// wrapped (op 6628) they go on; a new set (op 6630 on no element) flashes nothing
		op(6629, 5);
		op(6628, 1);
		// Twelve cycles after the wrapped set, flashTick reads 12 instead of returning to 0 after
		// eight.
		for (int cycle = 9; cycle <= 20; ++cycle) {
			map.tick(cycle);
		}
		assertEquals(12, map.flashTick);
		// With an empty definition table, op 6630 finds no element, and the next tick puts
		// flashTick back to 0.
		MapElementDefinition.definitions = new MapElementDefinition[0];
		Windows1252Codec.seed = 0;
		op(6630, 3);
		map.tick(21);
		assertEquals(0, map.flashTick);
	}

	@Test
	public void theViewMovesTowardsAPointEachTickAndADragKeepsTheTileUnderThePointer() {
		WorldMap map = new WorldMap();
		ClientConstants.worldMap = map;
		op(6606, 0 << 14 | 10);
		// op 6607: towards (100, 10), a quarter of the way a tick, at least a tile
		op(6607, 100 << 14 | 10);
		// The first step starts from x 0, a quarter of the way: 0 + 100 / 4 = 25. The next is 25 +
		// 75 / 4 = 25 + 18 = 43, since the quarter is truncated.
		map.tick(1);
		assertEquals(25, map.centerX);
		map.tick(2);
		assertEquals(43, map.centerX);
		// Once a quarter of the remaining distance falls below one tile, the view moves a whole
		// tile. By cycle 39 it sits on (100, 10), and targetX is reset to -1.
		for (int cycle = 3; cycle < 40; ++cycle) {
			map.tick(cycle);
		}
		assertEquals(100, map.centerX);
		assertEquals(10, map.centerY);
		assertEquals(-1, map.targetX);

		// 100 percent (4 pixels a tile): the pointer pressed at (50, 50) and moved to (90, 30) drags
		// the map 10 tiles east and 5 north under it: the centre goes 10 west and 5 south
		map.setFlags(50, 50, true, true);
		// Worked: centreX 100 - (90 - 50) / 4 = 90 and centreY 10 - (50 - 30) / 4 = 5.
		map.setFlags(90, 30, true, false);
		assertEquals(90, map.centerX);
		assertEquals(5, map.centerY);
		// released, a move without a press changes nothing
		map.setFlags(90, 30, false, false);
		map.setFlags(10, 10, true, false);
		assertEquals(90, map.centerX);
	}

	/** An area whose one layer (type 0) shows game region (rx, 50), levels 0-3, as map square (sx, 0). */
	private static MapSection area(int id, int rx, int sx) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// getBytes uses the platform charset; the name is plain ASCII, so each character becomes
		// one byte.
		out.writeBytes(("area" + id + "\0\0").getBytes());
		out.writeBytes(new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 0, 0, 4, 0, (byte) rx, 0, 50, 0, (byte) sx, 0, 0});
		MapSection section = new MapSection();
		section.read(new ByteReader(out.toByteArray()), id, false);
		return section;
	}

	@Test
	public void theMapFollowsThePlayerIntoAnotherAreaOrWhenForcedOnly() {
		WorldMap map = new WorldMap();
		map.cacheLoader.ready = true;
		MapSection first = area(1, 50, 2);
		MapSection second = area(2, 51, 7);
		map.areas.put(1, first);
		map.areas.put(2, second);

		// World x 3210 is region 3210 / 64 = 50, 10 tiles in. The area draws region 50 as square
		// 2, starting at tile 128, so centreX is 138. y 3220 is 20 tiles into region 50, drawn as
		// square 0, so centreY is 20.
		map.moveTo(0, 3210, 3220, false);
		assertSame(first, map.mapArea);
		assertEquals(128 + 10, map.centerX);
		assertEquals(20, map.centerY);
		// the view moved away stays while the player walks in the same area
		map.setSelection(1, 1);
		map.moveTo(0, 3211, 3220, false);
		assertEquals(1, map.centerX);
		// into region 51: the other area, centred on the player (square 7 = tile 448)
		map.moveTo(1, 3270, 3230, false);
		assertSame(second, map.mapArea);
		assertEquals(448 + 6, map.centerX);
		assertEquals(30, map.centerY);
		// forced (op 6600) it centres again in the same area
		map.setSelection(1, 1);
		map.moveTo(1, 3271, 3230, true);
		assertEquals(448 + 7, map.centerX);
		// outside every area nothing changes
		map.moveTo(0, 100, 100, true);
		assertSame(second, map.mapArea);
		assertEquals(448 + 7, map.centerX);

		// op 6638: the tile of area 1 showing the position, packed; none for a position it lacks
		assertEquals(new PackedLocation(0, 138, 20), map.resolve(1, new PackedLocation(0, 3210, 3220)));
		// x 3270 belongs to region 51, which area 1 does not show, and no area has id 3; both give
		// null.
		assertNull(map.resolve(1, new PackedLocation(0, 3270, 3220)));
		assertNull(map.resolve(3, new PackedLocation(0, 3210, 3220)));
	}

	/**
	 * Each value is written as four bytes, most significant first.
	 */
	private static byte[] ints(int... values) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int value : values) {
			out.writeBytes(new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value});
		}
		return out.toByteArray();
	}

	@Test
	public void zoomedInAShapedOverlayCoversItsHalfOfTheTile() {
		// Fills Rasterizer.colorLut. It must run before painting and before the expected colour is
		// looked up.
		Rasterizer.buildHueTable(1.0);
		// floor 1 (underlay file 0) 0x112233; overlay 2 (overlay file 1) with its map colour
		// (opcode 7) 0x008000: hue 85 of 256 (21 in quarters), full saturation (7), lightness 64
		// (32 in halves)
		OverlayDef.index = new MemoryArchive(2).put(1, 0, new byte[] {1, 0x11, 0x22, 0x33, 0});
		WidgetDefinition.globalLoader = new MemoryArchive(5).put(4, 1, new byte[] {7, 0, 0, (byte) 0x80, 0, 0});
		// one map square (0, 0); tile (10, 20) floor 1 under overlay 2, shape 2, rotation 0
		MapRegion piece = new MapRegion();
		piece.overlayIds = new short[1][64][64];
		piece.underlayIds = new short[1][64][64];
		piece.shapes = new byte[1][64][64];
		piece.rotations = new byte[1][64][64];
		piece.overlayIds[0][10][20] = 1;
		piece.underlayIds[0][10][20] = 2;
		piece.shapes[0][10][20] = 2;
		WorldMapOverview picture = new WorldMapOverview();
		picture.pieces = new LinkedList<>(java.util.List.of(piece));
		picture.spanX = 64;
		picture.spanY = 64;
		picture.sprite = new Sprite(64, 64);
		WorldMap map = new WorldMap();
		map.overview = picture;
		map.zoom = 4.0;
		map.centerX = 10;
		map.centerY = 20;
		// 40 x 40 pixels centred on the tile: it covers columns 20..23 and rows 16..19.
		int[] frame = map.renderer.paint(map, 40, 40);
		// rotation 0: the overlay in the south-west half (bottom left), the floor across the
		// diagonal; the tile north of it shows nothing
		int overlayColour = Rasterizer.colorLut[21 << 10 | 7 << 7 | 32] & 0xffffff;
		// Indices are row * 40 + column. (20, 19) is the tile's bottom-left pixel, (23, 16) its
		// top-right, (23, 19) its bottom-right, and (20, 15) the first row of tile (10, 21) above
		// it.
		assertEquals(overlayColour, frame[19 * 40 + 20]);
		assertEquals(0x112233, frame[16 * 40 + 23]);
		assertEquals(0x112233, frame[19 * 40 + 23]);
		assertEquals(0, frame[15 * 40 + 20]);
	}

	@Test
	public void theAreaPictureIsOnePixelATileNorthUpWithOverlaysOverFloors() {
		Rasterizer.buildHueTable(1.0);
		// floors 61 and 62 (underlay files 60, 61), overlay 63 (overlay file 62)
		OverlayDef.index = new MemoryArchive(2).put(1, 60, new byte[] {1, 0x11, 0x22, 0x33, 0}).put(1, 61, new byte[] {1, 0x44, 0x55, 0x66, 0});
		WidgetDefinition.globalLoader = new MemoryArchive(5).put(4, 62, new byte[] {1, 0, 0x77, 0x00, 0x77, 0});
		MemoryArchive archive = new MemoryArchive(2);
		// The pieces are stored under group 1, the index of "main" in nameHashes.
		archive.nameHashes = new int[] {Archive.hashName("other"), Archive.hashName("main")};
		// two pieces: a square drawn as map square (2, 3), a chunk (1, 2) of map square (3, 3)
		ByteArrayOutputStream list = new ByteArrayOutputStream();
		list.writeBytes(new byte[] {0, 2, 0, 0, 1, 0, 50, 0, 50, 0, 2, 0, 3});
		// Each piece entry ends in two ints whose second matches the file its tiles are put in: 1
		// for the square, 2 for the chunk.
		list.writeBytes(ints(1, 1));
		list.writeBytes(new byte[] {1, 0, 1, 0, 50, 0, 50, 0, 0, 0, 3, 0, 3, 1, 2});
		list.writeBytes(ints(1, 2));
		ByteArrayOutputStream square = new ByteArrayOutputStream();
		square.writeBytes(new byte[] {0, 2, 3});
		// tile (0, 0): floor 61 and overlay 63 (flags 3); the others floor 61
		square.writeBytes(new byte[] {3, 0, 63, 0, 61});
		// The other 64 * 64 - 1 = 4095 tiles of the square carry only floor 61.
		for (int tile = 1; tile < 64 * 64; ++tile) {
			square.writeBytes(new byte[] {1, 0, 61});
		}
		ByteArrayOutputStream chunk = new ByteArrayOutputStream();
		chunk.writeBytes(new byte[] {1, 3, 3, 1, 2});
		// 64 tiles: one 8 by 8 chunk.
		for (int tile = 0; tile < 64; ++tile) {
			chunk.writeBytes(new byte[] {1, 0, 62});
		}
		archive.put(1, 0, list.toByteArray()).put(1, 1, square.toByteArray());

		// the chunk's tiles are not in yet: not loaded, tried again on the next call
		WorldMapOverview picture = new WorldMapOverview();
		picture.load(archive, "main", null, true);
		assertFalse(picture.loaded);
		archive.put(1, 2, chunk.toByteArray());
		picture.load(archive, "main", null, true);
		assertTrue(picture.loaded);

		// tiles 128..207 by 192..255: the square's 64 columns, a gap, the chunk at 200..207, 208..215
		assertEquals(128, picture.originX);
		assertEquals(192, picture.originY);
		assertEquals(80, picture.spanX);
		assertEquals(64, picture.spanY);
		int[] pixels = picture.sprite.pixels;
		// tile (128, 192), the south-west corner, is the bottom-left pixel: the overlay's colour
		// through the palette (TileColours.resolveColour): 0x770077 is hue -42 of 256 (-10 in
		// quarters, wrapping to 54 of 64), full saturation (7) and lightness 59 (29 in halves)
		assertEquals(Rasterizer.colorLut[54 << 10 | 7 << 7 | 29] & 0xffffff, pixels[63 * 80]);
		// tile (133, 255) is in the top row: the first floor
		assertEquals(0x112233, pixels[5]);
		// tile (200, 208): column 72, row 63 - 16
		assertEquals(0x445566, pixels[47 * 80 + 72]);
		// tile (198, 208) has no piece: transparent
		assertEquals(0, pixels[47 * 80 + 70]);
	}
}
