/*
 * Writes a map section in the byte layout MapSection.read takes, with one layer of each kind. It
 * checks the section's extents and each layer's conversions both ways. tilesAt takes a level and a
 * game position and returns a map tile {x, y}, or null; regionAt turns a map tile back into a
 * PackedLocation. Squares and regions are 64 tiles and chunks 8, so square s starts at tile 64 * s
 * and region r at game coordinate 64 * r.
 */
package app.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import org.junit.Test;

/**
 * A world map section read by MapSection.read with one layer of each of the four kinds: the
 * section's extents, and each layer's answers between game positions and map tiles.
 */
public class WorldMapLayersTest {

	private static void shorts(ByteArrayOutputStream out, int... values) {
		// Each value as two bytes, high byte first.
		for (int value : values) {
			out.write(value >> 8);
			out.write(value);
		}
	}

	/**
	 * Layers: 0 region (50, 50) level 0 onto square (10, 20); 1 chunk (2, 3) of region (51, 50),
	 * levels 1-2, onto chunk (4, 5) of square (11, 20); 2 regions (52..53, 50), levels 0-3, onto
	 * squares (12..13, 21); 3 chunks (1..2, 1..3) of region (54, 50), level 0, onto chunks from (7, 0)
	 * of square (15, 22).
	 */
	private static MapSection section() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Two zero-terminated strings come first.
		out.writeBytes("name\0label\0".getBytes());
		out.writeBytes(new byte[] {0, 0, 0, 0, 0, 0, 0, 5, 0, 1, 0, 4});
		// Each layer record starts with its kind (0 to 3), then its first level and level count:
		// layer 1 covers levels 1 and 2, layer 2 levels 0 to 3.
		out.writeBytes(new byte[] {0, 0, 1});
		shorts(out, 50, 50, 10, 20);
		out.writeBytes(new byte[] {1, 1, 2});
		shorts(out, 51, 50);
		out.writeBytes(new byte[] {2, 3});
		shorts(out, 11, 20);
		out.writeBytes(new byte[] {4, 5});
		out.writeBytes(new byte[] {2, 0, 4});
		shorts(out, 52, 50);
		out.writeBytes(new byte[] {2, 1});
		shorts(out, 12, 21);
		out.writeBytes(new byte[] {3, 0, 1});
		shorts(out, 54, 50);
		out.writeBytes(new byte[] {1, 1, 2, 3});
		shorts(out, 15, 22);
		out.writeBytes(new byte[] {7, 0});
		MapSection section = new MapSection();
		section.read(new ByteReader(out.toByteArray()), 9, false);
		return section;
	}

	@Test
	public void eachLayerKindMapsItsGamePositionsOntoItsMapTilesAndBack() {
		MapSection section = section();
		assertEquals(4, section.layers.size());
		assertEquals(5, section.revision);
		// extents in squares: x 10 (layer 0) to 16 (layer 3 ends at tile 1016 + 15 = 1031), y 20 to 22
		assertEquals(10, section.minX);
		assertEquals(16, section.maxX);
		assertEquals(20, section.minY);
		assertEquals(22, section.maxY);

		// layer 0: (3205, 3210) is tile (5, 10) of region (50, 50): square (10, 20) tile (5, 10)
		assertArrayEquals(new int[] {645, 1290}, section.tilesAt(0, 3205, 3210));
		assertEquals(new PackedLocation(0, 3205, 3210), section.regionAt(645, 1290));
		// layer 1: region 51 starts at 3264, chunk (2, 3) at (3280, 3224); (3283, 3225) is its (3, 1),
		// drawn at square (11, 20) chunk (4, 5) = (736, 1320) + (3, 1); back on the layer's first level
		assertArrayEquals(new int[] {739, 1321}, section.tilesAt(2, 3283, 3225));
		// Asked at level 2, answered at level 1.
		assertEquals(new PackedLocation(1, 3283, 3225), section.regionAt(739, 1321));
		// layer 2: (3400, 3263) is (72, 63) from region (52, 50) at 3328, 3200: square (12, 21) = (768, 1344)
		assertArrayEquals(new int[] {840, 1407}, section.tilesAt(3, 3400, 3263));
		assertEquals(new PackedLocation(0, 3400, 3263), section.regionAt(840, 1407));
		// layer 3: chunk (1, 1) of region 54 starts at (3464, 3208); (3470, 3230) is (6, 22) from it,
		// drawn from square (15, 22) chunk (7, 0) = (1016, 1408)
		assertArrayEquals(new int[] {1022, 1430}, section.tilesAt(0, 3470, 3230));
		assertEquals(new PackedLocation(0, 3470, 3230), section.regionAt(1022, 1430));
		// A map tile inside a layer's range reads as passable.
		assertTrue(section.isPassable(1022, 1430));
	}

	@Test
	public void levelsAndEdgesOutsideTheLayersAnswerNothing() {
		MapSection section = section();
		// layer 0 holds level 0 only, layer 1 levels 1 and 2
		assertFalse(section.hasAnyLayerAt(1, 3205, 3210));
		// Level 3 is above layer 1's two levels.
		assertNull(section.tilesAt(3, 3283, 3225));
		// (3287, 3231) is the last tile of chunk (2, 3), which spans x 3280..3287 and y
		// 3224..3231.
		assertTrue(section.hasAnyLayerAt(1, 3287, 3231));
		// one tile past layer 1's chunk, past layer 3's last chunk column, below region 50
		assertFalse(section.hasAnyLayerAt(1, 3288, 3225));
		// Region 54's chunks 1..2 span x 3464..3479, so 3480 is one past them.
		assertNull(section.tilesAt(0, 3480, 3230));
		// Region 50 starts at y 3200.
		assertNull(section.tilesAt(0, 3205, 3199));
		// map tile (710, 1300): square (11, 20) but outside layer 1's chunk, left of layer 2
		assertNull(section.regionAt(710, 1300));
		assertFalse(section.isPassable(710, 1300));
		// a map tile outside the section's extents
		assertFalse(section.isPassable(5000, 1300));
	}
}
