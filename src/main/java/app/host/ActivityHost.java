package app.host;

import app.scene.Widget2;

/** The Android host the game loop runs in; GameLoop keeps a reference to it. */
public class ActivityHost {

    /** Told when a script has moved or resized a widget. */
    public void update(Widget2 widget) {
        throw new UnsupportedOperationException("TODO client");
    }
}
