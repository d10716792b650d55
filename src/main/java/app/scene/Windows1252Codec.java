/*
 * Static helpers: one maps a char to a single Windows-1252 byte, the other flags one entry in a
 * Widget2's groupIds array.
 */
package app.scene;

import annotations.ObfuscatedGetter;
import annotations.ObfuscatedName;
import annotations.ObfuscatedSignature;

@ObfuscatedName("fr")
public final class Windows1252Codec {

   @ObfuscatedName("ar")
   @ObfuscatedGetter(
      intValue = -1438988247
   )
   public static int seed;

   /**
    * Characters 1 to 127 and 160 to 255 map to their own value, and the listed other code points
    * map to bytes 128 to 159, negative as Java bytes. Anything else, including char 0, becomes 63,
    * the question mark.
    */
   @ObfuscatedName("at")
   @ObfuscatedSignature(
      descriptor = "(CB)B"
   )
   public static byte encodeCp1252(char character) {
      return (byte)(character > 0 && character < 128 || character >= 160 && character <= 255?(byte)character:(character == 8364?-128:(character == 8218?-126:(character == 402?-125:(character == 8222?-124:(character == 8230?-123:(character == 8224?-122:(character == 8225?-121:(character == 710?-120:(character == 8240?-119:(character == 352?-118:(character == 8249?-117:(character == 338?-116:(character == 381?-114:(character == 8216?-111:(character == 8217?-110:(character == 8220?-109:(character == 8221?-108:(character == 8226?-107:(character == 8211?-106:(character == 8212?-105:(character == 732?-104:(character == 8482?-103:(character == 353?-102:(character == 8250?-101:(character == 339?-100:(character == 382?-98:(character == 376?-97:63))))))))))))))))))))))))))));
   }

   /**
    * Throws when spriteBytesA is not set. groupIds is created on first use with the same length as
    * spriteBytesA, so groupIndex must be below that length; the chosen entry is set to
    * Integer.MAX_VALUE.
    */
   @ObfuscatedName("av")
   @ObfuscatedSignature(
      descriptor = "(Lnn;II)V"
   )
   public static final void markInvalid(Widget2 index, int groupIndex) {
      if(index.spriteBytesA == null) {
         throw new RuntimeException();
      } else {
         if(index.groupIds == null) {
            index.groupIds = new int[index.spriteBytesA.length];
         }

         index.groupIds[groupIndex] = Integer.MAX_VALUE;
      }
   }
}
