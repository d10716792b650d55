/*
 * Runs pinch events through the event queue and checks that each one moves the camera pitch by one
 * level in the step's direction, whatever the step's size. The yaw is left alone, and the pitch
 * stays put at the ends, 128 and 383.
 */
package app.scene;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import stubs.InterfaceData;

public class PinchZoomTest {

	/** The pinch's event, as ScaleListener makes it and Client.update queues it, run as the tick drains it. */
	private static void pinch(int step) {
		ComponentData event = new ComponentData();
		event.elements = new Object[] {39, step};
		EventBus.enqueue(event);
		// Drained right away, so the pitch change is visible when pinch returns.
		ScriptEvents.drain(ClientState2.eventQueue);
	}

	/**
	 * Fingers together (step > 0) raise the camera pitch, which sets the camera distance, to the
	 * next level; apart (step < 0) lower it; the yaw is kept, and the ends stay put.
	 */
	@Test
	public void pinchEventMovesTheCameraPitch() {
		InterfaceFixture.open();
		ClientState2.cameraYaw = 700;
		ClientState2.cameraPitch = 128;

		pinch(1);
		assertEquals(192, ClientState2.cameraPitch);
		// A step of 2 still moves just one level, from 192 to 256.
		pinch(2);
		assertEquals(256, ClientState2.cameraPitch);
		assertEquals(700, ClientState2.cameraYaw);

		ClientState2.cameraPitch = 300;
		// From 300, which lies between levels, a step apart drops to the level below, 256.
		pinch(-1);
		assertEquals(256, ClientState2.cameraPitch);

		// 383 and 128 are the ends, so a step past either one leaves the pitch unchanged.
		ClientState2.cameraPitch = 383;
		pinch(1);
		assertEquals(383, ClientState2.cameraPitch);
		ClientState2.cameraPitch = 128;
		pinch(-3);
		assertEquals(128, ClientState2.cameraPitch);
	}
}
