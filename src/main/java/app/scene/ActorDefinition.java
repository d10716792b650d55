/*
 * Two static int arrays with no initial value, so each stays null until assigned. The constructor
 * is private, so nothing outside the class can create an instance.
 */
package app.scene;

/**
 * Per definition (ObjectDefinition2.count entries): the active group and config counters that a
 * world reset zeroes. The code that sizes and fills them is not in the commit.
 */
public final class ActorDefinition {

	public static int[] activeGroups;

	public static int[] activeConfigs;

	private ActorDefinition() {
	}
}
