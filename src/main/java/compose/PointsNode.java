/*
 * A table node built from a list of Integer points, which its Factory writes either as 4-byte ints
 * in mode 2, the default, or as halved 2-byte shorts in any other mode. The factory sizes the
 * data, writes it and then records lastIndex, and buildTable passes mode and lastIndex into the
 * PointsNode it creates, so lastIndex stays -1 unless serialize has run first.
 */
package compose;

import data.ReadableData;
import data.WritableData;

import java.util.ArrayList;
import java.util.Iterator;

import table.BaseTable;
import table.Table;
import table.TableHeader;

public final class PointsNode extends Table {

   public int mode;
   public int lastIndex;

   public PointsNode(TableHeader header, ReadableData data, int mode, int lastIndex) {
      super(header, data);
      this.mode = mode;
      this.lastIndex = lastIndex;
   }

   public static final class Factory extends Table.Builder {

      public ArrayList points;
      public int mode = 2;
      public int lastIndex = -1;

      @Override
      public final BaseTable buildTable(ReadableData data) {
         return new PointsNode(this.header, data, this.mode, this.lastIndex);
      }

      public Factory(TableHeader header, WritableData data) {
         super(header, data);
      }

      @Override
      public final int dataSizeToSerialize() {
         // Matches what serialize writes, e.g. 3 points take 12 bytes in mode 2 and 6 bytes
         // otherwise; a null list gives 0.
         ArrayList points = this.points;
         if(points == null) {
            return 0;
         } else {
            int mode = this.mode;
            int size = points.size();
            int dataSize;
            if(mode == 2) {
               dataSize = size * 4;
            } else {
               dataSize = size * 2;
            }

            return dataSize;
         }
      }

      @Override
      public final boolean readyToSerialize() {
         Object points = this.points;
         boolean ready;
         if(points != null) {
            ready = true;
         } else {
            ready = false;
         }

         return ready;
      }

      @Override
      public final int serialize(WritableData data) {
         // Requires a non-null list, which readyToSerialize reports, and every element must be an
         // Integer.
         ArrayList points = this.points;
         int offset = 0;

         // mode 2 writes each value in 4 bytes, otherwise the halved value in 2 bytes
         Iterator iterator;
         for(iterator = points.iterator(); iterator.hasNext(); ) {
            int value = ((Integer)iterator.next()).intValue();
            if(this.mode == 2) {
               data.writeInt(offset, value);
               offset += 4;
            } else {
               // Integer division truncates toward zero, so 7 is written as 3 and -7 as -3.
               data.writeShort(offset, value / 2);
               offset += 2;
            }
         }

         // Records the index of the final point, or -1 for an empty list.
         this.lastIndex = this.points.size() - 1;
         return offset;
      }
   }
}
