/*
 * Decompresses bzip2 data from the byte array in a Bzip2State into that state's output buffer, one
 * block after another, until the end-of-stream marker or until the output space runs out. decode
 * parses each block header (origin pointer, used-byte map, Huffman selectors and code lengths) and
 * builds canonical decoding tables. It then Huffman-decodes the move-to-front and run-coded
 * symbols into the static blockTable. Finally it inverts the Burrows-Wheeler transform through
 * links packed into blockTable and undoes the initial byte-run encoding while copying bytes out.
 * Every input bit comes through readBits, which keeps its place in the state's bit buffer, so bits
 * must be read strictly in stream order.
 */
package app.scene;

import annotations.ObfuscatedName;
import annotations.ObfuscatedSignature;
import java.util.Objects;

@ObfuscatedName("uh")
public final class Bzip2Decoder {

   /**
    * Shared state created when the class loads; decode itself works only on the state it is
    * passed.
    */
   @ObfuscatedName("ac")
   @ObfuscatedSignature(
      descriptor = "Luq;"
   )
   public static Bzip2State state = new Bzip2State();

   /**
    * Returns after the end-of-stream marker, or after a block whose output did not fit, in which
    * case outCh and outLen in the state hold the byte still waiting to be written. The caller must
    * set input, inPos, outCopy, outPos and outRemain beforehand. blockTable is static and shared
    * by every state, so two decodes must not run at once.
    */
   @ObfuscatedName("ar")
   @ObfuscatedSignature(
      descriptor = "(Luq;)V"
   )
   public static void decode(Bzip2State stream) {
      Objects.requireNonNull(stream);
      // blockTable is allocated once and kept for later calls; it has 100000 slots, so a block
      // that decodes to more bytes runs past its end.
      if(Bzip2State.blockTable == null) {
         Bzip2State.blockTable = new int[100000];
      }

      while(true) {
         // 0x17 starts the end-of-stream marker, anything else a block header
         if((byte)readBits(8, stream) == 23) {
            return;
         }

         // rest of the block magic and the block CRC
         readBits(8, stream);
         readBits(8, stream);
         readBits(8, stream);
         readBits(8, stream);
         readBits(8, stream);
         readBits(8, stream);
         readBits(8, stream);
         readBits(8, stream);
         readBits(8, stream);
         // randomised flag
         readBits(1, stream);
         // origPtr is read as three big-endian bytes; for example bytes 0x00, 0x01, 0x02 give 258.
         // The mask with 255 undoes the sign extension of each byte cast.
         stream.origPtr = 0;
         byte headerByte = (byte)readBits(8, stream);
         stream.origPtr = stream.origPtr << 8 | headerByte & 255;
         headerByte = (byte)readBits(8, stream);
         stream.origPtr = stream.origPtr << 8 | headerByte & 255;
         headerByte = (byte)readBits(8, stream);
         stream.origPtr = stream.origPtr << 8 | headerByte & 255;

         int index;
         byte bit;
         // First level of the used-byte map: bit i tells whether any of the byte values i*16 to
         // i*16+15 occur in the block.
         for(index = 0; index < 16; ++index) {
            bit = (byte)readBits(1, stream);
            if(bit == 1) {
               stream.inUse16[index] = true;
            } else {
               stream.inUse16[index] = false;
            }
         }

         // inUse must be cleared for every block, since the loop below only ever sets entries.
         for(index = 0; index < 256; ++index) {
            stream.inUse[index] = false;
         }

         int offset;
         // Only ranges flagged in inUse16 carry 16 further bits, one per byte value in that range.
         for(index = 0; index < 16; ++index) {
            if(stream.inUse16[index]) {
               for(offset = 0; offset < 16; ++offset) {
                  bit = (byte)readBits(1, stream);
                  if(bit == 1) {
                     stream.inUse[index * 16 + offset] = true;
                  }
               }
            }
         }

         stream.nInUse = 0;

         // seqToUnseq lists the used byte values in ascending order, and decoded symbols are
         // indexes into it; if only 65 and 66 occur, seqToUnseq starts 65, 66 and nInUse is 2.
         for(index = 0; index < 256; ++index) {
            if(stream.inUse[index]) {
               stream.seqToUnseq[stream.nInUse] = (byte)index;
               ++stream.nInUse;
            }
         }

         // Symbols 0 and 1 are the two run symbols, 2 up to nInUse stand for move-to-front
         // positions 1 to nInUse-1, and nInUse+1 ends the block; with nInUse 2 the alphabet has 4
         // symbols.
         int alphaSize = stream.nInUse + 2;
         // tableCount is how many Huffman tables follow; tablePositions below has only 6 slots, so
         // a larger count overflows it.
         int tableCount = readBits(3, stream);
         int selectorCount = readBits(15, stream);

         int selector;
         int unary;
         // Each selector is unary coded as a count of 1 bits ended by a 0 bit, so bits 1, 1, 0
         // store 2.
         for(selector = 0; selector < selectorCount; ++selector) {
            for(unary = 0; (byte)readBits(1, stream) != 0; ++unary) {
               ;
            }

            stream.selectorMtf[selector] = (byte)unary;
         }

         byte[] tablePositions = new byte[6];
         byte table = 0;

         // Starts the selector move-to-front list as 0, 1, ..., tableCount-1.
         while(table < tableCount) {
            tablePositions[table] = table++;
         }

         byte position;
         byte previous;
         // Each stored value is a position in that list: the table found there is selected and
         // moved to the front. With the list 0, 1, 2 and value 2, table 2 is selected and the list
         // becomes 2, 0, 1.
         for(selector = 0; selector < selectorCount; ++selector) {
            position = stream.selectorMtf[selector];

            byte selected;
            for(selected = tablePositions[position]; position > 0; position = previous) {
               previous = (byte)(position - 1);
               tablePositions[position] = tablePositions[previous];
            }

            tablePositions[0] = selected;
            stream.selectors[selector] = selected;
         }

         int group;
         int length;
         int symbol;
         // Each table's code lengths start from a 5-bit value, and every symbol carries on from
         // the length of the symbol before it, so a symbol whose first bit is 0 keeps the previous
         // length.
         for(group = 0; group < tableCount; ++group) {
            length = readBits(5, stream);

            for(symbol = 0; symbol < alphaSize; ++symbol) {
               // delta-coded lengths: 1 then 0 increments, 1 then 1 decrements
               while((byte)readBits(1, stream) != 0) {
                  if((byte)readBits(1, stream) == 0) {
                     ++length;
                  } else {
                     --length;
                  }
               }

               stream.lengths[group][symbol] = (byte)length;
            }
         }

         // Builds a canonical Huffman table per group: perm lists symbols by increasing code
         // length, and base and limit turn a code of a given length into a perm index with one
         // subtraction.
         for(group = 0; group < tableCount; ++group) {
            byte minLength = 32;
            byte maxLength = 0;

            for(symbol = 0; symbol < alphaSize; ++symbol) {
               if(stream.lengths[group][symbol] > maxLength) {
                  maxLength = stream.lengths[group][symbol];
               }

               if(stream.lengths[group][symbol] < minLength) {
                  minLength = stream.lengths[group][symbol];
               }
            }

            int[] limit = stream.limits[group];
            int[] base = stream.bases[group];
            int[] perm = stream.perms[group];
            byte[] lengths = stream.lengths[group];
            int permIndex = 0;

            for(length = minLength; length <= maxLength; ++length) {
               for(symbol = 0; symbol < alphaSize; ++symbol) {
                  if(length == lengths[symbol]) {
                     perm[permIndex] = symbol;
                     ++permIndex;
                  }
               }
            }

            // Only 23 entries are cleared and used, and base is indexed by length+1, so code
            // lengths must stay at 21 or below.
            byte tableSize = 23;

            for(index = 0; index < tableSize; ++index) {
               base[index] = 0;
            }

            // After counting and the prefix sum, base[n] holds the number of symbols whose code is
            // shorter than n.
            for(index = 0; index < alphaSize; ++index) {
               ++base[lengths[index] + 1];
            }

            for(index = 1; index < tableSize; ++index) {
               base[index] += base[index - 1];
            }

            for(index = 0; index < tableSize; ++index) {
               limit[index] = 0;
            }

            int code = 0;

            // limit[n] becomes the largest code of length n. For lengths 1, 2, 2: length 1 gives
            // limit[1] = 0, then code doubles to 2, and length 2 adds two codes, giving limit[2] =
            // 3.
            for(index = minLength; index <= maxLength; ++index) {
               code += base[index + 1] - base[index];
               limit[index] = code - 1;
               code <<= 1;
            }

            // base[n] becomes the value to subtract from a length-n code to get its perm index; in
            // the example base[2] becomes (0+1)*2 - 1 = 1, so codes 2 and 3 map to perm[1] and
            // perm[2].
            for(index = minLength + 1; index <= maxLength; ++index) {
               base[index] = (limit[index - 1] + 1 << 1) - base[index];
            }

            stream.minLens[group] = minLength;
         }

         // The last symbol of the alphabet ends the block.
         int endOfBlock = stream.nInUse + 1;

         // unzftab counts how often each byte value occurs in the block, for the inverse transform
         // below.
         for(index = 0; index <= 255; ++index) {
            stream.unzftab[index] = 0;
         }

         // the move-to-front list is kept at the end of mtfa, in 16 rows of 16
         int mtfIndex = 4095;
         int row;
         int column;
         for(row = 15; row >= 0; --row) {
            for(column = 15; column >= 0; --column) {
               stream.mtfa[mtfIndex] = (byte)(row * 16 + column);
               --mtfIndex;
            }

            // mtfBase[row] is where that row starts; after this loop mtfBase[0] is 3840 and
            // mtfBase[15] is 4080, leaving free space before row 0.
            stream.mtfBase[row] = mtfIndex + 1;
         }

         // The first selector's table decodes the first 50 symbols, one of which is read right
         // here.
         byte currentTable = stream.selectors[0];
         int minLength = stream.minLens[currentTable];
         int[] limit = stream.limits[currentTable];
         int[] perm = stream.perms[currentTable];
         int[] base = stream.bases[currentTable];
         // symbols left in the current group of 50
         int groupRemaining = 49;
         // Huffman decoding reads minLength bits, then adds one bit at a time until the code is no
         // larger than limit for its current length; that length and base then give the symbol's
         // place in perm.
         int code = readBits(minLength, stream);

         int codeLength;
         for(codeLength = minLength; code > limit[codeLength]; ++codeLength, code = code << 1 | (byte)readBits(1, stream)) {
            ;
         }

         symbol = perm[code - base[codeLength]];
         int blockLength = 0;
         int selectorIndex = 0;

         while(symbol != endOfBlock) {
            if(symbol != 0 && symbol != 1) {
               byte mtfValue;
               // The symbol minus one is the move-to-front position; positions of 16 and more go
               // through the row layout.
               if(--symbol >= 16) {
                  // The value is taken from its row and the row closes the gap. Each earlier row
                  // then gives its last entry to the front of the next row by moving that row's
                  // start back one slot, which keeps every row 16 long. Position 37 is slot 5 of
                  // row 2.
                  int baseIndex = symbol / 16;
                  int slot = symbol % 16;
                  int mtfPosition = stream.mtfBase[baseIndex] + slot;
                  mtfValue = stream.mtfa[mtfPosition];

                  while(mtfPosition > stream.mtfBase[baseIndex]) {
                     stream.mtfa[mtfPosition] = stream.mtfa[mtfPosition - 1];
                     --mtfPosition;
                  }

                  ++stream.mtfBase[baseIndex];

                  while(baseIndex > 0) {
                     --stream.mtfBase[baseIndex];
                     stream.mtfa[stream.mtfBase[baseIndex]] = stream.mtfa[stream.mtfBase[baseIndex - 1] + 16 - 1];
                     --baseIndex;
                  }

                  // Row 0 grows backward into the free space, and the chosen value becomes the new
                  // front.
                  stream.mtfBase[0]--;
                  stream.mtfa[stream.mtfBase[0]] = mtfValue;
                  if(stream.mtfBase[0] == 0) {
                     // front reached the start of mtfa, move all rows back to the end
                     mtfIndex = 4095;

                     for(row = 15; row >= 0; --row) {
                        for(column = 15; column >= 0; --column) {
                           stream.mtfa[mtfIndex] = stream.mtfa[stream.mtfBase[row] + column];
                           --mtfIndex;
                        }

                        stream.mtfBase[row] = mtfIndex + 1;
                     }
                  }
               } else {
                  // Positions below 16 lie in row 0, which is shifted right by one in place, four
                  // entries per step while possible; position 6 takes one step of four and two
                  // single moves.
                  int front = stream.mtfBase[0];
                  mtfValue = stream.mtfa[front + symbol];

                  int mtfPosition;
                  while(symbol > 3) {
                     mtfPosition = front + symbol;
                     stream.mtfa[mtfPosition] = stream.mtfa[mtfPosition - 1];
                     stream.mtfa[mtfPosition - 1] = stream.mtfa[mtfPosition - 2];
                     stream.mtfa[mtfPosition - 2] = stream.mtfa[mtfPosition - 3];
                     stream.mtfa[mtfPosition - 3] = stream.mtfa[mtfPosition - 4];
                     symbol -= 4;
                  }

                  while(symbol > 0) {
                     mtfPosition = front + symbol;
                     stream.mtfa[mtfPosition] = stream.mtfa[mtfPosition - 1];
                     --symbol;
                  }

                  stream.mtfa[front] = mtfValue;
               }

               // The front value is an index into seqToUnseq, and the mapped byte is both counted
               // and stored.
               stream.unzftab[stream.seqToUnseq[mtfValue & 255] & 255]++;
               Bzip2State.blockTable[blockLength] = stream.seqToUnseq[mtfValue & 255] & 255;
               ++blockLength;
               // After every 50 symbols the next selector chooses the table, so the block's
               // selectors must cover all of its symbols.
               if(groupRemaining == 0) {
                  ++selectorIndex;
                  currentTable = stream.selectors[selectorIndex];
                  minLength = stream.minLens[currentTable];
                  limit = stream.limits[currentTable];
                  perm = stream.perms[currentTable];
                  base = stream.bases[currentTable];
                  groupRemaining = 50;
               }

               --groupRemaining;
               code = readBits(minLength, stream);

               for(codeLength = minLength; code > limit[codeLength]; ++codeLength, code = code << 1 | (byte)readBits(1, stream)) {
                  ;
               }

               symbol = perm[code - base[codeLength]];
            } else {
               // RUNA/RUNB symbols encode a run length in bijective base 2
               int runWeight = 1;
               // Starting at -1 and adding one at the end makes RUNA worth the current weight and
               // RUNB twice it: RUNA alone gives 1, RUNB alone 2, and RUNA then RUNB gives -1 + 1
               // + 4 + 1 = 5.
               int runLength = -1;

               do {
                  if(symbol == 0) {
                     runLength += runWeight;
                  } else if(symbol == 1) {
                     runLength += runWeight * 2;
                  }

                  runWeight *= 2;
                  // Run symbols also count toward the group of 50 that selects the table.
                  if(groupRemaining == 0) {
                     ++selectorIndex;
                     currentTable = stream.selectors[selectorIndex];
                     minLength = stream.minLens[currentTable];
                     limit = stream.limits[currentTable];
                     perm = stream.perms[currentTable];
                     base = stream.bases[currentTable];
                     groupRemaining = 50;
                  }

                  --groupRemaining;
                  code = readBits(minLength, stream);

                  for(codeLength = minLength; code > limit[codeLength]; ++codeLength, code = code << 1 | (byte)readBits(1, stream)) {
                     ;
                  }

                  symbol = perm[code - base[codeLength]];
               } while(symbol == 0 || symbol == 1);

               ++runLength;
               // A run repeats the byte at the front of the move-to-front list, and the list is
               // not reordered for it.
               byte runValue = stream.seqToUnseq[stream.mtfa[stream.mtfBase[0]] & 255];
               stream.unzftab[runValue & 255] += runLength;

               while(runLength > 0) {
                  Bzip2State.blockTable[blockLength] = runValue & 255;
                  ++blockLength;
                  --runLength;
               }
            }
         }

         // outLen is cleared so no byte pending from an earlier block is written out again.
         stream.outLen = 0;
         stream.outCh = 0;
         stream.cftab[0] = 0;

         // cftab[i] ends up as the number of bytes in the block smaller than i, which is the first
         // sorted position for byte value i.
         for(index = 1; index <= 256; ++index) {
            stream.cftab[index] = stream.unzftab[index - 1];
         }

         for(index = 1; index <= 256; ++index) {
            stream.cftab[index] += stream.cftab[index - 1];
         }

         int[] tt = Bzip2State.blockTable;

         // store the inverse BWT link of each entry in its upper bits
         for(index = 0; index < blockLength; ++index) {
            byte value = (byte)(tt[index] & 255);
            int[] cftab = stream.cftab;
            int slot = value & 255;
            // Entries of each byte value are filled in order of appearance, which sorts the block
            // while keeping equal bytes in their original order; the low 8 bits still hold the
            // byte itself.
            tt[cftab[slot]] |= index << 8;
            cftab[slot]++;
         }

         // Decoding starts from the link stored at origPtr, and each entry's upper bits lead to
         // the next one.
         int entry = tt[tt[stream.origPtr] >> 8];
         byte current = (byte)(entry & 255);
         int next = entry >> 8;
         stream.nblock = blockLength;
         // The pending run and output position are worked on in locals and saved back to the state
         // after the loop.
         byte outCh = stream.outCh;
         int outLen = stream.outLen;
         byte[] output = stream.outCopy;
         int outPos = stream.outPos;
         int outRemain = stream.outRemain;
         // produced counts entries taken from the chain; it starts at 1 for the entry fetched
         // above, so the block is finished when it equals blockLength + 1.
         int end = blockLength + 1;
         int produced = 1;

         // undo the initial run-length encoding while writing into the output buffer
         outputLoop:
         while(true) {
            bufferFull: {
               boolean advance;
               // Writes a pending run of outLen copies of outCh; the last copy is written here but
               // its position is advanced by the loop below.
               if(outLen > 0) {
                  while(true) {
                     // Stopping here keeps outLen set, so the rest of the run stays in the state.
                     if(outRemain == 0) {
                        break outputLoop;
                     }

                     if(outLen == 1) {
                        if(outRemain == 0) {
                           break bufferFull;
                        }

                        output[outPos] = outCh;
                        advance = true;
                        break;
                     }

                     output[outPos] = outCh;
                     --outLen;
                     ++outPos;
                     --outRemain;
                  }
               } else {
                  advance = false;
               }

               while(true) {
                  if(advance) {
                     ++outPos;
                     --outRemain;
                     advance = false;
                     continue;
                  }

                  // All entries are used and nothing is pending.
                  if(produced == end) {
                     outLen = 0;
                     break outputLoop;
                  }

                  outCh = current;
                  int link = tt[next];
                  byte value = (byte)link;
                  next = link >> 8;
                  ++produced;
                  // A byte unlike the one after it is written once; equal bytes are counted to see
                  // whether they start an encoded run.
                  if(value != current) {
                     if(outRemain == 0) {
                        break;
                     }

                     output[outPos] = outCh;
                     ++outPos;
                     --outRemain;
                     current = value;
                     advance = false;
                  } else {
                     if(produced != end) {
                        link = tt[next];
                        byte second = (byte)link;
                        next = link >> 8;
                        if(++produced != end) {
                           if(second != current) {
                              // Two equal bytes then a different one: two copies are written and
                              // the different byte becomes current.
                              outLen = 2;
                           } else {
                              link = tt[next];
                              second = (byte)link;
                              next = link >> 8;
                              if(++produced == end) {
                                 outLen = 3;
                                 continue outputLoop;
                              }

                              if(second == current) {
                                 // four equal bytes are followed by a repeat count
                                 int runByte = tt[next];
                                 ++produced;
                                 int following = tt[runByte >> 8];
                                 next = following >> 8;
                                 ++produced;
                                 // The count byte adds to four literal copies, so bytes 7, 7, 7,
                                 // 7, 2 give six sevens; the byte after the count becomes current.
                                 outLen = ((byte)runByte & 255) + 4;
                                 current = (byte)following;
                                 continue outputLoop;
                              }

                              // Three equal bytes then a different one: three copies are written.
                              outLen = 3;
                           }

                           current = second;
                        } else {
                           outLen = 2;
                        }

                        continue outputLoop;
                     }

                     // Output is full, so the current byte stays pending as a run of one.
                     if(outRemain == 0) {
                        break;
                     }

                     output[outPos] = outCh;
                     advance = true;
                  }
               }
            }

            // Reached only when the output filled up while one byte was pending.
            outLen = 1;
            break;
         }

         // Saved so the pending byte and the output position are visible to the caller.
         stream.outCh = outCh;
         stream.outLen = outLen;
         Bzip2State.blockTable = tt;
         stream.outCopy = output;
         stream.outPos = outPos;
         stream.outRemain = outRemain;
         // go on with the next block only once this one is fully written out
         if(stream.nblock + 1 == produced && outLen == 0) {
            continue;
         }

         // Otherwise output ran out before the block was done, and decode stops there.
         return;
      }
   }

   /**
    * Reads count bits, most significant first, refilling the buffer one input byte at a time from
    * inPos. With the next byte 0xB4 and an empty buffer, reading 3 bits returns 5 and leaves 5
    * bits buffered. Higher bits fall off the int as it shifts, which works while count is at most
    * 24; reading past the end of input throws ArrayIndexOutOfBoundsException.
    */
   @ObfuscatedName("au")
   @ObfuscatedSignature(
      descriptor = "(ILuq;)I"
   )
   public static int readBits(int count, Bzip2State stream) {
      while(stream.bitCount < count) {
         stream.bitBuffer = stream.bitBuffer << 8 | stream.input[stream.inPos] & 255;
         stream.bitCount += 8;
         ++stream.inPos;
      }

      // The wanted bits are the top count of the bitCount unread bits, masked to drop older bits
      // above them.
      int value = stream.bitBuffer >> stream.bitCount - count & (1 << count) - 1;
      stream.bitCount -= count;
      return value;
   }
}
