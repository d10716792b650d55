/*
 * Tests how LocationLoader reads an area header (a type byte, then x, y, width and height as
 * shorts) into tile units, 64 per square for type 0 and 8 per zone for type 1, and how it refuses
 * a wrong type byte or a re-read at a moved place.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** A world-map area's position and size, read first by LocationLoader.readState. */
public class BaseLoaderTest {

	/** A header of the given leading byte and x, y, width, height. */
	private static ByteReader header(int type, int x, int y, int width, int height) {
		// The header is 9 bytes: one type byte plus four 2-byte shorts.
		ByteReader out = new ByteReader(9);
		out.writeByte(type);
		out.writeShort(x);
		out.writeShort(y);
		out.writeShort(width);
		out.writeShort(height);
		// The position is rewound so that reading starts at the type byte.
		out.position = 0;
		return out;
	}

	/** Area data with no squares, zones or locations. */
	private static ByteReader empty() {
		return new ByteReader(new byte[6]);
	}

	/** An area of squares 50-51 x 48-50 (type 0) is at tile 3200, 3072 and 128 x 192 tiles. */
	@Test
	public void areaOfSquaresIsPlacedInTiles() {
		LocationLoader area = new LocationLoader();
		area.readState(header(0, 50, 48, 2, 3), empty(), 0, false, false);
		// 50 * 64 = 3200 and 48 * 64 = 3072; the size is 2 * 64 = 128 by 3 * 64 = 192.
		assertEquals(3200, area.x);
		assertEquals(3072, area.y);
		assertEquals(128, area.width);
		assertEquals(192, area.height);
		assertTrue(area.objects.isEmpty());
	}

	/**
	 * Zones (type 1) count 8 tiles; a leading byte other than the data type fails, and so does an
	 * area read again (loaded) at another place, while the same place reads again.
	 */
	@Test
	public void zonesAndChecks() {
		LocationLoader area = new LocationLoader();
		area.readBase(header(1, 400, 384, 3, 1), 1, false);
		// 400 * 8 = 3200 and 384 * 8 = 3072; the size is 3 * 8 = 24 by 1 * 8 = 8.
		assertEquals(3200, area.x);
		assertEquals(3072, area.y);
		assertEquals(24, area.width);
		assertEquals(8, area.height);
		// A re-read (true) at the same x and y is accepted and leaves the size unchanged.
		area.readBase(header(1, 400, 384, 3, 1), 1, true);
		assertEquals(24, area.width);
		try {
			// x 401 differs from the loaded 400, so the re-read throws IllegalStateException.
			area.readBase(header(1, 401, 384, 3, 1), 1, true);
			fail("moved");
		} catch (IllegalStateException expected) {
		}
		try {
			// The leading byte 0 does not match the expected type 1.
			area.readBase(header(0, 50, 48, 2, 3), 1, false);
			fail("type");
		} catch (IllegalStateException expected) {
		}
	}
}
