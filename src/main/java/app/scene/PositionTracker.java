/*
 * Operation whose execute reads a smart-encoded index and whose apply moves the 126 mark in an
 * ObjectDef's levels from maxIndex to that index.
 */
package app.scene;

import annotations.ObfuscatedGetter;
import annotations.ObfuscatedName;
import annotations.ObfuscatedSignature;

@ObfuscatedName("gq")
public final class PositionTracker extends game.Operation {

   /**
    * Stays -1 until execute runs; apply with -1 would index levels[-1] unless maxIndex is also -1.
    */
   @ObfuscatedName("at")
   @ObfuscatedGetter(
      intValue = -1490830621
   )
   public int position = -1;


   @ObfuscatedSignature(
      descriptor = "(Lfv;)V"
   )
   public PositionTracker() {
   }

   /**
    * Does nothing when the index already equals maxIndex or is already marked 126. Otherwise the
    * old maxIndex slot is marked 125 and kept in secondIndex before the new one is marked.
    */
   @Override
   @ObfuscatedName("ah")
   @ObfuscatedSignature(
      descriptor = "(Lfc;I)V"
   )
   public final void apply(ObjectDef bitfield) {
      int current = bitfield.maxIndex;
      if(current != this.position && bitfield.levels[this.position] != 126) {
         bitfield.levels[current] = 125;
         bitfield.secondIndex = current;
         bitfield.levels[this.position] = 126;
         bitfield.maxIndex = this.position;
      }

   }

   @Override
   @ObfuscatedName("at")
   @ObfuscatedSignature(
      descriptor = "(Luj;I)V"
   )
   public final void execute(ByteReader buffer) {
      this.position = buffer.readSmart();
   }
}
