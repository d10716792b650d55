/*
 * A cached definition record that holds one int. Shared statics hold its archive, the number of
 * definitions, two reset-cleared slots, a sprite array and a RecentCache of 64 entries that keeps
 * recently used definitions by id.
 */
package app.scene;

/**
 * A small definition from group 16 of its archive (one int value, opcode 5), cached by id.
 */
@Obfuscation.MemberAlias("gv")
public final class ObjectDefinition2 extends LinkNode {

	public static Archive archive;

	/** Number of definitions (files in group 16). */
	public static int count;

	public static RecentCache cache = new RecentCache(64);

	/** Cleared on reset. */
	public static Object primaryCache;

	/** Cleared on reset. */
	public static Object secondaryCache;

	public static LoadContext[] sprites;

	public int value;

	public ObjectDefinition2() {
	}
}
