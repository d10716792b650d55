/*
 * Creates its GestureDetector once, in the constructor, so the detector and its listener stay the
 * same for the handler's whole life; both levels are final fields, so neither can be swapped
 * later.
 */
package gesture;

import android.content.Context;
import android.view.GestureDetector;

/** Holds the gesture detector that the touch listener feeds: {@code handler.a.a}. */
public final class GestureHandler {
    public final Impl a;

    public GestureHandler(Context context, GestureDetector.OnGestureListener listener) {
        this.a = new Impl(context, listener);
    }

    public static final class Impl {
        public final GestureDetector a;

        public Impl(Context context, GestureDetector.OnGestureListener listener) {
            this.a = new GestureDetector(context, listener);
        }
    }
}
