package app.scene;

/**
 * An actor's model override (shared-model and type flags, a light key) together with shared
 * statics: the scene view, the map base and scroll positions, the world map and the
 * client-script decoder.
 */
@Obfuscation.MemberAlias("hf")
public final class ClientConstants {

	/** The world tile x of the scene's west edge (its y is ColorSettings.revision). */
	public static int baseX;

	public static int scrollX;

	public static WorldMap worldMap;

	public static Object cachedData;

	public boolean overrideType;

	public long lightKey;

	public boolean useSharedModel;

	public ClientConstants() {
	}

	/** Decodes a client script from its cache file. */
	public static ModelTemplate decodeDefinition(byte[] data) {
		throw new UnsupportedOperationException("TODO ui");
	}
}
