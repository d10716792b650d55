package app.scene;

/** Game messages shown in the chat box (e.g. the friend-list notices of script op 3605). */
public final class ChatNotices {

    /** Adds a game message to the chat box. */
    public static void show(String text) {
        // type 0: a game message, with no sender
        ChatLog.addMessage(0, "", text, null);
    }
}
