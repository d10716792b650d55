/*
 * Writes each chat message as one console line: its type in brackets, then prefix and sender with
 * a colon when a sender is given, then the text.
 */
package app.scene;

/** Entry point of the chat history: a message of a type (30 for the client's own error lines) from a sender. */
public final class ChatLog {

	private ChatLog() {
	}

	public static void addMessage(int type, String sender, String text, String prefix) {
		// The chat box itself is drawn by interface scripts whose chat ops (the 5000s) no file
		// shows; the message goes to the client's log.
		String from = sender == null || sender.isEmpty() ? "" : (prefix != null ? prefix : "") + sender + ": ";
		// Example: type 2, sender Bob and a null prefix print chat [2] Bob: followed by the text.
		System.out.println("chat [" + type + "] " + from + text);
	}
}
