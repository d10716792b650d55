/*
 * Drives the root interface group through input and drawing and checks what each frame and menu
 * shows. openRoot loads and lays out the group, press, tick and tap feed the hit test, and draw
 * renders every root component into a cleared frame. The hovered component, tooltip widget and
 * tick count, selected widget, selection flag and menu entries are all static state that the tests
 * read. tearDown puts them back afterwards. The three tests that press hold the InputDispatcher
 * class lock while they do.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import stubs.InterfaceData;

/**
 * The stand-in's root interface through the hit test of a tick (ScriptEvents) and the draw pass
 * (CacheLoader.markDirty): a component's hover colour, a tooltip's delay, the Continue's "Please
 * wait...", and the "use on" selection carried by a target's packet and dropped after it.
 */
public class InterfaceJoinsTest {

	private static final int W = InterfaceFixture.WIDTH, H = InterfaceFixture.HEIGHT;
	private static final int HOVER = 0x20c040, TOOLTIP = 0xffffa0;
	/**
	 * Read when the instance is created, before the tooltip test swaps in its own font, so
	 * tearDown can put the original cursor back.
	 */
	private final ClippedBlitter savedCursor = ClientState.cursor;

	/**
	 * Statics outlive a test method, so each value a test sets is reset here; otherwise a leftover
	 * hovered component, selection or menu count would change the next test's hit test or menu.
	 */
	@After
	public void tearDown() {
		InputDispatcher.buttonState = 0;
		ClientState.cursor = savedCursor;
		SceneLoader.loadQueueB = null;
		Widget2Holder.tooltipWidget = null;
		Client.tooltipTicks = 0;
		ClientState2.selectedWidget = null;
		ClientState2.selectionActive = false;
		ClientState2.menuOptionsCount = 0;
		// Slot 5 is the NPC that the use-on test puts in place.
		ClientState2.npcs[5] = null;
	}

	/**
	 * The group has to be laid out by EntryLayout.apply before it is drawn or hit-tested, because
	 * both use the boxes it computes.
	 */
	private static Widget2[] openRoot() {
		WidgetLoader loader = InterfaceFixture.open();
		loader.loadWidget(InterfaceData.ROOT);
		Widget2[] group = loader.widgets[InterfaceData.ROOT];
		EntryLayout.apply(group, -1);
		return group;
	}

	/** The draw pass of the whole root interface into a cleared frame. */
	private static int[] draw() {
		// With every redraw flag set and the count at 0, markDirty draws the whole root again
		// instead of only changed parts. Clearing the pixels first means a colour left by an
		// earlier draw cannot satisfy an assert.
		Arrays.fill(ClientState2.rootWidgetRedraw, true);
		ClientState2.rootWidgetCount = 0;
		Arrays.fill(RasterBuffers.pixels, 0);
		CacheLoader.markDirty(InterfaceData.ROOT, 0, 0, W, H, 0, 0, -1);
		return RasterBuffers.pixels;
	}

	/** A rectangle (20, 20, 200 x 100) with a hover colour takes it while the finger is on it. */
	@Test
	public void componentUnderTheFingerIsDrawnInItsHoverColour() {
		// The lock is held for the whole test, so no other code that synchronizes on
		// InputDispatcher.class runs between a press and the asserts on the hit test's result.
		synchronized (InputDispatcher.class) {
			Widget2 rectangle = openRoot()[InterfaceData.RECTANGLE];
			rectangle.hidden = false;
			rectangle.colorD = HOVER;
			// Pixel (25, 25) lies inside the rectangle's box from (20, 20), so its index is 25 +
			// 25 * W.
			assertEquals(InterfaceData.BLUE, draw()[25 + 25 * W]);

			InterfaceFixture.press(100, 60, 1);
			// The press at (100, 60) falls inside the box (20 to 219, 20 to 119), so the hit test
			// stores this component as the hovered one.
			assertSame(rectangle, SceneLoader.loadQueueB);
			assertEquals(HOVER, draw()[25 + 25 * W]);
			InterfaceFixture.release();

			// the finger elsewhere: the base colour again
			InterfaceFixture.press(300, 250, 1);
			assertNull(SceneLoader.loadQueueB);
			assertEquals(InterfaceData.BLUE, draw()[25 + 25 * W]);
		}
	}

	/**
	 * A tooltip component (type 8, the text's box 30, 140, 200 x 20) shows its box once the finger
	 * has rested on it for the delay: "Hint" is 4 x 8 wide, so the box is 38 wide, right-aligned
	 * 5 pixels in from the component's right edge (x 187) and 5 below it (y 165). Leaving it
	 * restarts the count.
	 */
	@Test
	public void tooltipShowsAfterTheFingerRestsForTheDelay() {
		synchronized (InputDispatcher.class) {
			Widget2 tip = openRoot()[InterfaceData.TEXT];
			// Type 8 turns the text component into a tooltip component. Its text is measured and
			// drawn with the cursor font set two lines down.
			tip.type = 8;
			tip.hidden = false;
			tip.textBefore = "Hint";
			ClientState.cursor = InterfaceFixture.font();

			InterfaceFixture.press(40, 150, 1);
			assertSame(tip, Widget2Holder.tooltipWidget);
			// This loop runs tooltipDelay - 1 ticks, one short of the delay. The draw after it
			// must still show nothing, and the single tick after that makes the box appear.
			for (int tick = 1; tick < Client.tooltipDelay; ++tick) {
				InterfaceFixture.tick();
			}
			// (188, 166) is one pixel right of and below the box's corner at (187, 165).
			assertEquals(0, draw()[188 + 166 * W]);
			InterfaceFixture.tick();
			int[] pixels = draw();
			assertEquals(TOOLTIP, pixels[188 + 166 * W]);
			// The corner column 187 and column 186 to its left hold no fill colour, so the fill
			// begins at 188.
			assertEquals(0, pixels[187 + 166 * W]);
			assertEquals(0, pixels[186 + 166 * W]);

			// A press outside the tooltip clears the tooltip widget and sets the tick count back
			// to 0, so a later rest must wait the full delay again.
			InterfaceFixture.press(300, 250, 1);
			assertNull(Widget2Holder.tooltipWidget);
			assertEquals(0, Client.tooltipTicks);
			assertEquals(0, draw()[188 + 166 * W]);
		}
	}

	/**
	 * A text component chosen for Continue shows "Please wait..." (14 letters of 8 pixels from
	 * x 30) instead of its own "Go" (2 letters), and no second Continue is offered; closing the
	 * interfaces (the server's close packet) clears it, so Continue is offered again.
	 */
	@Test
	public void continuedComponentShowsPleaseWaitUntilTheInterfacesClose() {
		Widget2 text = openRoot()[InterfaceData.TEXT];
		text.textBefore = "Go";
		// buttonType 6 with the label "Continue" makes buildMenu add a Continue entry, whose op is
		// 30.
		text.buttonType = 6;
		text.buttonLabel = "Continue";
		// "Go" at 8 pixels a letter from x 30 ends at 46, so nothing is white from column 50.
		// "Please wait..." runs to 142, which is why columns from 50 on tell the two texts apart.
		assertEquals(0, whiteRightOf(draw(), 50));

		// The count is cleared so buildMenu's entries start at index 0. The entry it adds last is
		// the Continue.
		ClientState2.menuOptionsCount = 0;
		MenuBuilder.buildMenu(text);
		assertEquals(30, ClientState2.menuOpcodes[ClientState2.menuOptionsCount - 1]);
		ScriptEvents.chooseEntry(ClientState2.menuOptionsCount - 1, 0, 0);
		assertSame(text, ClientState2.selectedWidget);
		assertTrue(whiteRightOf(draw(), 50) > 0);
		ClientState2.menuOptionsCount = 0;
		MenuBuilder.buildMenu(text);
		// While this widget is the selected one, buildMenu adds no entries at all.
		assertEquals(0, ClientState2.menuOptionsCount);

		// resetRuntime is the path the close packet takes. It clears selectedWidget, so the widget
		// draws "Go" again and offers Continue again.
		StackTraces.resetRuntime();
		assertNull(ClientState2.selectedWidget);
		assertEquals(0, whiteRightOf(draw(), 50));
		MenuBuilder.buildMenu(text);
		assertEquals(30, ClientState2.menuOpcodes[ClientState2.menuOptionsCount - 1]);
	}

	/** White pixels in the text's rows (140 to 159) from column x on. */
	private static int whiteRightOf(int[] pixels, int x0) {
		// Counts pixels of the exact WHITE value in the text box's rows 140 to 159. Columns run
		// from x0 up to 229, the box's right edge being 30 + 200.
		int white = 0;
		for (int y = 140; y < 160; ++y) {
			for (int x = x0; x < 230; ++x) {
				if (pixels[x + y * W] == InterfaceData.WHITE) {
					++white;
				}
			}
		}
		return white;
	}

	/**
	 * A touch on the button that then scrolls (the camera drag) chooses no menu entry on its
	 * release; the next plain tap chooses the button's op again, which sends its packet.
	 */
	@Test
	public void releaseOfAScrolledTouchChoosesNoEntry() {
		synchronized (InputDispatcher.class) {
			openRoot();
			InterfaceFixture.press(30, 200, 1);
			// Setting isTouching for one tick turns the press at (30, 200) into a drag. Its
			// release then queues no packet, as the next assert checks.
			com.talrabex.mobile.LunaActivity.isTouching = true;
			InterfaceFixture.tick();
			com.talrabex.mobile.LunaActivity.isTouching = false;
			InterfaceFixture.release();
			assertNull(ClientState2.connection.queue.first());

			// A tap at the same spot, without the drag, chooses the button's entry, and its packet
			// is the first one queued.
			InterfaceFixture.tap(30, 200);
			TileInteraction packet = (TileInteraction) ClientState2.connection.queue.first();
			assertSame(TagKind.TAG_70, packet.model);
		}
	}

	/**
	 * Choosing a component as a "use on" source (op 25, with item 77 and target flags that allow
	 * NPCs) keeps the selection; the NPC target entry (op 8) sends the component id, NPC index,
	 * the component's child index (-1: the component itself) and its item, and then drops the
	 * selection.
	 */
	@Test
	public void useOnTargetSendsTheSelectionAndThenDropsIt() {
		Widget2 button = openRoot()[InterfaceData.BUTTON];
		// The component id packs the group into the high 16 bits and the component index into the
		// low 16.
		int id = InterfaceData.ROOT << 16 | InterfaceData.BUTTON;
		// The target flags are placed from bit 11 up. After op 25, selectedFlags reads back as 2.
		button.modelId = 2 << 11;
		OpcodeHandler.dispatch(-1, id, 25, 0, 77, "Cast", 0, 0);
		assertTrue(ClientState2.selectionActive);
		assertEquals(2, HitMarkerSprites.selectedFlags);

		// The NPC entry is dispatched for index 5, so that slot needs an actor.
		ClientState2.npcs[5] = new ActorState();
		OpcodeHandler.dispatch(0, 0, 8, 5, 0, "Cast", 0, 0);
		TileInteraction packet = (TileInteraction) ClientState2.connection.queue.first();
		assertSame(TagKind.TAG_16, packet.model);
		byte[] data = packet.sprite.data;
		ByteReader body = new ByteReader(data);
		// Position 1 skips byte 0, so readInt reads bytes 1 to 4, which must hold the packed
		// component id.
		body.position = 1;
		assertEquals(id, body.readInt());
		// The NPC index 5 is stored low byte first in bytes 5 and 6.
		assertEquals(5, data[5]);
		assertEquals(0, data[6]);
		// child index -1 as a short, then item 77 as a little-endian short with 128 added to its low byte
		assertEquals(-1, data[8]);
		assertEquals(-1, data[9]);
		// 77 + 128 = 205 does not fit a signed byte, so it is compared as (byte) 205, that is -51.
		// The high byte 0 follows in byte 11.
		assertEquals((byte) (77 + 128), data[10]);
		assertEquals(0, data[11]);
		// Sending the target's packet ends the use-on selection.
		assertFalse(ClientState2.selectionActive);
	}
}
