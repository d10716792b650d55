package app.scene;

/** Entry point of the chat history: a message of a type (30 for the client's own error lines) from a sender. */
public final class ChatLog {

	private ChatLog() {
	}

	public static void addMessage(int type, String sender, String text, String prefix) {
		throw new UnsupportedOperationException("TODO ui");
	}
}
