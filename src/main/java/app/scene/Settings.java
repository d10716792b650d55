/*
 * Gathers unrelated statics: the config archive, a boolean switch and a [4][105][105] occlusion
 * flag grid. It also has a stub dispatcher for one script opcode group that always returns 2.
 */
package app.scene;

/**
 * Loose statics reached as Settings: the config archive, a switch TrackDecoder sets, the scene's
 * occlusion flags per tile (walls and roofs mark which tiles hide what is behind them; SceneBuilder
 * joins them into occluders) and script opcodes 6700-6799.
 */
public final class Settings {

    public static Archive configArchive;
    public static boolean enabled;
    /** Occlusion flags per level and tile corner (one larger than the 104 map per axis). */
    public static int[][][] flags = new int[4][105][105];

    private Settings() {
    }

    /** Script opcodes 6700-6799. */
    public static int runOp(int opcode) {
        // No file shows what the ops of this group do: none is handled.
        return 2;
    }
}
