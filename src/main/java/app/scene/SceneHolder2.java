/*
 * Holds one public static MetricsRecord slot, sceneRoot, with no behaviour.
 */
package app.scene;

@Obfuscation(alias = "ou")
public final class SceneHolder2 {

	@Obfuscation(alias = "gq", descriptor = "Lrl;")
	public static MetricsRecord sceneRoot;
}
