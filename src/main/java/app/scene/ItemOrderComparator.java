/*
 * Orders FileEntry objects by flags.order, ascending, as a java.util.Comparator. The class also
 * carries two static routines. The first decodes a map-region load message from a BitBuffer into
 * shared tables of region ids, key sets and name hashes, then passes the centre chunk to
 * TypedValueReader.loadRegion. The second forwards a chat line to ChatLog. The map routine
 * allocates those shared arrays anew on each call, so earlier contents are dropped.
 */
package app.scene;

import java.util.Comparator;

@Obfuscation.MemberAlias("ob")
public final class ItemOrderComparator implements Comparator {

   /**
    * Falls back to Object's identity comparison.
    */
   @Override
   public boolean equals(Object other) {
      return super.equals(other);
   }

   /**
    * Reads the message in one of two layouts chosen by members, which is also stored in
    * ClientState2.members. Both layouts fill PropertyStore.keyTable with four ints per region and
    * rebuild five per-region arrays at regionCount length. When members is false, the regions come
    * from a fixed square around the centre chunk; otherwise they come from the chunks listed in a
    * bit-packed grid.
    */
   @Obfuscation.MemberAlias("jd")
   @Obfuscation.Descriptor(descriptor = "(ZLuo;ZI)V")
   public static final void loadMapData(boolean members, BitBuffer buffer, boolean withPrefix) {
      ClientState2.members = members;
      int chunkY;
      int chunkX;
      if(!members) {
         if(withPrefix) {
            // Advance past two bytes; their values are read but unused
            ++buffer.position;
            ++buffer.position;
            byte second = buffer.data[buffer.position - 1];
            byte first = buffer.data[buffer.position - 2];
            // With the prefix both coordinates are two bytes; without it chunkX is a three-byte
            // value.
            chunkY = buffer.readUnsignedShort();
            chunkX = buffer.readUnsignedShort();
         } else {
            chunkY = buffer.readUnsignedShort();
            chunkX = buffer.readMedium();
         }

         int regionCount = buffer.readUnsignedShort();
         PropertyStore.keyTable = new int[regionCount][4];

         int[] keys;
         int index;
         for(index = 0; index < regionCount; ++index) {
            keys = PropertyStore.keyTable[index];

            for(int part = 0; part < 4; ++part) {
               keys[part] = buffer.readInt();
            }
         }

         // Slots past the last region filled below are left at 0 or null.
         ModelData2.scratchInts = new int[regionCount];
         NamePrefixFilter.prefixIds = new int[regionCount];
         LandscapeFilter.landIds = new int[regionCount];
         MapRegion2.tileData = new byte[regionCount][];
         FileEntry.blobs = new byte[regionCount][];
         index = 0;

         // Every region within six chunks of the centre
         for(int regionX = (chunkX - 6) / 8; regionX <= (chunkX + 6) / 8; ++regionX) {
            // The index check stops filling once regionCount slots are used; the outer loop keeps
            // running but adds nothing.
            for(int regionY = (chunkY - 6) / 8; regionY <= (chunkY + 6) / 8 && index < regionCount; ++regionY) {
               // The id packs regionX into the high byte: regionX 50 and regionY 49 give 12800 +
               // 49 = 12849, hashed from the names m50_49 and l50_49.
               ModelData2.scratchInts[index] = (regionX << 8) + regionY;
               NamePrefixFilter.prefixIds[index] = Archive.hashName("m" + regionX + "_" + regionY);
               LandscapeFilter.landIds[index] = Archive.hashName("l" + regionX + "_" + regionY);

               ++index;
            }
         }

         TypedValueReader.loadRegion(chunkX, chunkY, true);
      } else {
         chunkY = buffer.readMedium();
         boolean regionFlag = buffer.readByte() == 1;
         chunkX = buffer.readUnsignedShort();
         int regionCount = buffer.readUnsignedShort();
         // Switches to bit reads for the grid. The alignToByte call after it must come before the
         // byte-based readInt calls.
         buffer.syncBitPosition();

         // Bit-packed 4x13x13 chunk grid; -1 marks an empty chunk
         int plane;
         int column;
         int row;
         for(plane = 0; plane < 4; ++plane) {
            for(column = 0; column < 13; ++column) {
               for(row = 0; row < 13; ++row) {
                  if(buffer.readBits(1) == 1) {
                     // The 26 stored bits cover tileX at bits 14 to 23 and tileY at bits 3 to 13,
                     // as decoded below.
                     ClientState2.chunkTiles[plane][column][row] = buffer.readBits(26);
                  } else {
                     ClientState2.chunkTiles[plane][column][row] = -1;
                  }
               }
            }
         }

         buffer.alignToByte();
         PropertyStore.keyTable = new int[regionCount][4];

         for(int index = 0; index < regionCount; ++index) {
            for(int part = 0; part < 4; ++part) {
               PropertyStore.keyTable[index][part] = buffer.readInt();
            }
         }

         ModelData2.scratchInts = new int[regionCount];
         NamePrefixFilter.prefixIds = new int[regionCount];
         LandscapeFilter.landIds = new int[regionCount];
         MapRegion2.tileData = new byte[regionCount][];
         FileEntry.blobs = new byte[regionCount][];
         int count = 0;

         // Collect the distinct regions referenced by the chunk grid
         for(plane = 0; plane < 4; ++plane) {
            for(column = 0; column < 13; ++column) {
               for(row = 0; row < 13; ++row) {
                  int chunk = ClientState2.chunkTiles[plane][column][row];
                  if(chunk != -1) {
                     // Example: a chunk holding tileX 400 and tileY 392 gives regionId (50 << 8) +
                     // 49 = 12849. Since tileX is at most 1023 and tileY at most 2047, both
                     // divided by 8 fit in one byte each.
                     int tileX = chunk >> 14 & 1023;
                     int tileY = chunk >> 3 & 2047;
                     int regionId = (tileX / 8 << 8) + tileY / 8;

                     // Linear scan over the ids already stored; a repeat is marked -1 so each
                     // region is added once.
                     for(int seen = 0; seen < count; ++seen) {
                        if(ModelData2.scratchInts[seen] == regionId) {
                           regionId = -1;
                           break;
                        }
                     }

                     if(regionId != -1 && count < regionCount) {
                        ModelData2.scratchInts[count] = regionId;
                        // Unpacks the two bytes packed into regionId above.
                        int regionX = regionId >> 8 & 255;
                        int regionY = regionId & 255;
                        NamePrefixFilter.prefixIds[count] = Archive.hashName("m" + regionX + "_" + regionY);
                        LandscapeFilter.landIds[count] = Archive.hashName("l" + regionX + "_" + regionY);

                        ++count;
                     }
                  }
               }
            }
         }

         // A flag byte of 1 passes false here, the reverse of the flag.
         TypedValueReader.loadRegion(chunkX, chunkY, !regionFlag);
      }

   }

   /**
    * The fourth argument to ChatLog.addMessage is passed as null.
    */
   @Obfuscation.MemberAlias("at")
   @Obfuscation.Descriptor(descriptor = "(ILjava/lang/String;Ljava/lang/String;I)V")
   public static void logMessage(int type, String sender, String text) {
      ChatLog.addMessage(type, sender, text, (String)null);
   }

   /**
    * Returns -1, 0 or 1 from flags.order alone. Arguments that are not FileEntry make the casts
    * throw ClassCastException.
    */
   @Override
   public final int compare(Object left, Object right) {
      FileEntry first = (FileEntry)left;
      FileEntry second = (FileEntry)right;
      if(first.flags.order < second.flags.order) {
         return -1;
      } else {
         return first.flags.order == second.flags.order?0:1;
      }
   }
}
