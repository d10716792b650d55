/*
 * Follows landscape rotation changes and keeps the cutout insets on the right sides. When the
 * display flips between the two landscape rotations, the left and right insets are swapped.
 */
package app.input;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.talrabex.mobile.LunaActivity;

public final class OrientationHandler extends OrientationEventListener {
    public final LunaActivity activity;
    public final WindowManager windowManager;

    public OrientationHandler(LunaActivity luna, Context context, WindowManager windowManager) {
        // Rate 3 is SensorManager.SENSOR_DELAY_NORMAL.
        super(context, 3);
        this.activity = luna;
        this.windowManager = windowManager;
    }

    @Override
    public final void onOrientationChanged(int i) {
        LunaActivity luna = this.activity;
        int relativeRotation;

        if (Build.VERSION.SDK_INT >= 30) {
            relativeRotation = luna.getBaseContext().getDisplay().getRotation();
        } else {
            relativeRotation = windowManager.getDefaultDisplay().getRotation();
        }
        // Only rotations 1 and 3 (90 and 270 degrees) are handled, so portrait leaves the last
        // landscape value in frameCount.
        if (relativeRotation == 1 || relativeRotation == 3) {
            if (relativeRotation != luna.frameCount) {
                // While frameCount is -1, the first landscape reading is stored without a swap.
                if (LunaActivity.cutoutInsets != null && luna.frameCount != -1) {
                    int leftValue = LunaActivity.cutoutInsets.left;
                    LunaActivity.cutoutInsets.left = LunaActivity.cutoutInsets.right;
                    LunaActivity.cutoutInsets.right = leftValue;
                }
                luna.frameCount = relativeRotation;
            }
        }
    }
}
