/*
 * Holds eighteen public int fields with no methods, constructor or initializers, so each field
 * starts at 0 until outside code assigns it. No code here reads or writes them.
 */
package app.scene;

@ObfuscatedName("kw")
public final class ConstantTable {

   /**
    * Every field is public and non-final, so any holder of the instance can change any value at
    * any time.
    */
   @ObfuscatedName("at")
   @ObfuscatedSignature(
      descriptor = "I"
   )
   @Export("computationBase")
   public int computationBase;
   @ObfuscatedName("ah")
   @ObfuscatedSignature(
      descriptor = "I"
   )
   @Export("malformedBitCompensation")
   public int malformedBitCompensation;
   @ObfuscatedName("ar")
   @ObfuscatedSignature(
      descriptor = "I"
   )
   @Export("bitMask")
   public int bitMask;
   @ObfuscatedName("ao")
   @ObfuscatedSignature(
      descriptor = "I"
   )
   @Export("seedConstant")
   public int seedConstant;
   @ObfuscatedName("ab")
   @ObfuscatedSignature(
      descriptor = "I"
   )
   @Export("timesToAdvanceXorgen")
   public int timesToAdvanceXorgen;
   @ObfuscatedName("au")
   @ObfuscatedSignature(
      descriptor = "I"
   )
   @Export("divConstraint")
   public int divConstraint;
   @ObfuscatedName("aa")
   @ObfuscatedSignature(
      descriptor = "I"
   )
   @Export("modConstraint")
   public int modConstraint;
   @ObfuscatedName("ac")
   @ObfuscatedSignature(
      descriptor = "I"
   )
   @Export("modSubtract")
   public int modSubtract;
   @ObfuscatedName("al")
   @ObfuscatedSignature(
      descriptor = "I"
   )
   @Export("seedSubtract")
   public int seedSubtract;
   @ObfuscatedName("az")
   @ObfuscatedSignature(
      descriptor = "I"
   )
   @Export("seedAdd")
   public int seedAdd;
   @ObfuscatedName("ap")
   @ObfuscatedSignature(
      descriptor = "I"
   )
   @Export("modAdd")
   public int modAdd;
   @ObfuscatedName("av")
   @ObfuscatedSignature(
      descriptor = "I"
   )
   @Export("xorgenMultiply")
   public int xorgenMultiply;
   @ObfuscatedName("ax")
   @ObfuscatedSignature(
      descriptor = "I"
   )
   @Export("clearLow")
   public int clearLow;
   @ObfuscatedName("as")
   @ObfuscatedSignature(
      descriptor = "I"
   )
   @Export("advanceLoopMask")
   public int advanceLoopMask;
   @ObfuscatedName("ay")
   @ObfuscatedSignature(
      descriptor = "I"
   )
   @Export("modMask")
   public int modMask;
   @ObfuscatedName("ak")
   @ObfuscatedSignature(
      descriptor = "I"
   )
   @Export("xorgenXor")
   public int xorgenXor;
   @ObfuscatedName("aj")
   @ObfuscatedSignature(
      descriptor = "I"
   )
   @Export("xorgenAdd")
   public int xorgenAdd;
   @ObfuscatedName("am")
   @ObfuscatedSignature(
      descriptor = "I"
   )
   @Export("divShift")
   public int divShift;
}
