package app.scene;

import java.util.concurrent.Future;

/**
 * The pending result of a request handed to RequestExecutor (no future when the queue was
 * full). The class also holds a few statics used by the frame loop and by drawing.
 */
@Obfuscation.MemberAlias("aq")
public final class ScriptRunner {

    /** Ring index into GameLoop's idle-time samples (0..31). */
    public static int index;

    /** Set while players are queued as one batch (ModelData). */
    public static boolean batching;

    /** The running request, or null when it was refused. */
    public Future future;

    public ScriptRunner(Future future) {
        this.future = future;
    }

    public ScriptRunner() {
        this.future = null;
    }

    public static void setBatching(boolean batching) {
        ScriptRunner.batching = batching;
    }

    /** Content type 1338 (the minimap component): draws and handles it at the given position. */
    public static void runScript(Widget2 widget, int x, int y) {
        throw new UnsupportedOperationException("TODO ui");
    }

    /** Script op 1207: sets the component's model from the label, shown or not. */
    public static void applyLabel(Widget2 widget, Object label, boolean visible) {
        throw new UnsupportedOperationException("TODO ui");
    }
}
