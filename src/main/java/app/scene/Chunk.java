/*
 * Stores variable-length byte blocks under integer keys across two files. dataFile holds a 6-byte
 * entry per key at key*6, giving a 3-byte length and a 3-byte first sector. indexFile holds each
 * block as a chain of 520-byte sectors, each starting with a header that names its key, part
 * number, next sector and kind. readBlock follows an entry and its chain, checks every header and
 * returns null on any mismatch. writeBlock first tries to overwrite the key's existing chain in
 * place through writeBlockInternal, and if that fails it appends a fresh chain at the end of
 * indexFile; all of them lock on indexFile and share the static scratch buffer.
 */
package app.scene;

import java.io.EOFException;
import java.io.IOException;
import obfuscation.Descriptor;
import obfuscation.HashAnnotation;
import obfuscation.MemberAlias;

@MemberAlias("rg")
public final class Chunk {

   /**
    * Shared by every instance for entries, sector headers and payloads read back; 520 bytes is one
    * full sector, the largest single read (10-byte header plus 510 bytes, or 8 plus 512).
    */
   @MemberAlias("at")
   public static byte[] scratch = new byte[520];
   @Descriptor(
           descriptor = "Ltr;"
   )
   @MemberAlias("ah")
   public CacheBuffer indexFile;
   @Descriptor(
           descriptor = "Ltr;"
   )
   @MemberAlias("ar")
   public CacheBuffer dataFile;
   /**
    * Written as the last header byte of every sector and compared on read, so sectors carrying a
    * different kind are rejected; only the low 8 bits are written while reads compare the full
    * int, so a kind above 255 never matches.
    */
   @HashAnnotation(
           intValue = 1786214069
   )
   @MemberAlias("ao")
   public int kind;
   /**
    * Upper bound on a block's length: readBlock returns null for a larger recorded size and
    * writeBlock throws for a larger length; the entry keeps only 3 length bytes, so lengths above
    * 16777215 cannot be recorded.
    */
   @HashAnnotation(
           intValue = -344423011
   )
   @MemberAlias("ab")
   public int maxBlockSize;

   @Descriptor(
           descriptor = "(ILtr;Ltr;I)V"
   )
   public Chunk(int kind, CacheBuffer indexFile, CacheBuffer dataFile, int maxBlockSize) {
      this.kind = kind;
      this.indexFile = indexFile;
      this.dataFile = dataFile;
      this.maxBlockSize = maxBlockSize;
   }

   /**
    * Returns the block stored for key, or null when the key has no entry, the recorded size or
    * first sector is out of range, the chain ends early, any sector header disagrees, or an
    * IOException occurs.
    */
   @MemberAlias("at")
   @Descriptor(
           descriptor = "(IB)[B"
   )
   public final byte[] readBlock(int key) {
      synchronized(this.indexFile) {
         try {
            // The entry for key fills bytes key*6 to key*6+5, so a shorter dataFile means the key
            // has no entry; for example key 10 needs a length of at least 66.
            if (this.dataFile.length < (long)(key * 6 + 6)) {
               return null;
            } else {
               this.dataFile.seek(key * 6);
               this.dataFile.read(scratch, 6);
               // Entry bytes 0-2 hold the big-endian block length and bytes 3-5 the first sector.
               int size = (scratch[0] & 255) << 16 | (int) (scratch[1] & 255) << 8 | scratch[2] & 255;
               int sector = (int) (scratch[5] & 255) | (int) (scratch[3] & 255) << 16 | (int) (scratch[4] & 255) << 8;
               if (size >= 0 && size <= this.maxBlockSize) {
                  // Sector 0 is never a data sector because a next-sector of 0 marks the end of a
                  // chain, and the first sector may be at most indexFile.length / 520.
                  if (sector > 0 && (long) sector <= this.indexFile.length / 520L) {
                     byte[] result = new byte[size];
                     int offset = 0;
                     int part;
                     // Keys above 65535 need 4 key bytes in each sector header, so their sectors
                     // use a 10-byte header and carry 510 payload bytes; smaller keys use an
                     // 8-byte header and 512 bytes, and both add up to 520.
                     if (key > 65535) {
                        for(part = 0; offset < size; ++part) {
                           // Reaching next-sector 0 while bytes are still owed means the chain is
                           // shorter than the recorded size.
                           if (sector == 0) {
                              return null;
                           }

                           // sector * 520L is computed as a long because a 3-byte sector number
                           // times 520 can exceed the int range.
                           this.indexFile.seek(sector * 520L);
                           int chunkLength = size - offset;
                           if (chunkLength > 510) {
                              chunkLength = 510;
                           }

                           // Only the header and the bytes still needed are read, so a final
                           // sector shorter than 520 bytes at the end of the file still reads.
                           this.indexFile.read(scratch, chunkLength + 10);
                           // Header layout, big-endian: bytes 0-3 key, 4-5 part, 6-8 next sector,
                           // 9 kind.
                           int blockKey = (scratch[0] & 255) << 24 | (scratch[1] & 255) << 16 | (scratch[2] & 255) << 8 | scratch[3] & 255;
                           int blockPart = (scratch[4] & 255) << 8 | scratch[5] & 255;
                           int nextSector = (scratch[8] & 255) | (scratch[6] & 255) << 16 | (scratch[7] & 255) << 8;
                           int blockKind = scratch[9] & 255;
                           // Each sector must name this key, be the next part in order (0, 1, 2,
                           // ...) and carry this store's kind, and its next sector must lie within
                           // the file; otherwise the whole read yields null.
                           if (blockKey != key) {
                              return null;
                           }

                           if (part != blockPart || blockKind != this.kind) {
                              return null;
                           }

                           if (nextSector < 0) {
                              return null;
                           }

                           if ((long)nextSector > this.indexFile.length / 520L) {
                              return null;
                           }

                           for(int index = 0; index < chunkLength; ++index) {
                              result[offset] = scratch[index + 10];
                              ++offset;
                           }

                           sector = nextSector;
                        }
                     } else {
                        // Same walk for keys up to 65535, with header bytes 0-1 key, 2-3 part, 4-6
                        // next sector, 7 kind; for example a size of 1200 reads 512, 512 and 176
                        // bytes from three sectors, parts 0 to 2.
                        for(part = 0; offset < size; ++part) {
                           if (sector == 0) {
                              return null;
                           }

                           this.indexFile.seek(sector * 520L);
                           int chunkLength = size - offset;
                           if (chunkLength > 512) {
                              chunkLength = 512;
                           }

                           this.indexFile.read(scratch, chunkLength + 8);
                           int blockKey = (scratch[0] & 255) << 8 | scratch[1] & 255;
                           int blockPart = (scratch[2] & 255) << 8 | scratch[3] & 255;
                           int nextSector = (scratch[5] & 255) << 8 | (scratch[4] & 255) << 16 | (scratch[6] & 255);
                           int blockKind = scratch[7] & 255;
                           if (blockKey != key) {
                              return null;
                           }

                           if (part != blockPart || blockKind != this.kind) {
                              return null;
                           }

                           if (nextSector < 0) {
                              return null;
                           }

                           if ((long)nextSector > this.indexFile.length / 520L) {
                              return null;
                           }

                           for(int index = 0; index < chunkLength; ++index) {
                              result[offset] = scratch[index + 8];
                              ++offset;
                           }

                           sector = nextSector;
                        }
                     }

                     return result;
                  } else {
                     return null;
                  }
               } else {
                  return null;
               }
            }
         } catch (IOException e) {
            // Any read failure, including a read running past the end of indexFile, yields null
            // instead of an exception.
            return null;
         }
      }
   }

   /**
    * Writes length bytes of data as key's block. With update true it reuses the sectors of the
    * key's existing chain, checking each header, and returns false if the entry or any header does
    * not match, so writeBlock can retry. With update false, or once the old chain runs out, it
    * appends new sectors at the end of indexFile; an IOException gives false, otherwise true.
    */
   @MemberAlias("ar")
   @Descriptor(
           descriptor = "(I[BIZB)Z"
   )
   public final boolean writeBlockInternal(int key, byte[] data, int length, boolean update) {
      synchronized(this.indexFile) {
         try {
            int sector;
            if (update) {
               // Overwriting in place needs an existing entry to take the first sector from.
               if (this.dataFile.length < (long)(key * 6 + 6)) {
                  return false;
               }

               this.dataFile.seek(key * 6);
               this.dataFile.read(scratch, 6);
               // Only the old first sector is kept; the new length replaces the old one when the
               // entry is rewritten below.
               sector = ((scratch[5] & 0xFF) << 0) + ((scratch[3] & 0xFF) << 16) + ((scratch[4] & 0xFF) << 8);
               if (sector <= 0 || (long)sector > this.indexFile.length / 520L) {
                  return false;
               }
            } else {
               // Appending starts at the first sector boundary at or after the end of indexFile,
               // since (length + 519) / 520 rounds up and so never overwrites a partial last
               // sector; for example a length of 1300 gives sector 3, at byte 1560. A result of 0
               // is raised to 1 because 0 means end of chain.
               sector = (int) ((this.indexFile.length + 519L) / 520L);
               if (sector == 0) {
                  sector = 1;
               }
            }

            // The entry is rewritten before any sector, in the same 3+3 byte layout that readBlock
            // decodes.
            scratch[0] = (byte)(length >> 16);
            scratch[1] = (byte)(length >> 8);
            scratch[2] = (byte)(length);
            scratch[3] = (byte)(sector >> 16);
            scratch[4] = (byte)(sector >> 8);
            scratch[5] = (byte)(sector);
            this.dataFile.seek(key * 6);
            this.dataFile.write(scratch, 0, 6);
            int offset = 0;
            int part = 0;
            int nextSector;
            int blockKey;
            int blockPart;
            int blockKind;
            int chunkLength;
            // Keys above 65535 use the 10-byte header and 510-byte parts, matching readBlock.
            if (key > 65535) {
               while(offset < length) {
                  // In update mode the old header tells where the old chain continues; an
                  // EOFException means that sector lies past the end of the file, and the loop
                  // stops.
                  if (update) {
                     this.indexFile.seek(sector * 520L);

                     try {
                        this.indexFile.read(scratch, 10);
                     } catch (EOFException e) {
                        break;
                     }

                     blockKey = ((scratch[1] & 0xFF) << 16) + ((scratch[0] & 0xFF) << 24) + (scratch[3] & 0xFF) + ((scratch[2] & 0xFF) << 8);
                     blockPart = ((scratch[5] & 0xFF) << 0) + ((scratch[4] & 0xFF) << 8);
                     nextSector = (scratch[8] & 0xFF) + ((scratch[6] & 0xFF) << 16) + ((scratch[7] & 0xFF) << 8);
                     blockKind = scratch[9] & 0xFF;
                     // A header naming another key, part or kind means the old chain cannot be
                     // reused, and returning false lets writeBlock retry by appending.
                     if (blockKey != key || blockPart != part || blockKind != this.kind) {
                        return false;
                     }

                     if (nextSector < 0 || (long)nextSector > this.indexFile.length / 520L) {
                        return false;
                     }
                  } else {
                     nextSector = 0;
                  }

                  // Once the old chain ends, or when appending, update is cleared so every later
                  // sector is appended too. If the end-of-file sector equals the one about to be
                  // written, the next one is used instead; for example a length of 1040 while
                  // writing sector 2 gives next sector 3.
                  if (nextSector == 0) {
                     update = false;
                     nextSector = (int) ((this.indexFile.length + 519L) / 520L);
                     if (nextSector == 0) {
                        ++nextSector;
                     }

                     if (nextSector == sector) {
                        ++nextSector;
                     }
                  }

                  // The last part gets next sector 0, which readBlock treats as the end of the
                  // chain, so any later sectors of the old chain are no longer linked from this
                  // key.
                  if (length - offset <= 510) {
                     nextSector = 0;
                  }

                  scratch[0] = (byte)(key >> 24);
                  scratch[1] = (byte)(key >> 16);
                  scratch[2] = (byte)(key >> 8);
                  scratch[3] = (byte)(key);
                  scratch[4] = (byte)(part >> 8);
                  scratch[5] = (byte)(part);
                  scratch[6] = (byte)(nextSector >> 16);
                  scratch[7] = (byte)(nextSector >> 8);
                  scratch[8] = (byte)(nextSector);
                  scratch[9] = (byte)(this.kind);
                  // Header and payload go to sector * 520; the payload is written straight from
                  // data, right after the header.
                  this.indexFile.seek(sector * 520L);
                  this.indexFile.write(scratch, 0, 10);
                  chunkLength = length - offset;
                  if (chunkLength > 510) {
                     chunkLength = 510;
                  }

                  this.indexFile.write(data, offset, chunkLength);
                  offset += chunkLength;
                  sector = nextSector;
                  ++part;
               }
            } else {
               // Same loop for keys up to 65535, with an 8-byte header and 512-byte parts.
               while(offset < length) {
                  if (update) {
                     this.indexFile.seek(sector * 520L);

                     try {
                        this.indexFile.read(scratch, 8);
                     } catch (EOFException e) {
                        break;
                     }

                     blockKey = (scratch[1] & 0xFF) + ((scratch[0] & 0xFF) << 8);
                     blockPart = (scratch[3] & 0xFF) + ((scratch[2] & 0xFF) << 8);
                     nextSector = (scratch[6] & 0xFF) + ((scratch[5] & 0xFF) << 8) + ((scratch[4] & 0xFF) << 16);
                     blockKind = scratch[7] & 0xFF;
                     if (blockKey != key || blockPart != part || blockKind != this.kind) {
                        return false;
                     }

                     if (nextSector < 0 || (long)nextSector > this.indexFile.length / 520L) {
                        return false;
                     }
                  } else {
                     nextSector = 0;
                  }

                  if (nextSector == 0) {
                     update = false;
                     nextSector = (int) ((this.indexFile.length + 519L) / 520L);
                     if (nextSector == 0) {
                        ++nextSector;
                     }

                     if (nextSector == sector) {
                        ++nextSector;
                     }
                  }

                  if (length - offset <= 512) {
                     nextSector = 0;
                  }

                  scratch[0] = (byte)(key >> 8);
                  scratch[1] = (byte)(key);
                  scratch[2] = (byte)(part >> 8);
                  scratch[3] = (byte)(part);
                  scratch[4] = (byte)(nextSector >> 16);
                  scratch[5] = (byte)(nextSector >> 8);
                  scratch[6] = (byte)(nextSector);
                  scratch[7] = (byte)(this.kind);
                  this.indexFile.seek(sector * 520L);
                  this.indexFile.write(scratch, 0, 8);
                  chunkLength = length - offset;
                  if (chunkLength > 512) {
                     chunkLength = 512;
                  }

                  this.indexFile.write(data, offset, chunkLength);
                  offset += chunkLength;
                  sector = nextSector;
                  ++part;
               }
            }

            return true;
         } catch (IOException e) {
            return false;
         }
      }
   }

   /**
    * Throws IllegalArgumentException naming kind, key and length unless length is in
    * 0..maxBlockSize. It then tries an in-place overwrite and, if that reports false, appends a
    * new chain. Holding the indexFile lock around both attempts keeps other writes out between
    * them; the inner locks re-enter the same monitor.
    */
   @MemberAlias("ah")
   @Descriptor(
           descriptor = "(I[BII)Z"
   )
   public final boolean writeBlock(int key, byte[] data, int length) {
      synchronized(this.indexFile) {
         boolean result;
         if (length >= 0 && length <= this.maxBlockSize) {
            boolean written = this.writeBlockInternal(key, data, length, true);
            if (!written) {
               written = this.writeBlockInternal(key, data, length, false);
            }

            result = written;
         } else {
            throw new IllegalArgumentException(this.kind + "," + key + "," + length);
         }

         return result;
      }
   }

   public final String toString() {
      return "" + this.kind;
   }
}
