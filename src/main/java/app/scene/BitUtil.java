/*
 * Builds a 32-entry low-bit mask table and two 5000-slot int arrays once, when the class loads,
 * and keeps a static cursor reference.
 */
package app.scene;

@Obfuscation.MemberAlias("mg")
public final class BitUtil {

   @Obfuscation.MemberAlias("ar")
   public static int[] keys;

   @Obfuscation.MemberAlias("ao")
   public static int[] values;

   @Obfuscation.MemberAlias("at")
   public static int[] bitMasks = new int[32];

   @Obfuscation.MemberAlias("db")
   @Obfuscation.Descriptor(descriptor = "Lup;")
   public static LoadContext cursor;

   static {
      int power = 2;

      for(int i = 0; i < 32; ++i) {
         // Entry i has its low i+1 bits set (1, 3, 7, ...); power overflows past 2^31, so entry 30
         // is Integer.MAX_VALUE and entry 31 is -1, with all 32 bits set.
         bitMasks[i] = power - 1;
         power += power;
      }

      keys = new int[5000];
      values = new int[5000];
   }
}
