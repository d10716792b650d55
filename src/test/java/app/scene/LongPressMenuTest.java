/*
 * Tests that a press held across a tick becomes a long press that opens the context menu without
 * firing the button. InterfaceFixture loads the root interface and lays it out. The test presses
 * on the button, ticks, and presses again with state 2, then checks the menu and the button's
 * variable over later ticks and after a tap outside.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import stubs.InterfaceData;

public class LongPressMenuTest {

	/**
	 * A touch on the button that becomes a long press opens the menu and runs no script of the
	 * button, then or later; the menu stays open after the finger lifts and over idle ticks, and a
	 * tap outside it closes it without acting on an entry.
	 */
	@Test
	public void longPressOpensMenuThatStaysOpenUntilATap() {
		WidgetLoader loader = InterfaceFixture.open();
		loader.loadWidget(InterfaceData.ROOT);
		EntryLayout.apply(loader.widgets[InterfaceData.ROOT], -1);
		int x = ScriptEventsTest.BUTTON_X, y = ScriptEventsTest.BUTTON_Y;

		InterfaceFixture.press(x, y, 1);
		InterfaceFixture.tick();
		// State 2 on the same point after a tick is treated as the long press, and the menu must
		// be open at once.
		InterfaceFixture.press(x, y, 2);
		assertTrue(ClientState2.showMenu);
		InterfaceFixture.release();
		for (int i = 0; i < 5; ++i) {
			InterfaceFixture.tick();
		}
		assertTrue("still open after the finger lifts", ClientState2.showMenu);
		// The button's script would change this variable, so 0 shows that the script did not run.
		assertEquals("the long press released nothing", 0, BitUtil.values[InterfaceData.VAR]);

		// below the menu (it opens at the press, 81 pixels high for two entries)
		InterfaceFixture.tap(x, InterfaceFixture.HEIGHT - 2);
		assertFalse(ClientState2.showMenu);
		InterfaceFixture.tick();
		InterfaceFixture.tick();
		// An empty outgoing queue shows that no menu entry sent anything.
		assertNull("no entry acted on", ClientState2.connection.queue.first());
		assertEquals("nor the button's release after the menu closed", 0, BitUtil.values[InterfaceData.VAR]);
	}
}
