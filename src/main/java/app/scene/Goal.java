package app.scene;

/**
 * A path-finding goal: the area (x, y, width, height) and the test whether a tile reaches it.
 * Also holds a few client-mode helpers.
 */
@Obfuscation.MemberAlias("it")
public abstract class Goal {

	public int x;

	public int y;

	public int width;

	public int height;

	/** True when the tile (x, y) counts as reaching the goal. */
	public abstract boolean reached(int x, int y);

	/** The client's window mode as sent to the server. */
	public static int getMode() {
		throw new UnsupportedOperationException("TODO client");
	}

	/** The key sent in the handshake packet. */
	public static long create() {
		throw new UnsupportedOperationException("TODO net");
	}

	/** Draws a component's sprite at (x, y). */
	public static void draw(ComponentData component, ModelTemplate visual, int x, int y) {
		throw new UnsupportedOperationException("TODO ui");
	}
}
