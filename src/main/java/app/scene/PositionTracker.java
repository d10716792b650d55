package app.scene;

import annotations.ObfuscatedGetter;
import annotations.ObfuscatedName;
import annotations.ObfuscatedSignature;

@ObfuscatedName("gq")
public final class PositionTracker extends SceneOp {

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

   @Override
   @ObfuscatedName("ah")
   @ObfuscatedSignature(
      descriptor = "(Lfc;I)V"
   )
   public final void apply(Bitfield bitfield) {
      int current = bitfield.context;
      if(current != this.position && bitfield.roleIds[this.position] != 126) {
         bitfield.roleIds[current] = 125;
         bitfield.previousContext = current;
         bitfield.roleIds[this.position] = 126;
         bitfield.context = this.position;
      }

   }

   @Override
   @ObfuscatedName("at")
   @ObfuscatedSignature(
      descriptor = "(Luj;I)V"
   )
   public final void read(ByteStream buffer) {
      this.position = buffer.smartInt();
   }
}
