/*
 * Node type with three int fields, plus class-wide shared state: a RecentCache built with 64, two
 * more static cache references, and a 32-entry bit-mask table that the static initializer fills
 * once.
 */
package app.scene;

@Obfuscation.MemberAlias("ht")
public final class BitTables extends LinkNode {

   @Obfuscation.Descriptor(
      descriptor = "Llk;"
   )
   @Obfuscation.MemberAlias("ah")
   public static RecentCache spriteCache;
   @Obfuscation.HashAnnotation(
      intValue = 1065217469
   )
   @Obfuscation.MemberAlias("ar")
   public int lastX;
   @Obfuscation.HashAnnotation(
      intValue = 645306173
   )
   @Obfuscation.MemberAlias("ab")
   public int lastZ;
   @Obfuscation.HashAnnotation(
      intValue = -578060217
   )
   @Obfuscation.MemberAlias("ao")
   public int lastY;
   @Obfuscation.MemberAlias("au")
   public static final int[] powerOfTwo;
   @Obfuscation.Descriptor(
      descriptor = "Loh;"
   )
   @Obfuscation.MemberAlias("fy")
   public static PieceRequest modelCache;
   @Obfuscation.Descriptor(
      descriptor = "Lol;"
   )
   @Obfuscation.MemberAlias("at")
   public static Archive imageCache;

   static {
      spriteCache = new RecentCache(64);
      powerOfTwo = new int[32];
      int value = 2;

      // Each entry holds 2^(index + 1) - 1, a mask of the low index + 1 bits.
      for(int index = 0; index < 32; ++index) {
         powerOfTwo[index] = value - 1;
         // Overflow keeps the top entries correct. At index 30 value is 2^31, which wraps to
         // Integer.MIN_VALUE, so the entry is 0x7FFFFFFF. Shifting that gives 0, so index 31 holds
         // -1, with all 32 bits set.
         value <<= 1;
      }

   }
}
