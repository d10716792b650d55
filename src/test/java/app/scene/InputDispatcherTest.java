/*
 * Checks that InputDispatcher.poll keeps a tap whose press and release both come between two
 * polls, through the values it publishes in KeyHandlerState.
 */
package app.scene;

import static org.junit.Assert.assertEquals;

import input.Point;

import org.junit.Test;

public class InputDispatcherTest {

	/**
	 * A tap whose press and release both come between two ticks is still seen: held for the
	 * first tick at the press point, released at the next (pressState then tells the tick before).
	 */
	@Test
	public void tapBetweenTwoTicksIsHeldForOneTick() {
		// No touch held before: a tick with nothing pressed.
		InputDispatcher.buttonState = 0;
		InputDispatcher.state = 0;
		// A poll with nothing held, so the tick before the tap reads as released.
		InputDispatcher.poll();
		InputDispatcher.dispatch(new Point(30, 40), 1);
		InputDispatcher.drag(new Point(30, 40));
		// GameTouchListener's release on ACTION_UP.
		InputDispatcher.buttonState = 0;
		InputDispatcher.buttonReleased = true;

		InputDispatcher.poll();
		assertEquals(1, KeyHandlerState.mouseState);
		// pressState tells the tick before: nothing held then.
		assertEquals(0, KeyHandlerState.pressState);
		assertEquals(30, KeyHandlerState.startX);
		assertEquals(40, KeyHandlerState.startY);

		InputDispatcher.poll();
		assertEquals(0, KeyHandlerState.mouseState);
		// The second poll releases the touch, and pressState now reports the held tick before it.
		assertEquals(1, KeyHandlerState.pressState);
	}
}
