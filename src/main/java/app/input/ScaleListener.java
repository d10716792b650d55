/*
 * Turns each pinch step into a ComponentData holding 39 and a whole-number amount, and stores it
 * in the activity's renderer field. It also sets scrollLocked, so the next finger-up sends a
 * scroll release.
 */
package app.input;

import android.view.ScaleGestureDetector;

import app.scene.ComponentData;
import com.talrabex.mobile.LunaActivity;

public final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final LunaActivity activity;

    public ScaleListener(LunaActivity luna) {
        this.activity = luna;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor;
        // Shrinking gives a positive reciprocal and growing a negated factor. For example, 0.5
        // gives 2 and 1.5 gives -1 after the int cast.
        if (detector.getScaleFactor() < 1) {
            scaleFactor = 1 / detector.getScaleFactor();
        } else {
            scaleFactor = -1 * detector.getScaleFactor();
        }

        ComponentData list = new ComponentData();
        list.elements = new Object[]{39, (int) scaleFactor};
        this.activity.renderer = list;
        LunaActivity.scrollLocked = true;
        return super.onScale(detector);
    }
}
