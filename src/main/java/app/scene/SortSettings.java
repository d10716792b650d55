/*
 * Plain static holders shared across the client: three login message lines that start as empty
 * strings, and the sort mode, index and name.
 */
package app.scene;

/**
 * Loose static settings: the three login message lines, the sort mode and index.
 */
public final class SortSettings {

	public static String messageLine1 = "";

	public static String messageLine2 = "";

	public static String messageLine3 = "";

	public static int sortIndex;

	public static String sortName;

	public static int mode;

	private SortSettings() {
	}
}
