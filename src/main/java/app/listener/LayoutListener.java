/*
 * Registers itself on the content view's tree observer as soon as it is built, and keeps that
 * view. Its layout callback does nothing. The static map holds listeners keyed by callback.
 */
package app.listener;

import android.view.View;
import android.view.ViewTreeObserver;

import com.talrabex.mobile.LunaActivity;

import java.util.HashMap;

/**
 * A global-layout listener on the activity's content view; one is kept per key in
 * {@link #listeners}.
 */
public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public static final HashMap<ActionCallback, LayoutListener> listeners = new HashMap<>();
    public LunaActivity activity;
    public final View view;

    public LayoutListener(LunaActivity activity) {
        this.activity = activity;
        // findViewById gives null while the activity has no content view, and the registration on
        // the next line would then throw.
        this.view = activity.findViewById(android.R.id.content);
        // Nothing in this class removes the registration, so the listener stays attached to the
        // view's observer.
        this.view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
    }

    /** The key a listener is kept under. */
    public interface ActionCallback {
    }
}
