/*
 * Holds a fixed table of default launch settings as strings, read by position rather than by name.
 */
package app.input;

public final class LaunchConfig {
    public static String[] DEFAULT_VALUES = new String[]{"1", "", "true", "2", "1", "0", "0", "true", "ElZAIrq5NpKN6D3mDdihco3oPeYN2KFy2DCquj7JMmECPmLrDP3Bnw", "5", "", "1", ".runescape.com", "0", "0", "false", "https://game.example/extra/worldlist/worldlist.ws", "", "CLIENT_ID_PLACEHOLDER.apps.googleusercontent.com", "", "0", "219", "", };

}
