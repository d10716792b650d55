/*
 * Holds static world tables used across the scene code: per-level tile arrays, direction lookup
 * tables and two random offsets chosen once when the class loads.
 */
package app.scene;

@Obfuscation.MemberAlias("dd")
public final class SceneData {
    @Obfuscation.MemberAlias("al")
    public static int[][] tileIds2D;
    @Obfuscation.MemberAlias("ap")
    public static int[] tileIds;
    @Obfuscation.MemberAlias("at")
    public static int[][][] tileFlags = new int[4][105][105];
    @Obfuscation.MemberAlias("ah")
    public static byte[][][] tileSettings = new byte[4][104][104];
    @Obfuscation.HashAnnotation(intValue = -29423869)
    @Obfuscation.MemberAlias("ar")
    public static int maxLevel = 99;
    /**
     * Indexes 0..3 line up across these tables: index 0 pairs flag 1 and opposite flag 16 with
     * step dx 1, dy 0.
     */
    @Obfuscation.MemberAlias("aq")
    public static final int[] directionFlags = new int[]{1, 2, 4, 8};
    @Obfuscation.MemberAlias("ai")
    public static final int[] oppositeFlags = new int[]{16, 32, 64, 128};
    @Obfuscation.MemberAlias("aw")
    public static final int[] directionDx = new int[]{1, 0, -1, 0};
    @Obfuscation.MemberAlias("ae")
    public static final int[] directionDy = new int[]{0, -1, 0, 1};
    @Obfuscation.MemberAlias("an")
    public static final int[] diagonalDx = new int[]{1, -1, -1, 1};
    @Obfuscation.MemberAlias("ag")
    public static final int[] diagonalDy = new int[]{-1, -1, 1, 1};
    /**
     * Math.random()*17 truncates to 0..16, so this offset lies in -8..8; the Y offset below uses
     * 33 and lies in -16..16.
     */
    @Obfuscation.HashAnnotation(intValue = 322260709)
    @Obfuscation.MemberAlias("ad")
    public static int randomOffsetX = (int) (Math.random() * 17.0) - 8;
    @Obfuscation.HashAnnotation(intValue = 1691327135)
    @Obfuscation.MemberAlias("af")
    public static int randomOffsetY = (int) (Math.random() * 33.0) - 16;
}
