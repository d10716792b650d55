/*
 * Base for options that carry a fixed name and leave their ordinal and flags to subclasses.
 */
package app.scene;

/** An option with a name, an ordinal and flags (FlagOption). */
public abstract class NamedOption {

	public final String name;

	public NamedOption(String name) {
		this.name = name;
	}

	public abstract int getOrdinal();

	public abstract int getFlags();
}
