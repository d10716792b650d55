/*
 * Packs hue, saturation and lightness into one int. The class also holds shared static pools, a
 * byte cache built with 1024, and a registry map.
 */
package app.scene;

import java.util.HashMap;

@Obfuscation.MemberAlias("eo")
public final class ShadeUtil {

   /**
    * Saturation is halved once for each threshold that lightness exceeds (179, 192, 217 and 243),
    * so it can drop to a sixteenth. Then hue / 4 goes to bits 10 and up, saturation / 32 to bits 7
    * and up, and lightness / 2 to the low bits. Example: hue 128, saturation 255 and lightness 200
    * halve saturation twice to 63, giving (32 << 10) + (1 << 7) + 100 = 32996.
    */
   @Obfuscation.Descriptor(
      descriptor = "(IIII)I"
   )
   @Obfuscation.MemberAlias("ai")
   public static final int computeShade(int hue, int saturation, int lightness) {
      if(lightness > 179) {
         saturation /= 2;
      }

      if(lightness > 192) {
         saturation /= 2;
      }

      if(lightness > 217) {
         saturation /= 2;
      }

      int shade = 0;
      if(lightness > 243) {
         saturation /= 2;
      }

      shade = (hue / 4 << 10) + ((saturation / 32 << 7) + shade);
      shade += lightness / 2;
      return shade;
   }

   @Obfuscation.Descriptor(
      descriptor = "Lnt;"
   )
   @Obfuscation.MemberAlias("cx")
   public static GameType type;
   @Obfuscation.Descriptor(
      descriptor = "Ltz;"
   )
   @Obfuscation.MemberAlias("ah")
   public static final LinkList byteCache = new LinkList(1024);
   @Obfuscation.HashAnnotation(
      intValue = 1039825869
   )
   @Obfuscation.MemberAlias("ao")
   public static int poolSize = 0;
   @Obfuscation.HashAnnotation(
      intValue = -1246234851
   )
   @Obfuscation.MemberAlias("uu")
   public static int errorCode = 0;
   @Obfuscation.Descriptor(
      descriptor = "Lpo;"
   )
   @Obfuscation.MemberAlias("ar")
   public static final NodeList objectPool = new NodeList();
   @Obfuscation.MemberAlias("gk")
   public static String sourceName = null;
   @Obfuscation.MemberAlias("at")
   public static final HashMap registry = new HashMap();
}
