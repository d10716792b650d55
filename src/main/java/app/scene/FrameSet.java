/*
 * Decodes one fixed-layout record from a ByteReader in its constructor and keeps the values in
 * public fields. The order is a version short, a flag byte, a count byte from 1 to 4, count
 * shorts, two runs of count - 1 bytes, count ints, and two trailing code bytes. Any other count
 * throws after the first four bytes have been consumed. The static sharedValues array is not
 * touched here.
 */
package app.scene;

@ObfuscatedName("ks")
public final class FrameSet extends CacheNode {

   @ObfuscatedName("ay")
   @ObfuscatedSignature(
      descriptor = "[I"
   )
   public static int[] sharedValues;
   @Export("versionId")
   @ObfuscatedName("ab")
   public int versionId;
   @ObfuscatedName("au")
   @ObfuscatedSignature(
      descriptor = "Z"
   )
   @Export("flagged")
   public boolean flagged;
   @Export("primaryValues")
   @ObfuscatedName("aa")
   public int[] primaryValues;
   @Export("secondaryValues")
   @ObfuscatedName("ac")
   public int[] secondaryValues;
   @Export("tertiaryValues")
   @ObfuscatedName("al")
   public int[] tertiaryValues;
   @Export("entryValues")
   @ObfuscatedName("az")
   public int[] entryValues;
   @Export("sizeCode")
   @ObfuscatedName("ap")
   public int sizeCode;
   @Export("modeCode")
   @ObfuscatedName("av")
   public int modeCode;
   @Export("hasExtra")
   @ObfuscatedName("as")
   public boolean hasExtra;
   @Export("linkValues")
   @ObfuscatedName("ax")
   public int[] linkValues;

   /**
    * Example: count 3 reads 2 + 1 + 1 + 6 + 2 + 2 + 12 + 1 + 1 = 28 bytes. Count 1 reads 12 bytes
    * and leaves secondaryValues and tertiaryValues null.
    */
   @ObfuscatedSignature(
      descriptor = "(Luj;)V"
   )
   public FrameSet(ByteReader buffer) {
      this.hasExtra = false;
      this.versionId = buffer.readUnsignedShort();
      // Only a byte equal to 1 sets the flag; 0 and values 2 to 255 both leave it false.
      this.flagged = buffer.readUnsignedByte() == 1;
      int count = buffer.readUnsignedByte();
      // A count of 0, or anything above 4, fails with a RuntimeException instead of building a
      // partial record.
      if (count >= 1 && count <= 4) {
         this.primaryValues = new int[count];

         for (int i = 0; i < count; ++i) {
            this.primaryValues[i] = buffer.readUnsignedShort();
         }

         // The secondary and tertiary values hold one entry fewer than the primary values
         int n;
         if (count > 1) {
            n = count - 1;
            this.secondaryValues = new int[n];

            for (int i = 0; i < n; ++i) {
               this.secondaryValues[i] = buffer.readUnsignedByte();
            }
         }

         if (count > 1) {
            n = count - 1;
            this.tertiaryValues = new int[n];

            for (int i = 0; i < n; ++i) {
               this.tertiaryValues[i] = buffer.readUnsignedByte();
            }
         }

         this.entryValues = new int[count];

         // n is reused here as the loop index; its earlier value (count - 1) is no longer needed.
         for (n = 0; n < count; ++n) {
            this.entryValues[n] = buffer.readInt();
         }

         this.sizeCode = buffer.readUnsignedByte();
         this.modeCode = buffer.readUnsignedByte();
         // hasExtra and linkValues are always left unset by decoding, so any values in them must
         // be filled in later by other code.
         this.linkValues = null;
      } else {
         throw new RuntimeException();
      }
   }
}
