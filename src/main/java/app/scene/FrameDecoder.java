/*
 * Decodes one frame's byte array into parallel arrays of group index and x, y, z values, using the
 * owner's per-group types. A header reader walks one flag byte per group, while a second reader,
 * starting right after those flag bytes, pulls the values those flags ask for. Entries are first
 * gathered in static scratch arrays shared by every instance, then copied into arrays sized to the
 * entry count.
 */
package app.scene;

import mapping.Descriptor;
import mapping.MemberAlias;

@MemberAlias("kr")
public final class FrameDecoder {
   @MemberAlias("aa")
   public int[] indices;
   @MemberAlias("ac")
   public int[] xs;
   @MemberAlias("al")
   public int[] ys;
   @MemberAlias("az")
   public int[] zs;
   @MemberAlias("au")
   public int count;
   @MemberAlias("ap")
   public boolean hasLoop;
   /**
    * Scratch space for one decode at a time, with room for 500 entries; a frame that emits more
    * entries does not fit.
    */
   @MemberAlias("at")
   public static int[] indexBuffer;
   @MemberAlias("ah")
   public static int[] xOffsets;
   @MemberAlias("ar")
   public static int[] yOffsets;
   @MemberAlias("ao")
   public static int[] zOffsets;
   @MemberAlias("ab")
   @Descriptor(
      descriptor = "Lkd;"
   )
   public FrameSource owner;

   static {
      indexBuffer = new int[500];
      xOffsets = new int[500];
      yOffsets = new int[500];
      zOffsets = new int[500];
   }

   @Descriptor(
      descriptor = "([BLkd;)V"
   )
   public FrameDecoder(byte[] data, FrameSource source) {
      // Stays -1 if the constructor throws before the final copy.
      this.count = -1;
      this.hasLoop = false;
      this.owner = source;
      ByteReader header = new ByteReader(data);
      ByteReader values = new ByteReader(data);
      // Bytes 0 and 1 are skipped and byte 2 is the group count. With 4 groups, the flags occupy
      // bytes 3 to 6 and the values start at byte 7.
      header.position = 2;
      int groupCount = header.readUnsignedByte();
      values.position = groupCount + header.position;
      int written = 0;
      int lastIndex = -1;

      for(int group = 0; group < groupCount; ++group) {
         int flags = header.readUnsignedByte();
         // A zero flag byte means the group is absent from this frame and emits nothing.
         if (flags > 0) {
            // Only groups whose type is not 0 trigger this. The scan stops above lastIndex, so an
            // inserted type-0 group carries zero values and is never emitted twice.
            if (this.owner.types[group] != 0) {
               // insert the nearest preceding type-0 group not yet emitted
               for(int previous = group - 1; previous > lastIndex; --previous) {
                  if (this.owner.types[previous] == 0) {
                     indexBuffer[written] = previous;
                     xOffsets[written] = 0;
                     yOffsets[written] = 0;
                     zOffsets[written] = 0;
                     ++written;
                     break;
                  }
               }
            }

            indexBuffer[written] = group;
            int defaultValue = 0;
            // Axes that are not read default to 128 for type-3 groups and 0 otherwise. For
            // example, type 3 with flags 1 reads x and sets y and z to 128.
            if (this.owner.types[group] == 3) {
               defaultValue = 128;
            }

            // Bits 1, 2 and 4 select which of x, y and z are read from the value stream.
            if ((flags & 1) != 0) {
               xOffsets[written] = values.readSmart();
            } else {
               xOffsets[written] = defaultValue;
            }

            if ((flags & 2) != 0) {
               yOffsets[written] = values.readSmart();
            } else {
               yOffsets[written] = defaultValue;
            }

            if ((flags & 4) != 0) {
               zOffsets[written] = values.readSmart();
            } else {
               zOffsets[written] = defaultValue;
            }

            ++written;
            if (this.owner.types[group] == 5) {
               this.hasLoop = true;
            }

            lastIndex = group;
         }
      }

      // The value reader must end exactly at the last byte; otherwise a RuntimeException is thrown
      // and the output arrays are never filled.
      if (data.length != values.position) {
         throw new RuntimeException();
      } else {
         this.count = written;
         this.indices = new int[written];
         this.xs = new int[written];
         this.ys = new int[written];
         this.zs = new int[written];

         for(int index = 0; index < written; ++index) {
            this.indices[index] = indexBuffer[index];
            this.xs[index] = xOffsets[index];
            this.ys[index] = yOffsets[index];
            this.zs[index] = zOffsets[index];
         }

      }
   }
}
