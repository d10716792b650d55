/*
 * Holds shared camera coordinates, two small float arrays and two float constants, and recenters
 * the world map on the local player when a map exists.
 */
package app.scene;

@Obfuscation.MemberAlias("ee")
public final class ViewState {

   @Obfuscation.HashAnnotation(intValue = -2052950467)
   @Obfuscation.MemberAlias("vz")
   public static int cameraZ;

   @Obfuscation.HashAnnotation(intValue = -875440561)
   @Obfuscation.MemberAlias("ap")
   public static int cameraX;

   @Obfuscation.MemberAlias("au")
   public static float[] matrixA;

   @Obfuscation.MemberAlias("aa")
   public static float[] matrixB;

   @Obfuscation.HashAnnotation(intValue = 1214366117)
   @Obfuscation.MemberAlias("us")
   public static int cameraY;

   @Obfuscation.MemberAlias("ao")
   public static final float ONE_ULP;

   @Obfuscation.MemberAlias("ab")
   public static final float TWO_ULP;

   @Obfuscation.MemberAlias("ig")
   @Obfuscation.Descriptor(
      descriptor = "(I)V"
   )
   public static void redrawView() {
      WorldMap view = ClientConstants.worldMap;
      if (view != null) {
         int plane = ClientState.timer;
         Actor player = CombatLevels.localPlayer;
         // Shifting right by 7 divides by 128, so a player x of 3264 becomes 25, and then baseX
         // (or ColorSettings.revision for y) is added.
         view.moveTo(plane, (player.x >> 7) + ClientConstants.baseX, (player.y >> 7) + ColorSettings.revision, false);
         ClientConstants.worldMap.renderer.flush();
      }

   }

   static {
      // Math.ulp(1.0F) is the gap between 1.0f and the next float, 2^-23; TWO_ULP is twice that
      // gap.
      ONE_ULP = Math.ulp(1.0F);
      TWO_ULP = 2.0F * ONE_ULP;
      matrixA = new float[4];
      matrixB = new float[5];
   }
}
