package app.scene;

/** Closing of mounted sub-interfaces (SessionState: width = group, height = type). */
public final class Sessions {

    /** Unmounts the session's group from its parent component, unloading it when asked. */
    public static void close(SessionState session, boolean unload) {
        throw new UnsupportedOperationException("TODO ui");
    }
}
