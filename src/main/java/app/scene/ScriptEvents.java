package app.scene;

/** Tracing switch for queued script events; KeyHandler reads it. */
public final class ScriptEvents {

    public static boolean tracing;
}
