/*
 * Turns a throwable into one compact line of stack locations, lists a fixed set of entry kinds,
 * and runs a reset step on the client's connection, sessions and selected widget. Two constant
 * masks are derived from powers of two.
 */
package app.scene;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

@Obfuscation.MemberAlias("uf")
public final class StackTraces {

	@Obfuscation.MemberAlias("aa")
	public static int[] spriteHeights;
	/**
	 * The masks evaluate to 2^4 - 1 = 15 and 2^8 - 1 = 255.
	 */
	@Obfuscation.HashAnnotation(intValue = -1327153605)
	@Obfuscation.MemberAlias("ar")
	public static final int NIBBLE_MASK = (int) (Math.pow(2.0D, 4.0D) - 1.0D);
	@Obfuscation.HashAnnotation(intValue = 362152811)
	@Obfuscation.MemberAlias("ao")
	public static final int BYTE_MASK = (int) (Math.pow(2.0D, 8.0D) - 1.0D);

	@Obfuscation.MemberAlias("ar")
	@Obfuscation.Descriptor(descriptor = "(Ljava/lang/Throwable;I)Ljava/lang/String;")
	public static String describeThrowable(Throwable throwable) throws IOException {
		String result = "";
		// A ClientException contributes its message and is replaced by its cause, whose trace is
		// the one rendered.
		if (throwable instanceof ClientException) {
			ClientException clientException = (ClientException) throwable;
			result = text.Strings.concat(new StringBuilder(), clientException.message, " | ");
			throwable = clientException.cause;
		}

		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		throwable.printStackTrace(printWriter);
		printWriter.close();
		String trace = writer.toString();
		BufferedReader reader = new BufferedReader(new StringReader(trace));
		// The first line of a printed trace is the throwable's own description; it is combined
		// with the collected frames at the end.
		String firstLine = reader.readLine();

		while (true) {
			String line = reader.readLine();
			if (line == null) {
				return androidx.activity.result.a_2.a(result, "| ", firstLine);
			}

			// Each frame is shortened to "File:line", or to its last word when there is no source location
			int open = line.indexOf(40);
			// Char codes 40 and 41 are '(' and ')', which bracket the frame's source location.
			int close = line.indexOf(41, open + 1);
			if (open >= 0 && close >= 0) {
				String location = line.substring(open + 1, close);
				int javaIndex = location.indexOf(".java:");
				if (javaIndex >= 0) {
					// Dropping the five characters ".java" keeps the colon, so "Foo.java:12"
					// becomes "Foo:12".
					result = result + (location.substring(0, javaIndex) + location.substring(javaIndex + 5)) + ' ';
					continue;
				}

				// A location without ".java:", such as "Native Method", is cut off, and the frame
				// falls through to the last-word rule below.
				line = line.substring(0, open);
			}

			line = line.trim();
			line = line.substring(line.lastIndexOf(' ') + 1);
			line = line.substring(line.lastIndexOf('\t') + 1);
			result = result + line + ' ';
		}
	}

	@Obfuscation.MemberAlias("at")
	@Obfuscation.Descriptor(descriptor = "(B)[Lly;")
	public static EntryKind[] allKinds() {
		// Returns a new array on each call, listing thirteen kinds in a fixed order.
		return new EntryKind[]{EntryKind.OBJ_SPAWN_A, EntryKind.OBJ_REMOVE_B, EntryKind.PLAYER_ACTION, EntryKind.OBJ_UPDATE, EntryKind.PROJECTILE_A, EntryKind.OBJ_COLOR, EntryKind.ANIMATE, EntryKind.OBJ_REMOVE, EntryKind.PROJECTILE_B, EntryKind.PROJECTILE_C, EntryKind.PATH, EntryKind.SPOT_ANIM, EntryKind.OBJ_DELETE};
	}

	@Obfuscation.MemberAlias("nd")
	@Obfuscation.Descriptor(descriptor = "(I)V")
	public static final void resetRuntime() {
		// Enqueues a request built for TAG_35 on the connection's buffer. Then, with
		// isInLogicThread set for the duration, it closes each cached session whose height is 0 or
		// 3, and invalidates and clears the selected widget.
		ConnectionHandler connection = ClientState2.connection;
		connection.enqueue(HttpRequestHandler.newRequest(TagKind.TAG_35, connection.buffer));
		Canvas.isInLogicThread = true;

		SessionState session;
		for (session = (SessionState) ClientState2.cacheList.first(); session != null; session = (SessionState) ClientState2.cacheList.next()) {
			if (session.height == 0 || session.height == 3) {
				Sessions.close(session, true);
			}
		}

		if (ClientState2.selectedWidget != null) {
			Redraw.invalidate(ClientState2.selectedWidget);
			ClientState2.selectedWidget = null;
		}

		Canvas.isInLogicThread = false;
	}
}
