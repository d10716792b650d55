/*
 * Chooses the top level to draw from the roof flag on the local player's tile.
 */
package app.scene;

/** Picks the highest level the scene draws: levels above the local player hidden by a roof are left out. */
public final class PlaneResolver {

    private PlaneResolver() {
    }

    public static int resolvePlane() {
        // Under a roof (settings bit 4 on the player's tile of the current level) only the levels
        // up to the current one are drawn; in the open every level is.
        int plane = ClientState.timer;
        Actor player = CombatLevels.localPlayer;
        // 128 fine units make a tile, so x 3264 is tile 25.
        int tileX = player.x >> 7;
        int tileY = player.y >> 7;
        // Off the 104 by 104 grid the flags are not read and every level is drawn.
        if (tileX >= 0 && tileY >= 0 && tileX < 104 && tileY < 104 && (SceneData.tileSettings[plane][tileX][tileY] & 4) != 0) {
            return plane;
        }
        return 3;
    }
}
