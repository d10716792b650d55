/*
 * Drives the shared interface fixture with synthetic presses, releases and taps on the root
 * interface's button. The script results are read back from BitUtil.values and the widgets, and
 * sent packets from ClientState2.connection's queue. Each test loads and lays out the root group
 * before any press, so presses land on laid-out positions.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import stubs.InterfaceData;

public class ScriptEventsTest {

	/**
	 * A point inside the button after layout; 200 to the right is outside it.
	 */
	static final int BUTTON_X = 30, BUTTON_Y = 200;

	/**
	 * A tap on the button queues its release event; the toggle script runs, sets the var and,
	 * through a call, the rectangle's colour and the text; a second tap turns it back.
	 */
	@Test
	public void tapOnButtonRunsItsScriptWhichChangesTheVar() {
		WidgetLoader loader = InterfaceFixture.open();
		loader.loadWidget(InterfaceData.ROOT);
		EntryLayout.apply(loader.widgets[InterfaceData.ROOT], -1);
		Widget2[] group = loader.widgets[InterfaceData.ROOT];

		// The third argument is the press stage: 1 here is the touch going down, 2 below turns it
		// into a long press.
		InterfaceFixture.press(BUTTON_X, BUTTON_Y, 1);
		assertEquals("press alone runs nothing", 0, BitUtil.values[InterfaceData.VAR]);
		InterfaceFixture.release();
		assertEquals(1, BitUtil.values[InterfaceData.VAR]);
		assertEquals("On", group[InterfaceData.TEXT].textBefore);
		assertEquals(InterfaceData.ORANGE, group[InterfaceData.RECTANGLE].colorB);

		// The second toggle takes the var from 1 back to 0 and puts back the blue colour and the
		// Off text.
		InterfaceFixture.tap(BUTTON_X, BUTTON_Y);
		assertEquals(0, BitUtil.values[InterfaceData.VAR]);
		assertEquals("Off", group[InterfaceData.TEXT].textBefore);
		assertEquals(InterfaceData.BLUE, group[InterfaceData.RECTANGLE].colorB);

		// a tap beside the button runs nothing
		InterfaceFixture.tap(BUTTON_X + 200, BUTTON_Y);
		assertEquals(0, BitUtil.values[InterfaceData.VAR]);
	}

	/**
	 * A long press opens the menu (Cancel and the button's op) without running the script; a tap
	 * on the op's row sends the op's packet with the component id and closes the menu.
	 */
	@Test
	public void longPressOpensMenuAndChosenEntrySendsItsPacket() {
		WidgetLoader loader = InterfaceFixture.open();
		loader.loadWidget(InterfaceData.ROOT);
		EntryLayout.apply(loader.widgets[InterfaceData.ROOT], -1);

		// the touch goes down, then becomes a long press
		InterfaceFixture.press(BUTTON_X, BUTTON_Y, 1);
		InterfaceFixture.press(BUTTON_X, BUTTON_Y, 2);
		assertTrue(ClientState2.showMenu);
		assertEquals(2, ClientState2.menuOptionsCount);
		assertEquals("Press", ClientState2.menuActions[1]);
		// Opening the menu queues no packet.
		assertNull(ClientState2.connection.queue.first());
		InterfaceFixture.release();
		assertTrue(ClientState2.showMenu);

		// rows are 25 high below a 28-pixel title; with two entries the op is the upper row
		InterfaceFixture.tap(MenuAnchor.menuX + 10, MenuOffset.menuY + 40);
		assertFalse(ClientState2.showMenu);
		TileInteraction packet = (TileInteraction) ClientState2.connection.queue.first();
		assertSame(TagKind.TAG_70, packet.model);
		ByteReader payload = new ByteReader(packet.sprite.data);
		// Skips the first byte, then reads the four-byte component id, ROOT << 16 | BUTTON.
		payload.position = 1;
		assertEquals(InterfaceData.ROOT << 16 | InterfaceData.BUTTON, payload.readInt());
	}
}
