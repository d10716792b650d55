/*
 * A holder with no members; the private constructor blocks instances.
 */
package app.scene;

/** A lookup of enum constants by code (Kind.codeLookup). */
public final class EnumRegistry {

	private EnumRegistry() {
	}
}
