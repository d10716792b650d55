/*
 * Stores three components for group 1 in a MemoryArchive, loads them, and lays them out in a 640 x
 * 480 area with HitMarkerSprites.redrawLayer. It then checks each component's resolved position
 * and size. Sizes and positions in fraction modes are in 1/16384 units of the parent's size.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import stubs.InterfaceData.Component;

public class WidgetLoaderTest {

	/** Size mode 2 and the centring / end / fraction position modes, inside a nested container. */
	@Test
	public void sizeAndPositionModesFollowTheParent() {
		// Sized 2 so index 1 is in range.
		MemoryArchive archive = new MemoryArchive(2);
		// container 300 x 200 at (10, 10); in it a half-width (8192/16384), 40-high box centred on
		// x, 5 up from the bottom; and a box a quarter of the width in (mode 3, 4096) on x
		archive.put(1, 0, new Component(0).at(10, 10).size(300, 200, 0, 0).bytes());
		archive.put(1, 1, new Component(3).at(0, 5).modes(1, 2).size(8192, 40, 2, 0).parent(0).bytes());
		archive.put(1, 2, new Component(3).at(4096, 0).modes(3, 0).size(20, 20, 0, 0).parent(0).bytes());
		Interfaces.open(archive, null, new MemoryArchive(1), new MemoryArchive(1));
		assertTrue(Interfaces.loader.loadWidget(1));
		Widget2[] group = Interfaces.loader.widgets[1];
		// Layout runs after loadWidget; 640 x 480 is the area the top-level container is placed
		// in.
		HitMarkerSprites.redrawLayer(group, -1, 640, 480, false);

		assertBox(group[0], 10, 10, 300, 200);
		// width 300 * 8192 >> 14 = 150; x (300 - 150) / 2 = 75; y 200 - 40 - 5 = 155
		assertBox(group[1], 75, 155, 150, 40);
		// x 4096 * 300 >> 14 = 75
		assertBox(group[2], 75, 0, 20, 20);
	}

	/**
	 * Height is read from heightRatio, the field the layout writes the resolved height to.
	 */
	static void assertBox(Widget2 widget, int x, int y, int width, int height) {
		assertEquals("x", x, widget.marginLeft);
		assertEquals("y", y, widget.marginTop);
		assertEquals("width", width, widget.width);
		assertEquals("height", height, widget.heightRatio);
	}
}
