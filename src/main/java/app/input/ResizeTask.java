/*
 * Focuses the game view and toggles the soft keyboard.
 */
package app.input;

import android.view.inputmethod.InputMethodManager;

import com.talrabex.mobile.LunaActivity;
import com.talrabex.mobile.R;
import com.talrabex.mobile.view.GameView;

public final class ResizeTask implements Runnable {
    public final LunaActivity activity;

    public ResizeTask(LunaActivity luna) {
        this.activity = luna;
    }

    @Override
    public final void run() {
        LunaActivity luna = this.activity;
        InputMethodManager manager = (InputMethodManager) luna.getSystemService(
                luna.INPUT_METHOD_SERVICE);
        ((GameView) luna.findViewById(R.id.imageView)).requestFocus();

        // 2 is SHOW_FORCED and 1 is HIDE_IMPLICIT_ONLY; the call shows the keyboard if hidden and
        // hides it if shown.
        manager.toggleSoftInput(2, 1);
    }
}
