/*
 * Holds no fields or behaviour; instances come only from its public no-argument constructor.
 */
package app.scene;

/**
 * The world map's shared defaults (MapResources.defaults). ScriptOpcodes only reads the reference
 * (opcode 6604), so no member of it is known from the commit.
 */
public final class MapDefaults {

	public MapDefaults() {
	}
}
