package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrabex.mobile.LunaActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.InterfaceData;

/** The client's tick and frame in game (stage 30), as the game loop runs them. */
@RunWith(RobolectricTestRunner.class)
public class ClientTest {

	private Compressor cache;

	@After
	public void tearDown() {
		TileDecorator worker = Fonts.worker;
		if (worker != null) {
			worker.stopped = true;
			synchronized (worker) {
				worker.notify();
			}
			Fonts.worker = null;
		}
		MessageLog.compressor = cache;
		CombatLevels.localPlayer = null;
		ClientState2.connection = null;
		ClientState2.stage = 0;
	}

	/**
	 * A script run by a tick changes a component the frame before drew: the component's root slot
	 * is marked for the next frame, so the change shows at once.
	 */
	@Test
	public void aScriptsChangeMarksTheSlotTheLastFrameDrew() {
		WidgetLoader loader = InterfaceFixture.open();
		cache = MessageLog.compressor;
		MessageLog.compressor = null;
		ModelSlots.pendingRequests = null;
		CombatLevels.localPlayer = new Navigator();
		Client client = new Client();
		client.activity = Robolectric.buildActivity(LunaActivity.class).get();
		client.activity.canvasWidth = InterfaceFixture.WIDTH;
		client.activity.canvasHeight = InterfaceFixture.HEIGHT;
		// The surface frames are painted on (the activity's image buffer).
		client.surface = new imaging.ImageBuffer(InterfaceFixture.WIDTH, InterfaceFixture.HEIGHT);
		client.initialize();
		ClientState2.stage = 30;
		client.updateFrame();

		// The button (ScriptEventsTest) is pressed in one tick and released in the next.
		InputDispatcher.dispatch(new input.Point(30, 200), 1);
		client.update();
		client.updateFrame();
		InputDispatcher.buttonState = 0;
		Widget2 text = loader.widgets[InterfaceData.ROOT][InterfaceData.TEXT];
		assertFalse(ClientState2.rootWidgetDirty[text.gridCols]);
		client.update();

		assertEquals("On", text.textBefore);
		assertTrue(ClientState2.rootWidgetDirty[text.gridCols]);
	}
}
