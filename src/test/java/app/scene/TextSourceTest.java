/*
 * Tests how a type-11 component's fetched text content becomes child components, formatted text
 * and click bounds. component builds a widget whose TextSource already holds a finished primary
 * request, so updateChildren parses the content on its first call. The tests read state 2 as a
 * finished parse and 102 as a failed one.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

/** The web content of a type-11 component, parsed when its request is done (Widget2.updateChildren). */
public class TextSourceTest {

	/** A 200 x 100 type-11 component whose content request is done with these lines. */
	private static Widget2 component(String... lines) throws Exception {
		Widget2 widget = new Widget2();
		widget.type = 11;
		widget.widgetId = 5 << 16 | 1;
		widget.initMaps();
		// Font key 2 maps to 495, which the label shows as its varId.
		widget.nameIndex.put(2, 495);
		widget.scale = 200;
		widget.heightRatio = 100;
		TextSource source = new TextSource();
		// The URL only names the request. The data and status are set by hand, with status 1
		// marking it done, so no connection is made.
		source.primary = new HitMarkerSprites(new URL("http://127.0.0.1/content"));
		source.primary.data = String.join("\n", lines).getBytes(StandardCharsets.UTF_8);
		source.primary.status = 1;
		widget.layoutState = source;
		return widget;
	}

	/**
	 * The content's sprite waits for its image, then both entries become children: the sprite a
	 * type-5 child at its fractions, the label a text child in the font its key names; the text
	 * takes its variables and the click area its bounds.
	 */
	@Test
	public void contentBecomesChildrenTextAndClickArea() throws Exception {
		Widget2 widget = component("# a sign", "text=Hello %NAME%, %COUNT% new", "string.NAME=Ann", "int.COUNT=3",
				"bounds=0.5,0,0.5,1", "sprite=0,0,0.25,0.5,http://127.0.0.1/a.png", "label=0,0.5,1,0.5,2,1,0,Tap, here");
		// The fetcher completes any image request at once with a single byte, so the sprite's wait
		// ends without a network.
		TileDecorator fetcher = new TileDecorator() {
			@Override
			public void execute(HitMarkerSprites request) {
				request.data = new byte[] {1};
				request.status = 1;
			}
		};
		WidgetLoader loader = InterfaceFixture.open();
		TextSource source = widget.layoutState;

		// updateChildren is polled until it returns true or 5 s pass, because the image request
		// completes on the fetcher's side.
		long end = System.currentTimeMillis() + 5000;
		while (!widget.updateChildren(loader, fetcher) && System.currentTimeMillis() < end) {
			Thread.sleep(2);
		}
		assertEquals(2, source.state);
		assertEquals(2, widget.children.length);
		Widget2 sprite = widget.children[0];
		assertEquals(5, sprite.type);
		assertEquals("http://127.0.0.1/a.png", sprite.text);
		// Sizes are in 16384ths: 0.25 becomes 4096 and 0.5 becomes 8192.
		assertEquals(4096, sprite.sizeX);
		assertEquals(8192, sprite.sizeY);
		Widget2 label = widget.children[1];
		assertEquals(4, label.type);
		assertEquals("Tap, here", label.textBefore);
		assertEquals(495, label.varId);
		assertEquals(1, label.itemCount);
		assertEquals(0, label.itemSlot);
		assertEquals(8192, label.offsetY);
		// Laid out in the 200 x 100 component by those fractions: the sprite 50 x 50 in the
		// corner, the label the lower half.
		HitMarkerSprites.redrawLayer(widget.children, widget.widgetId, 200, 100, false);
		// 0.25 of 200 and 0.5 of 100 are both 50, and the label's 0.5 and 1 fractions give y 50
		// and a box of 200 x 50.
		WidgetLoaderTest.assertBox(sprite, 0, 0, 50, 50);
		WidgetLoaderTest.assertBox(label, 0, 50, 200, 50);

		assertEquals("Hello Ann, 3 new", widget.formatText());
		// The bounds 0.5,0,0.5,1 cover x 100 to 200, so (150, 50) is inside and (50, 50) is not.
		assertTrue(widget.containsPoint(150, 50));
		assertFalse(widget.containsPoint(50, 50));
		// Sets the stop flag and wakes the fetcher under its monitor so its thread can end.
		synchronized (fetcher) {
			fetcher.stopped = true;
			fetcher.notify();
		}
	}

	/** Without bounds the whole component is the click area; a line of no known form fails the parse (102). */
	@Test
	public void boundsDefaultToTheWholeAndBadLinesFail() throws Exception {
		// The empty line is accepted, so this content parses.
		Widget2 widget = component("text=Hi", "", "int.N=7");
		// Without a sprite the first call finishes, and the null loader and fetcher are never
		// used.
		assertTrue(widget.updateChildren(null, null));
		assertEquals(2, widget.layoutState.state);
		assertTrue(widget.containsPoint(0, 0));
		// Without bounds the click area covers the whole 200 x 100 component, from (0, 0) to (199,
		// 99).
		assertTrue(widget.containsPoint(199, 99));

		// Each bad line is placed alone in otherwise valid content, so the failure comes from that
		// line.
		String[] bad = {"colour=red", "int.N=seven", "bounds=0,0,1", "sprite=0,0,1,1,nowhere", "label=0,0,1,1,0,0,Hi"};
		for (String line : bad) {
			Widget2 failing = component("text=Hi", line);
			assertTrue(line, failing.updateChildren(null, null));
			assertEquals(line, 102, failing.layoutState.state);
			// A failed parse leaves no text.
			assertNull(line, failing.layoutState.text);
		}
	}
}
