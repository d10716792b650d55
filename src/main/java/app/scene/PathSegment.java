/*
 * Stores a path segment's start and end points, speed, delay and looping flag exactly as given to
 * the constructor. A static helper formats an int in decimal, adding a leading plus sign when
 * asked to sign a non-negative value.
 */
package app.scene;

@Obfuscation.MemberAlias("ke")
public final class PathSegment {

   @Obfuscation.HashAnnotation(intValue = 867907833)
   @Obfuscation.MemberAlias("at")
   public int startX;

   @Obfuscation.HashAnnotation(intValue = 1090582325)
   @Obfuscation.MemberAlias("ah")
   public int startY;

   @Obfuscation.HashAnnotation(intValue = 1484128325)
   @Obfuscation.MemberAlias("ar")
   public int endX;

   @Obfuscation.HashAnnotation(intValue = -932651361)
   @Obfuscation.MemberAlias("ao")
   public int endY;

   @Obfuscation.HashAnnotation(intValue = -706966471)
   @Obfuscation.MemberAlias("ab")
   public int speed;

   @Obfuscation.HashAnnotation(intValue = -1380493903)
   @Obfuscation.MemberAlias("aa")
   public int delay;

   @Obfuscation.MemberAlias("au")
   public boolean looping;

   public PathSegment(int startX, int startY, int endX, int endY, int speed, int delay, boolean looping) {
      this.startX = startX;
      this.startY = startY;
      this.endX = endX;
      this.endY = endY;
      this.speed = speed;
      this.delay = delay;
      this.looping = looping;
   }

   @Obfuscation.MemberAlias("au")
   @Obfuscation.Descriptor(
      descriptor = "(IZB)Ljava/lang/String;"
   )
   public static String formatSigned(int value, boolean signed) {
      String result;
      // Negative values and unsigned requests fall through to Integer.toString, so -7 gives "-7"
      // and 305 unsigned gives "305".
      if (signed && value >= 0) {
         byte[] flags = PlayerTable.flags;
         if (signed && value >= 0) {
            int digitCount = 1;

            // Counts decimal digits by repeated division: for 305 the loop body runs twice, giving
            // a digitCount of 3; 0 gives 1.
            for(int temp = value / 10; temp != 0; ++digitCount) {
               temp /= 10;
            }

            char[] digits = new char[digitCount + 1];
            digits[0] = '+';
            int charIndex = digitCount;

            // Fills the array from its end back to index 1, one remainder at a time, so 305 writes
            // '5', '0' and then '3', producing "+305".
            while(charIndex > 0) {
               int temp = value / 10;
               int remainder = value - temp * 10;
               if (remainder >= 10) {
                  digits[charIndex--] = (char)(87 + remainder);
               } else {
                  digits[charIndex--] = (char)(48 + remainder);
               }

               value = temp;
            }

            result = new String(digits);
         } else {
            result = Integer.toString(value, 10);
         }
      } else {
         result = Integer.toString(value);
      }

      return result;
   }
}
