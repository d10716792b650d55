/*
 * Returns the ground height at a world position by interpolating the corner heights in
 * SceneData.tileFlags, with 128 units per tile on a 104 by 104 tile map.
 */
package app.scene;

public final class TileHeights {
  public static final int getTileHeight(int x, int z, int plane) {
    int tileX = x >> 7;
    int tileZ = z >> 7;
    // Positions outside tiles 0 to 103 on either axis give 0.
    if (tileX >= 0 && tileZ >= 0 && tileX <= 103 && tileZ <= 103) {
      // For planes below 3, flag value 2 in tileSettings plane 1 moves the lookup one plane up.
      if (plane < 3 && (SceneData.tileSettings[1][tileX][tileZ] & 2) == 2) {
        ++plane;
      }

      int fracX = x & 127;
      int fracZ = z & 127;
      int bottom = SceneData.tileFlags[plane][tileX][tileZ] * (128 - fracX) + SceneData.tileFlags[plane][tileX + 1][tileZ] * fracX >> 7;
      int top = SceneData.tileFlags[plane][tileX][tileZ + 1] * (128 - fracX) + SceneData.tileFlags[plane][tileX + 1][tileZ + 1] * fracX >> 7;
      // Example: corners 0 and 256 along x with fracX 32 give 64 on that edge, and the two edges
      // are then blended by fracZ.
      int height = bottom * (128 - fracZ) + top * fracZ >> 7;
      return height;
    } else {
      return 0;
    }
  }

  public static PieceRequest tileMap;
}
