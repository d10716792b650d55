/*
 * Holds the pointer state shared between the touch side, which calls dispatch, drag and dragTo,
 * and the client tick, which calls poll. Every one of these is static synchronized, so they all
 * lock the class and a touch cannot land halfway through a poll. A press is kept in state until
 * the next poll consumes it, so even a tap that ends before the tick is seen.
 */
package app.scene;

import input.Point;

/**
 * The mouse state fed by touches: the activity sends a press (button 1 on touch down, 2 on long
 * press), drags and the release (GameTouchListener); the client takes them once per tick with
 * {@link #poll()}.
 */
public class InputDispatcher {
   // The handler the client installs; the release is taken only while it exists.
   public static InputDispatcher instance;
   // The pointer, as the touches move it.
   public static int mouseX = -1;
   public static int mouseY = -1;
   // The button held down (0 once released) and whether a release came since the last poll.
   public static int buttonState = 0;
   public static boolean buttonReleased = false;
   // 1 while a touch drags (a scroll), 0 once released; scrollReleased as for the button.
   public static int scrollState = 0;
   public static boolean scrollReleased = false;
   // What the camera drag reads: whether a drag is under way and where it is.
   public static int dragging = 0;
   public static int dragX = 0;
   public static int dragY = 0;
   // The button of a press not yet polled (0 when none), and where that press was.
   public static int state = 0;
   public static int pressX = 0;
   public static int pressY = 0;
   public static int serialCount = 0;
   // The last pointer event (x, y, time) that the input recorder samples (ThreadTask).
   public static int currentIndex = 0;
   public static int currentValue = 0;
   public static long currentTime = 0L;

   // A press of the given button at p.
   public static synchronized void dispatch(Point p, int button) {
      move(p);
      buttonState = button;
      buttonReleased = false;
      state = button;
      pressX = p.x;
      pressY = p.y;
   }

   // The pointer moves to p while a touch is down.
   public static synchronized void drag(Point p) {
      move(p);
      dragX = p.x;
      dragY = p.y;
      scrollState = 1;
      scrollReleased = false;
   }

   // The pointer moves to p while a long press is held.
   public static synchronized void dragTo(Point p) {
      move(p);
   }

   /**
    * Every pointer event passes through here, so the position and the recorder sample stay in
    * step; the time comes from System.currentTimeMillis.
    */
   private static void move(Point p) {
      mouseX = p.x;
      mouseY = p.y;
      currentIndex = p.x;
      currentValue = p.y;
      currentTime = System.currentTimeMillis();
   }

   /**
    * The per-tick poll: copies the touches since the last tick into the mouse state that the
    * interfaces (KeyHandlerState), the menu (MouseState) and the dragged component
    * (ModelCache2.mouseX/Y) read. A press is seen for at least one tick, even when its release
    * came before the poll; pressState is the button of the tick before.
    */
   public static synchronized void poll() {
      int held = buttonState;
      // A pending press wins over buttonState. After dispatch with button 1, poll reports 1 and
      // the press position even if buttonState fell to 0 before the tick; the next poll then reads
      // buttonState alone.
      if (state != 0) {
         held = state;
         KeyHandlerState.startX = pressX;
         KeyHandlerState.startY = pressY;
         state = 0;
      }
      buttonReleased = false;
      KeyHandlerState.pressState = KeyHandlerState.mouseState;
      KeyHandlerState.mouseState = held;
      KeyHandlerState.mouseX = mouseX;
      KeyHandlerState.mouseY = mouseY;
      MouseState.x = mouseX;
      MouseState.y = mouseY;
      ModelCache2.mouseX = mouseX;
      ModelCache2.mouseY = mouseY;
      dragging = scrollState;
      scrollReleased = false;
   }
}
