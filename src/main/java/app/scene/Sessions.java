/*
 * Detaches a mounted sub-interface session, unloads its interface group when asked, and marks the
 * parent component for redraw. The parent is found through the session's key.
 */
package app.scene;

/** Closing of mounted sub-interfaces (SessionState: width = group, height = type). */
public final class Sessions {

    /** Unmounts the session's group from its parent component, unloading it when asked. */
    public static void close(SessionState session, boolean unload) {
        // The session is keyed by its parent component's id in ClientState2.interfaceParents.
        int parentId = (int) session.key;
        session.unlink();
        if (unload) {
            Interfaces.loader.unloadGroup(session.width);
        }
        Redraw.invalidate(Interfaces.loader.getWidget(parentId));
    }
}
