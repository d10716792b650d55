/*
 * A single-method interface that maps a map element definition to a server entry.
 */
package app.scene;

/** Builds the world map entry for a map element definition (LevelTracker.refresh). */
@Obfuscation.MemberAlias("jl")
public interface LevelOwner {

    ServerEntry load(MapElementDefinition definition);
}
