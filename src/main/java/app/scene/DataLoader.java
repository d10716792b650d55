/*
 * Loads a table of sort items from a URL over repeated calls. The first call starts a fetch, and
 * later calls return false until the fetched data is ready. The call that finds it ready parses
 * every record into SizeTables.layers, sorts them, clears the handle and returns true. Any
 * exception also clears the handle, so the next call starts the fetch again.
 */
package app.scene;

import java.net.URL;

@Obfuscation.MemberAlias("jr")
public final class DataLoader {

   @Obfuscation.MemberAlias("at")
   @Obfuscation.Descriptor(descriptor = "(I)Z")
   public static boolean loadData() {
      try {
         HitMarkerSprites sharedFont = SharedFontHolder.sharedFont;
         if (sharedFont == null) {
            URL url = new URL(game.TileFlag.tag);
            SharedFontHolder.sharedFont = Fonts.worker.load(url);
         } else if (sharedFont.isReady()) {
            byte[] dataSet = SharedFontHolder.sharedFont.data;
            ByteReader buffer = new ByteReader(dataSet);
            // The leading short is read only to move past it; the record count follows as an int.
            buffer.readShort();
            SortItem.count = buffer.readInt();
            SizeTables.layers = new SortItem[SortItem.count];

            for(int index = 0; index < SortItem.count; ++index) {
               SortItem item = SizeTables.layers[index] = new SortItem();
               item.id = buffer.readUnsignedShort();
               item.flags = buffer.readInt();
               item.name = buffer.readString();
               item.label = buffer.readString();
               item.type = buffer.readUnsignedByte();
               item.value = buffer.readShort();
               // Order keeps each record's position in the data, because the sort below rearranges
               // the array.
               item.order = index;
            }

            ItemSorter.sortItems(SizeTables.layers, 0, SizeTables.layers.length - 1, SortItem.sortKey, SortItem.sortDirection);
            // With the handle cleared, a later call would begin a fresh fetch.
            SharedFontHolder.sharedFont = null;
            return true;
         }
      } catch (Exception e) {
         e.printStackTrace();
         SharedFontHolder.sharedFont = null;
      }

      return false;
   }
}
