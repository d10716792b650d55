package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import stubs.InterfaceData;

public class LongPressMenuTest {

	static final int BUTTON_X = 30, BUTTON_Y = 200;

	@Test
	public void longPressOnButtonOpensMenuWithoutRunningItsScript() {
		WidgetLoader loader = InterfaceFixture.open();
		loader.loadWidget(InterfaceData.ROOT);
		EntryLayout.apply(loader.widgets[InterfaceData.ROOT], -1);

		InterfaceFixture.press(BUTTON_X, BUTTON_Y, 1);
		InterfaceFixture.tick();
		InterfaceFixture.press(BUTTON_X, BUTTON_Y, 2);
		System.out.println("after long " + BitUtil.values[InterfaceData.VAR] + " menu " + ClientState2.showMenu);
		InterfaceFixture.tick();
		InterfaceFixture.release();
		InterfaceFixture.tick();
		System.out.println("after release " + BitUtil.values[InterfaceData.VAR] + " menu " + ClientState2.showMenu);
		InterfaceFixture.tap(InterfaceFixture.WIDTH - 5, InterfaceFixture.HEIGHT - 5);
		InterfaceFixture.tick();
		InterfaceFixture.tick();
		System.out.println("after close " + BitUtil.values[InterfaceData.VAR] + " menu " + ClientState2.showMenu);
	}
}
