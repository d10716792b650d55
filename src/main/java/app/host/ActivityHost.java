package app.host;

import app.scene.Widget2;

/** The Android host the game loop runs in; GameLoop keeps a reference to it. */
public class ActivityHost {

    /** Told when a script has moved or resized a widget. */
    public void update(Widget2 widget) {
        // No file shows what the host does with the widget, nor sets GameLoop.host (null): its
        // callers are script ops 1000 and 1001 (WidgetLoader), which the stand-in's scripts
        // don't use.
        throw new UnsupportedOperationException("TODO client");
    }
}
