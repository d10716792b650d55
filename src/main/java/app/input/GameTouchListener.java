/*
 * Feeds each touch on the game view to the scale and gesture detectors and returns the gesture
 * result. On finger-up it releases the InputDispatcher button and, if a touch or pinch was active,
 * the scroll too. Moves during a long press become drags.
 */
package app.input;

import android.view.MotionEvent;
import android.view.View;

import app.scene.InputDispatcher;
import com.talrabex.mobile.LunaActivity;

public final class GameTouchListener implements View.OnTouchListener {
    public final LunaActivity activity;

    public GameTouchListener(LunaActivity luna) {
        this.activity = luna;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        LunaActivity luna = this.activity;
        luna.scaleDetector.onTouchEvent(event);
        boolean scrollResult = luna.gestureDetector.a.a.onTouchEvent(event);
        // Action 1 is ACTION_UP. Each release is written under the InputDispatcher class lock, and
        // only when an instance exists.
        if (event.getAction() == 1) {
            luna.toPoint(event);
            synchronized (InputDispatcher.class) {
                if (InputDispatcher.instance != null) {
                    InputDispatcher.buttonState = 0;
                    InputDispatcher.buttonReleased = true;
                }
            }
            // A scroll release is sent only when a touch or a pinch set one of these flags.
            if (LunaActivity.isTouching || LunaActivity.scrollLocked) {
                synchronized (InputDispatcher.class) {
                    if (InputDispatcher.instance != null) {
                        InputDispatcher.scrollState = 0;
                        InputDispatcher.scrollReleased = true;
                    }
                }
                LunaActivity.isTouching = false;
                LunaActivity.scrollLocked = false;
            }
            LunaActivity.longPressed = false;
        } else if (LunaActivity.longPressed && event.getAction() == 2) {
            InputDispatcher.dragTo(luna.toPoint(event));
        }
        return scrollResult;
    }
}
