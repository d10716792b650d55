/*
 * Wraps a ByteBuffer as a DataSource whose getBytes returns a new copy of the whole buffer. It
 * also has a static test for which chars count as printable, plus two static ints.
 */
package app.scene;

import java.nio.Buffer;
import java.nio.ByteBuffer;

@Obfuscation.MemberAlias("na")
public final class ByteBufferSource extends DataSource {

   /** Number of recycled matrices in Matrix4.pool. */
   public static int sequenceId;

   /**
    * True for ' ' to 126, 128 to 159 and 161 to 255. The chars 127 and 160, and chars above 255,
    * pass only if they appear among the first 32 entries of CharsetTable.extendedChars.
    */
   @Obfuscation.Descriptor(
      descriptor = "(CI)Z"
   )
   @Obfuscation.MemberAlias("ar")
   public static boolean isPrintable(char ch) {
      if(ch >= ' ' && ch < 127 || ch > 127 && ch < 160 || ch > 160 && ch <= 255) {
         return true;
      }

      // Zero is excluded so that a 0 slot in the table can never make NUL printable.
      if(ch != 0) {
         char[] table = CharsetTable.extendedChars;
         for(int i = 0; i < 32; ++i) {
            if(ch == table[i]) {
               return true;
            }
         }
      }

      return false;
   }

   @Obfuscation.MemberAlias("at")
   public ByteBuffer buffer;
   @Obfuscation.HashAnnotation(
      intValue = 1472985539
   )
   @Obfuscation.MemberAlias("ao")
   public static int packetType = 0;

   /**
    * Copies capacity bytes from position 0 and leaves the position at the end. The limit must
    * equal the capacity, or get throws BufferUnderflowException.
    */
   @Override
   @Obfuscation.Descriptor(
      descriptor = "(B)[B"
   )
   @Obfuscation.MemberAlias("ar")
   public final byte[] getBytes() {
      byte[] bytes = new byte[this.buffer.capacity()];
      // Cast keeps the call resolvable on runtimes where ByteBuffer overrides position(int).
      ((Buffer)this.buffer).position(0);
      this.buffer.get(bytes);
      return bytes;
   }
}
