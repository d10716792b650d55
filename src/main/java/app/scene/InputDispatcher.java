package app.scene;

import input.Point;

/**
 * The mouse state fed by touches: the activity sends a press (button 1 on touch down, 2 on long
 * press), drags and the release; the client reads the statics once per tick.
 */
public class InputDispatcher {
   // The handler the client installs; the release is taken only while it exists.
   public static InputDispatcher instance;
   public static int mouseX = -1;
   public static int mouseY = -1;
   public static int buttonState = 0;
   public static boolean buttonReleased = false;
   public static int scrollState = 0;
   public static boolean scrollReleased = false;
   public static int dragging = 0;
   public static int dragX = 0;
   public static int dragY = 0;
   public static int state = 0;
   public static int serialCount = 0;
   public static int currentIndex = 0;
   public static int currentValue = 0;
   public static long currentTime = 0L;

   // A press of the given button at p.
   public static synchronized void dispatch(Point p, int button) {
      mouseX = p.x;
      mouseY = p.y;
      buttonState = button;
      buttonReleased = false;
      state = button;
      currentTime = System.currentTimeMillis();
   }

   // The pointer moves to p while a touch is down.
   public static synchronized void drag(Point p) {
      mouseX = p.x;
      mouseY = p.y;
      dragX = p.x;
      dragY = p.y;
      dragging = 1;
      scrollState = 1;
      scrollReleased = false;
   }

   // The pointer moves to p while a long press is held.
   public static synchronized void dragTo(Point p) {
      mouseX = p.x;
      mouseY = p.y;
   }
}
