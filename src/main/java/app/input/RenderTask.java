/*
 * Shows the activity's bitmap in the game view, setting the view up only on the first run.
 */
package app.input;

import com.talrabex.mobile.LunaActivity;
import com.talrabex.mobile.R;

public final class RenderTask implements Runnable {
    public final LunaActivity activity;

    public RenderTask(LunaActivity luna) {
        this.activity = luna;
    }

    @Override
    public final void run() {
        LunaActivity luna = this.activity;

        // The first run finds the view, takes scale as view size over canvas size, paints the view
        // opaque black and attaches GameTouchListener.
        if (!luna.ready) {
            luna.imageView = luna.findViewById(R.id.imageView);
            luna.scaleX = (double) luna.imageView.getWidth() / luna.canvasWidth;
            luna.scaleY = (double) luna.imageView.getHeight() / luna.canvasHeight;
            luna.imageView.setBackgroundColor(-16777216);
            luna.imageView.setOnTouchListener(new GameTouchListener(luna));
            luna.ready = true;
        }
        // An unlaid view gives width 0 and so scale 0, so scale is retried on each run; 1920 over
        // 960 gives 2.0.
        if (luna.scaleX == 0.0 || luna.scaleY == 0.0) {
            luna.scaleX = (double) luna.imageView.getWidth() / luna.canvasWidth;
            luna.scaleY = (double) luna.imageView.getHeight() / luna.canvasHeight;
        }
        luna.imageView.setImageBitmap(luna.bitmap);
    }
}
