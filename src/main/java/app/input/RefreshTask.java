/*
 * Hides the soft keyboard using the window token of the view under the imageView id; flags 0 add
 * no hide conditions.
 */
package app.input;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.talrabex.mobile.LunaActivity;
import com.talrabex.mobile.R;
import com.talrabex.mobile.view.GameView;

public final class RefreshTask implements Runnable {
    public final LunaActivity activity;

    public RefreshTask(LunaActivity luna) {
        this.activity = luna;
    }

    @Override
    public final void run() {
        LunaActivity luna = this.activity;
        // The cast throws ClassCastException if another view type has this id.
        View currentFocus = (GameView) luna.findViewById(R.id.imageView);

        ((InputMethodManager) luna.getSystemService(
                luna.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                currentFocus.getWindowToken(), 0);
    }
}
