/*
 * Keeps the login and world-select screens' state in public static fields that other classes read
 * and write directly. reset returns the login box to its starting state, and createLoader only
 * forwards to the AsyncLoader constructor.
 */
package app.scene;

/**
 * Static state of the login and world-select screens: the typed login name and password, the
 * login state and retry mode, the world list's scroll and selection, the screen's left edge and
 * the preferences home directory.
 */
public final class LoginFields {

	public static int statX;

	public static int statY;

	/** The login name typed or remembered. */
	public static String username = "";

	public static String password = "";

	/** Display name handed in by the launcher, or "". */
	public static String displayName = "";

	/** Directory the preferences file lives in. */
	public static String homeDirectory;

	/** Left edge of the login screen in the frame. */
	public static int originX;

	public static int loginState;

	public static int retryMode;

	/** First world-list row shown. */
	public static int scrollOffset;

	/** Largest value of {@link #scrollOffset}. */
	public static int scrollMax;

	/** The world-list entry under the pointer, or -1. */
	public static int selectedIndex = -1;

	private LoginFields() {
	}

	/** The field typed into: 0 email, 1 password. */
	public static int focus;

	/** Back to the login box: focus on the email, or on the password when an email is there. */
	public static void reset() {
		// An empty username puts focus on the email (0), otherwise on the password (1). The world
		// list returns to its top with nothing selected, while the typed fields, scrollMax and the
		// login state are left as they are.
		focus = username.length() == 0 ? 0 : 1;
		scrollOffset = 0;
		selectedIndex = -1;
	}

	/** A loader for the packed group/file id, reading its frames from the second archive. */
	public static AsyncLoader createLoader(Archive archive, Archive frameArchive, int id) {
		return new AsyncLoader(archive, frameArchive, id);
	}
}
