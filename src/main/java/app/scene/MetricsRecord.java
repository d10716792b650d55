/*
 * Parses a set of layout metrics from file 3 of an Archive as a stream of opcodes. readFrom keeps
 * reading single-byte opcodes until it meets 0. Opcode 2 fills all eleven fields through
 * readUnsignedShort. Any field not filled that way keeps its -1 default.
 */
package app.scene;

import app.annotations.Descriptor;
import app.annotations.HashAnnotation;
import app.annotations.MemberAlias;

/**
 * <p>Opcodes: 0 ends the record, 1 skips a value, 2 reads the metric data.</p>
 */
@MemberAlias("rl")
public final class MetricsRecord {

   /**
    * Every field starts at -1, and that value remains when no opcode 2 appears in the data.
    */
   @HashAnnotation(intValue = 234342989)
   @MemberAlias("at")
   public int leftMargin = -1;

   @HashAnnotation(intValue = 562110457)
   @MemberAlias("ah")
   public int topMargin = -1;

   @HashAnnotation(intValue = 780654691)
   @MemberAlias("ar")
   public int rightMargin = -1;

   @HashAnnotation(intValue = 13694239)
   @MemberAlias("ao")
   public int bottomMargin = -1;

   @HashAnnotation(intValue = -1311751279)
   @MemberAlias("ab")
   public int width = -1;

   @HashAnnotation(intValue = -1701390641)
   @MemberAlias("au")
   public int height = -1;

   @HashAnnotation(intValue = 743179747)
   @MemberAlias("aa")
   public int baseline = -1;

   @HashAnnotation(intValue = -33272705)
   @MemberAlias("ac")
   public int ascent = -1;

   @HashAnnotation(intValue = 1954789009)
   @MemberAlias("al")
   public int descent = -1;

   @HashAnnotation(intValue = -1432931155)
   @MemberAlias("az")
   public int leading = -1;

   @HashAnnotation(intValue = -3788465)
   @MemberAlias("ap")
   public int spacing = -1;

   @MemberAlias("at")
   @Descriptor(descriptor = "(Lol;B)V")
   public final void readFrom(Archive archive) {
      ByteReader byteReader = new ByteReader(archive.getFile(3));

      while (true) {
         // Opcodes other than 0, 1 and 2 consume only their own byte, and the loop goes on with
         // the next byte as a new opcode.
         int opcode = byteReader.readUnsignedByte();

         if (opcode == 0) {
            return;
         }

         if (opcode == 1) {
            byteReader.readUnsignedShort();
         } else if (opcode == 2) {
            // The eleven values are read in declaration order, so the data must follow it: left,
            // top, right, bottom, width, height, baseline, ascent, descent, leading, spacing.
            this.leftMargin = byteReader.readUnsignedShort();
            this.topMargin = byteReader.readUnsignedShort();
            this.rightMargin = byteReader.readUnsignedShort();
            this.bottomMargin = byteReader.readUnsignedShort();
            this.width = byteReader.readUnsignedShort();
            this.height = byteReader.readUnsignedShort();
            this.baseline = byteReader.readUnsignedShort();
            this.ascent = byteReader.readUnsignedShort();
            this.descent = byteReader.readUnsignedShort();
            this.leading = byteReader.readUnsignedShort();
            this.spacing = byteReader.readUnsignedShort();
         }
      }
   }
}
