/*
 * A container table whose Factory reports zero bytes to serialize and never reports itself ready.
 * Its buildTable creates an EmptyNode from the builder's header and the given data, adding no
 * serialization logic of its own.
 */
package compose;

import data.ReadableData;
import data.WritableData;

import table.BaseTable;
import table.ContainerTable;
import table.TableHeader;

public final class EmptyNode extends ContainerTable {

   public EmptyNode(TableHeader header, ReadableData data) {
      super(header, data);
   }

   public static final class Factory extends ContainerTable.Builder {

      @Override
      public final int dataSizeToSerialize() {
         return 0;
      }

      @Override
      public final boolean readyToSerialize() {
         return false;
      }

      @Override
      public final int serialize(WritableData data) {
         throw null;
      }

      @Override
      public final BaseTable buildTable(ReadableData data) {
         return new EmptyNode(this.header, data);
      }

      public Factory(TableHeader header, WritableData data) {
         super(header, data);
      }
   }
}
