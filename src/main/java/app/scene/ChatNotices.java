package app.scene;

/** Game messages shown in the chat box (e.g. the friend-list notices of script op 3605). */
public final class ChatNotices {

    /** Adds a game message to the chat box. */
    public static void show(String text) {
        throw new UnsupportedOperationException("TODO ui");
    }
}
