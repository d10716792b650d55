/*
 * A plain table node; its Factory builds an ImageNode from the builder's header and the data it is
 * given, with no serialization logic of its own.
 */
package compose;

import data.ReadableData;
import data.WritableData;

import table.BaseTable;
import table.Table;
import table.TableBuilder;
import table.TableHeader;

public final class ImageNode extends Table {

   public ImageNode(TableHeader header, ReadableData data) {
      super(header, data);
   }

   public static final class Factory extends TableBuilder {

      @Override
      public final BaseTable buildTable(ReadableData data) {
         return new ImageNode(this.header, data);
      }

      public Factory(TableHeader header, WritableData data) {
         super(header, data);
      }
   }
}
