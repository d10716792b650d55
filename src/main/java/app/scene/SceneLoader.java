/*
 * Decodes per-tick server updates for players and NPCs from a BitBuffer, and places map locations
 * into a Scene and a CollisionMap. decodeRegion visits player slots in four bit-packed passes over
 * PlayerTable.queue and PlayerTable.freeList, rebuilds both lists, then reads a masked update
 * block for each slot recorded in PlayerTable.lastSeen, writing into ClientState2.players and
 * ChatLog. decodeNpcs updates ClientState2.npcs in a single pass. Both methods check that they
 * consumed exactly expectedLength bytes. placeLocation turns one location (id, rotation, type)
 * into scene models, shadow values in MenuBuilder.flags, bits in Settings.flags and collision
 * flags. All state is static and shared with the rest of the program.
 */
package app.scene;

import java.util.ArrayList;
import java.util.Calendar;
import obfuscation.Descriptor;
import obfuscation.HashAnnotation;
import obfuscation.MemberAlias;

/**
 * The class is final and every member is static, so nothing here needs an instance.
 */
@MemberAlias("cc")
public final class SceneLoader {

   @MemberAlias("ao")
   public static int[] tileShapeIds;
   @MemberAlias("ab")
   public static short[][][] tileHeights;
   @MemberAlias("ay")
   @Descriptor(
      descriptor = "Lnn;"
   )
   public static Widget2 loadQueueA;
   @MemberAlias("of")
   @Descriptor(
      descriptor = "Lnn;"
   )
   public static Widget2 loadQueueB;
   /**
    * Has five entries, the same as the outer length of cacheRows.
    */
   @MemberAlias("au")
   public static int[] bufferSizes = new int[5];
   @MemberAlias("aa")
   public static int[][] cacheRows = new int[5][5000];
   @MemberAlias("ac")
   public static int[] indexBuffer = new int[1000];
   @MemberAlias("az")
   public static String[] labelTable = new String[1000];
   @HashAnnotation(
      intValue = -1870568525
   )
   @MemberAlias("av")
   public static int loadCounter = 0;
   @MemberAlias("ax")
   @Descriptor(
      descriptor = "[Lcs;"
   )
   public static ObjectLocator[] widgets = new ObjectLocator[50];
   @MemberAlias("aq")
   public static Calendar calendar = Calendar.getInstance();
   /**
    * Three-letter month abbreviations indexed from 0, which matches Calendar.MONTH, where January
    * is 0.
    */
   @MemberAlias("ai")
   public static final String[] monthNames = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
   @MemberAlias("ae")
   public static boolean isReady = false;
   @MemberAlias("an")
   public static boolean debugMode = false;
   /**
    * A raw ArrayList, so its elements are untyped and need a cast when read.
    */
   @MemberAlias("ag")
   public static ArrayList pendingRequests = new ArrayList();
   @HashAnnotation(
      intValue = -1157651787
   )
   @MemberAlias("ad")
   public static int timerCounter = 0;
   /**
    * Holds the natural log of 2, so Math.log(v) / LOG2 gives the base-2 logarithm. For example,
    * Math.log(8) / LOG2 is 3.
    */
   @MemberAlias("bl")
   public static final double LOG2 = Math.log(2.0);


   /**
    * Applies one player update payload. The four passes decide, slot by slot, whether the slot is
    * skipped or decoded: HttpMethod.decodeMovement handles listed slots and BaseNode.decodeCommand
    * handles free ones. The lists are then rebuilt, and each PlayerTable.lastSeen entry gets its
    * masked update block. expectedLength is the payload size in bytes. A size mismatch, or a skip
    * run longer than its pass, throws RuntimeException.
    */
   @MemberAlias("ah")
   @Descriptor(
      descriptor = "(Luo;II)V"
   )
   public static final void decodeRegion(BitBuffer buffer, int expectedLength) {
      // These four locals fill the arrays given to ArrayUtils.lookup, both for the 1024 mask bit
      // and for movementType, always in the order NORMAL, FAST, SLOW, NONE.
      PlayerTemplate flag3 = PlayerTemplate.NONE;
      PlayerTemplate flag2 = PlayerTemplate.SLOW;
      PlayerTemplate flag0 = PlayerTemplate.NORMAL;
      PlayerTemplate flag1 = PlayerTemplate.FAST;
      // Remembered for the final length check: the payload must end exactly expectedLength bytes
      // after this point.
      int startPosition = buffer.position;
      // Zeroed before the passes, so the update-block loop at the end reads only lastSeen entries
      // recorded during this call.
      PlayerTable.lastTick = 0;
      buffer.syncBitPosition();
      // Counts the slots still left in the current skip run. All four passes share it, but it must
      // be back at zero at the end of each pass, so a run never crosses from one pass into the
      // next.
      int skipCount = 0;

      // Four passes over the player slots; skipped slots get bit 2 set
      int index;
      // Pass 1 covers listed slots whose flag bit 1 is clear. Example: if readBits(1) gives 0 and
      // readRunLength gives 2, this slot and the next two eligible slots are marked skipped, and
      // no further bits are read for them.
      for(index = 0; index < PlayerTable.activeCount; ++index) {
         int playerIndex = PlayerTable.queue[index];
         if((PlayerTable.flags[playerIndex] & 1) == 0) {
            if(skipCount > 0) {
               --skipCount;
               byte[] flags = PlayerTable.flags;
               flags[playerIndex] = (byte)(flags[playerIndex] | 2);
            } else if(buffer.readBits(1) == 0) {
               skipCount = ClientState2.readRunLength(buffer);
               byte[] flags = PlayerTable.flags;
               flags[playerIndex] = (byte)(flags[playerIndex] | 2);
            } else {
               HttpMethod.decodeMovement(buffer, playerIndex);
            }
         }
      }

      // alignToByte drops the unused bits of the last byte. A non-zero skipCount afterwards means
      // the run was longer than the eligible slots left in this pass, so the payload is rejected.
      buffer.alignToByte();
      if(skipCount != 0) {
         throw new RuntimeException();
      }

      buffer.syncBitPosition();

      // Pass 2 covers the same listed slots that have flag bit 1 set, so passes 1 and 2 together
      // visit every listed slot exactly once.
      for(index = 0; index < PlayerTable.activeCount; ++index) {
         int playerIndex = PlayerTable.queue[index];
         if((PlayerTable.flags[playerIndex] & 1) != 0) {
            if(skipCount > 0) {
               --skipCount;
               byte[] flags = PlayerTable.flags;
               flags[playerIndex] = (byte)(flags[playerIndex] | 2);
            } else if(buffer.readBits(1) == 0) {
               skipCount = ClientState2.readRunLength(buffer);
               byte[] flags = PlayerTable.flags;
               flags[playerIndex] = (byte)(flags[playerIndex] | 2);
            } else {
               HttpMethod.decodeMovement(buffer, playerIndex);
            }
         }
      }

      buffer.alignToByte();
      if(skipCount != 0) {
         throw new RuntimeException();
      }

      buffer.syncBitPosition();

      // Pass 3 covers free slots with flag bit 1 set. A slot for which BaseNode.decodeCommand
      // returns true is also marked skipped.
      for(index = 0; index < PlayerTable.freeCount; ++index) {
         int playerIndex = PlayerTable.freeList[index];
         if((PlayerTable.flags[playerIndex] & 1) != 0) {
            if(skipCount > 0) {
               --skipCount;
               byte[] flags = PlayerTable.flags;
               flags[playerIndex] = (byte)(flags[playerIndex] | 2);
            } else if(buffer.readBits(1) == 0) {
               skipCount = ClientState2.readRunLength(buffer);
               byte[] flags = PlayerTable.flags;
               flags[playerIndex] = (byte)(flags[playerIndex] | 2);
            } else if(BaseNode.decodeCommand(buffer, playerIndex)) {
               byte[] flags = PlayerTable.flags;
               flags[playerIndex] = (byte)(flags[playerIndex] | 2);
            }
         }
      }

      buffer.alignToByte();
      if(skipCount != 0) {
         throw new RuntimeException();
      }

      buffer.syncBitPosition();

      // Pass 4 covers the remaining free slots, those with flag bit 1 clear.
      for(index = 0; index < PlayerTable.freeCount; ++index) {
         int playerIndex = PlayerTable.freeList[index];
         if((PlayerTable.flags[playerIndex] & 1) == 0) {
            if(skipCount > 0) {
               --skipCount;
               byte[] flags = PlayerTable.flags;
               flags[playerIndex] = (byte)(flags[playerIndex] | 2);
            } else if(buffer.readBits(1) == 0) {
               skipCount = ClientState2.readRunLength(buffer);
               byte[] flags = PlayerTable.flags;
               flags[playerIndex] = (byte)(flags[playerIndex] | 2);
            } else if(BaseNode.decodeCommand(buffer, playerIndex)) {
               byte[] flags = PlayerTable.flags;
               flags[playerIndex] = (byte)(flags[playerIndex] | 2);
            }
         }
      }

      buffer.alignToByte();
      if(skipCount != 0) {
         throw new RuntimeException();
      }

      // Both lists are rebuilt from scratch from ClientState2.players. Slot 0 is never listed
      // because the loop starts at 1.
      PlayerTable.activeCount = 0;
      PlayerTable.freeCount = 0;

      for(index = 1; index < 2048; ++index) {
         // Shifting right moves the skip mark (value 2) into bit 1 and drops the old bit 1, so a
         // slot skipped in this call lands in the other pass of its list next time. Example: flags
         // 3 becomes 1, 2 becomes 1, and 1 becomes 0.
         PlayerTable.flags[index] = (byte)(PlayerTable.flags[index] >> 1);
         if(ClientState2.players[index] != null) {
            // Pre-incrementing and then subtracting one writes at the old count and leaves the
            // count one higher, which is an append. The same form appends to freeList below.
            PlayerTable.queue[++PlayerTable.activeCount - 1] = index;
         } else {
            PlayerTable.freeList[++PlayerTable.freeCount - 1] = index;
         }
      }

      for(index = 0; index < PlayerTable.lastTick; ++index) {
         int playerIndex = PlayerTable.lastSeen[index];
         Navigator player = ClientState2.players[playerIndex];
         // The mask grows only as needed. Bit 128 of the first byte announces a second byte,
         // shifted by 8, and bit 16384 announces a third, shifted by 16. Example: bytes 0x82 and
         // 0x40 give 130 + 16384 = 16514, and its 16384 bit pulls in one more byte.
         int mask = buffer.readUnsignedByte();
         if((mask & 128) != 0) {
            mask += buffer.readUnsignedByte() << 8;
         }

         if((mask & 16384) != 0) {
            mask += buffer.readUnsignedByte() << 16;
         }

         byte movementType;
         // The blocks below follow the fixed order of the payload, not bit order. Moving any block
         // misaligns every later read. A movementType of -1 means none was sent; it is used by the
         // movement step at the end of the loop.
         if((mask & 512) != 0) {
            movementType = buffer.readByte();
         } else {
            movementType = -1;
         }

         int value;
         // The chosen template is stored per slot in PlayerTable.players. It becomes the fallback
         // when a later block for this slot sends no movementType.
         if((mask & 1024) != 0) {
            value = buffer.readShort();
            PlayerTable.players[playerIndex] = (PlayerTemplate)ArrayUtils.lookup(new PlayerTemplate[]{flag0, flag1, flag2, flag3}, value);
         }

         // rawTarget is always updated. savedValue and refreshState are touched only while
         // stateIndex is 0.
         if((mask & 4) != 0) {
            value = buffer.readUnsignedShort();
            player.rawTarget = value;
            if(player.stateIndex == 0) {
               player.savedValue = value;
               player.refreshState();
            }
         }

         // Start and end cycles are relative to the current ClientState2.cycle. Example: at cycle
         // 1000, reads of 30 and 60 give a start of 1030 and an end of 1060.
         if((mask & 4096) != 0) {
            player.exactMoveStartX = buffer.readShort();
            player.exactMoveStartY = buffer.readShort();
            player.exactMoveEndX = buffer.readByte();
            player.exactMoveEndY = buffer.readShort();
            player.exactMoveStartCycle = ClientState2.cycle + buffer.readUnsignedShort();
            player.exactMoveEndCycle = ClientState2.cycle + buffer.readUnsignedShort();
            player.exactMoveDirection = buffer.readUnsignedShort();
            // Hidden players offset the move by hitpoints and maxHitpoints and get stateIndex 0.
            // Others offset it by pathX[0] and pathY[0] and get stateIndex 1. In both cases
            // pathLength is reset to 0 afterwards.
            if(player.hidden) {
               int pixelX = player.exactMoveStartX;
               int hitpoints = player.hitpoints;
               player.exactMoveStartX = pixelX + hitpoints;
               int pixelY = player.exactMoveStartY;
               int maxHitpoints = player.maxHitpoints;
               player.exactMoveStartY = pixelY + maxHitpoints;
               player.exactMoveEndX += hitpoints;
               player.exactMoveEndY += maxHitpoints;
               player.stateIndex = 0;
            } else {
               int pixelX = player.exactMoveStartX;
               int[] offsetsX = player.pathX;
               player.exactMoveStartX = pixelX + offsetsX[0];
               int pixelY = player.exactMoveStartY;
               int[] offsetsY = player.pathY;
               player.exactMoveStartY = pixelY + offsetsY[0];
               player.exactMoveEndX += offsetsX[0];
               player.exactMoveEndY += offsetsY[0];
               player.stateIndex = 1;
            }

            player.pathLength = 0;
         }

         if((mask & 8192) != 0) {
            // Fills actions[0] to actions[2] with three strings, in order.
            for(value = 0; value < 3; ++value) {
               player.actions[value] = buffer.readString();
            }
         }

         if((mask & 2048) != 0) {
            // The high byte is the chat effect and the low byte the colour. Effects 13 to 20 also
            // carry 1 to 8 extra bytes after the message. Example: 0x0F05 gives effect 15, colour
            // 5 and extraLength 3.
            int effects = buffer.readUnsignedShort();
            int effect = effects >> 8;
            short extraLength;
            if(effect >= 13 && effect <= 20) {
               extraLength = (short)(effect - 12);
            } else {
               extraLength = 0;
            }

            PlayerType def = (PlayerType)ArrayUtils.lookup(RightsEntry.getPlayerTypes(), buffer.readSmart());
            boolean autoChat;
            if(buffer.readUnsignedByte() == 1) {
               autoChat = true;
            } else {
               autoChat = false;
            }

            // The length is one unsigned byte, so 0 to 255. messageStart is kept so the position
            // can be moved past the message whether or not it was read.
            int messageLength = buffer.readUnsignedByte();
            int messageStart = buffer.position;
            Username location = player.location;
            // The message is decoded only if the player has a location and a pathState, is not
            // ignored (checked only when def.members), chatMode is 0 and showName is false.
            // Otherwise neither the message nor its extra bytes are read, and the position is
            // simply jumped past them.
            if(location != null && player.pathState != null && !(def.members && ArrayUtils.socialState.ignores.contains(location)) && ClientState2.chatMode == 0 && !player.showName) {
               ByteReader cache = PlayerTable.cacheBuffer;
               cache.position = 0;
               byte[] data = cache.data;

               int i;
               // Each byte is lowered by 128 (the cast wraps it) and copied to the start of
               // PlayerTable.cacheBuffer. buffer.position is advanced by hand. Example: 0x05
               // becomes -123.
               for(i = 0; i < messageLength + 0; ++i) {
                  data[i] = (byte)(buffer.data[buffer.position++] - 128);
               }

               ByteReader reader = PlayerTable.cacheBuffer;
               reader.position = 0;
               // The text is decompressed from the start of the cache buffer, then sentence-cased
               // and escaped. player.text gets a trimmed copy, while the untrimmed message goes to
               // the filter test and ChatLog.
               String message = Font.escape(HttpResponse.toSentenceCase(Compressor.decompress(reader)));
               player.text = message.trim();
               player.chatEffect = effect;
               player.chatColor = effects & 255;
               player.chatTimer = 150;
               byte[] extra;
               // Extra bytes are read only on this path. extraLength can only be 0 to 8, so this
               // check lets through every non-zero length.
               if(extraLength > 0 && extraLength <= 8) {
                  extra = new byte[extraLength];

                  for(i = 0; i < extraLength; ++i) {
                     extra[i] = buffer.readByte();
                  }
               } else {
                  extra = null;
               }

               int[] codes;
               decodeCodes: {
                  // Codes are null when there are no extras or when any extra byte falls outside 0
                  // to 36. Otherwise each byte indexes CharTable.codes. Example: extras {3, 40}
                  // give null.
                  if(extra != null && extra.length != 0 && extra.length <= 8) {
                     codes = new int[extra.length];

                     for(i = 0; i < extra.length; ++i) {
                        if(extra[i] < 0 || extra[i] > 36) {
                           codes = null;
                           break decodeCodes;
                        }

                        codes[i] = CharTable.codes[extra[i]];
                     }
                     break decodeCodes;
                  }

                  codes = null;
               }

               player.chatCodes = codes;
               player.chatSuppressed = autoChat;
               // Set only for other players under def.members, when a chat filter is set and the
               // lowercased message does not contain it.
               player.chatFiltered = player != CombatLevels.localPlayer && def.members && !ClientState2.chatFilter.isEmpty() && message.toLowerCase().indexOf(ClientState2.chatFilter) == -1;
               int messageType;
               // The ChatLog type depends on def.isNpcAction and autoChat: 91 or 1 when
               // isNpcAction is set, and 90 or 2 when it is not, the first of each pair being for
               // autoChat.
               if(def.isNpcAction) {
                  if(autoChat) {
                     messageType = 91;
                  } else {
                     messageType = 1;
                  }
               } else if(autoChat) {
                  messageType = 90;
               } else {
                  messageType = 2;
               }

               String name;
               // When def.iconId is set, the image tag from OverlayDef.imageTag is placed before
               // the display name.
               if(def.iconId != -1) {
                  name = OverlayDef.imageTag(def.iconId) + player.location.text;
               } else {
                  name = player.location.text;
               }

               ChatLog.addMessage(messageType, name, message, null);
            }

            // Lands just past the message and its extras on both paths. Example: messageStart 100,
            // length 20 and extraLength 3 give position 123.
            buffer.position = extraLength + messageLength + messageStart;
         }

         if((65536 & mask) != 0) {
            // The count is a full int. Each entry packs two halves into one int, split by an
            // arithmetic shift and a mask. Example: 0x00050010 gives 5 and 16.
            value = buffer.readInt();

            for(int i = 0; i < value; ++i) {
               int hitType = buffer.readUnsignedShort();
               int amount = buffer.readUnsignedShort();
               int packed = buffer.readInt();
               player.addHitsplat(hitType, amount, packed >> 16, packed & '\uffff');
            }
         }

         if((mask & 32) != 0) {
            // A leading '~' is stripped and the message is logged under type 2. Without it, only
            // the local player's text is logged. The chat style is reset in both cases.
            player.text = buffer.readString();
            if(player.text.charAt(0) == '~') {
               player.text = player.text.substring(1);
               ChatLog.addMessage(2, player.location.text, player.text, null);
            } else if(player == CombatLevels.localPlayer) {
               ChatLog.addMessage(2, player.location.text, player.text, null);
            }

            player.chatSuppressed = false;
            player.chatEffect = 0;
            player.chatColor = 0;
            player.chatTimer = 150;
         }

         if((mask & 16) != 0) {
            // In the first list, 32767 as the first value means four explicit values follow, and
            // 32766 means all four are -1. Any other value is followed by one more, with the last
            // two set to -1. Each entry then reads a delay and is timed from the current cycle.
            value = buffer.readSmart();
            int i;
            int first;
            int second;
            int third;
            int fourth;
            if(value > 0) {
               for(i = 0; i < value; ++i) {
                  first = buffer.readSmart();
                  if(first == 32767) {
                     first = buffer.readSmart();
                     second = buffer.readSmart();
                     third = buffer.readSmart();
                     fourth = buffer.readSmart();
                  } else if(first == 32766) {
                     first = -1;
                     second = -1;
                     third = -1;
                     fourth = -1;
                  } else {
                     second = buffer.readSmart();
                     third = -1;
                     fourth = -1;
                  }

                  int delay = buffer.readSmart();
                  player.addOverlayGroup(first, second, third, fourth, ClientState2.cycle, delay);
               }
            }

            // In the second list, a second value of 32767 removes the overlay named by the first
            // value. Otherwise an int follows only when second > 0; without it, fourth is passed
            // again as the last argument.
            int count = buffer.readUnsignedByte();
            if(count > 0) {
               for(i = 0; i < count; ++i) {
                  first = buffer.readSmart();
                  second = buffer.readSmart();
                  if(second != 32767) {
                     third = buffer.readSmart();
                     fourth = buffer.readSmart();
                     int last = second > 0 ? buffer.readInt() : fourth;
                     player.addOverlay(first, ClientState2.cycle, second, third, fourth, last);
                  } else {
                     player.removeOverlay(first);
                  }
               }
            }
         }

         if((mask & 2) != 0) {
            value = buffer.readSmart();
            byte[] appearance = new byte[value];
            ByteReader appearanceBuffer = new ByteReader(appearance);

            // Bytes arrive in reverse order
            for(int i = value + 0 - 1; i >= 0; --i) {
               appearance[i] = buffer.data[buffer.position++];
            }

            // The ByteReader wraps the same array that was just filled. It is stored per slot in
            // PlayerTable.buffers and then parsed by readFromStream.
            PlayerTable.buffers[playerIndex] = appearanceBuffer;
            player.readFromStream(appearanceBuffer);
         }

         if((mask & 1) != 0) {
            value = buffer.readUnsignedShort();
            // 65535, the largest unsigned short, stands for no target and is stored as -1.
            if(value == 65535) {
               value = -1;
            }

            int targetData = buffer.readUnsignedShort();
            ActionOption.setInteractionTarget(player, value, targetData);
         }

         if((mask & 64) != 0) {
            value = buffer.readUnsignedShort();
            // The int is shifted 16 bits above the short. A result of 16777215 is replaced by -1.
            // Example: 65535 plus 255 shifted by 16 gives 16777215, so colorCode becomes -1.
            int color = value + (buffer.readInt() << 16);
            player.colorCode = color;
            if(16777215 == player.colorCode) {
               player.colorCode = -1;
            }
         }

         if((mask & 8) != 0) {
            // A second chat form. The effect and colour come from the high and low bytes of this
            // short. There are no extra bytes, chatCodes is null, and the bytes are copied with
            // readBytes without the 128 offset. The ChatLog rules match the form above.
            value = buffer.readUnsignedShort();
            PlayerType def = (PlayerType)ArrayUtils.lookup(RightsEntry.getPlayerTypes(), buffer.readUnsignedShort());
            boolean autoChat;
            if(buffer.readSmart() == 1) {
               autoChat = true;
            } else {
               autoChat = false;
            }

            int messageLength = buffer.readUnsignedByte();
            int messageStart = buffer.position;
            Username location = player.location;
            if(location != null && player.pathState != null && !(def.members && ArrayUtils.socialState.ignores.contains(location)) && ClientState2.chatMode == 0 && !player.showName) {
               ByteReader cache = PlayerTable.cacheBuffer;
               cache.position = 0;
               buffer.readBytes(cache.data, messageLength);
               ByteReader reader = PlayerTable.cacheBuffer;
               reader.position = 0;
               String message = Font.escape(HttpResponse.toSentenceCase(Compressor.decompress(reader)));
               player.text = message.trim();
               player.chatEffect = value >> 8;
               player.chatColor = value & 255;
               player.chatTimer = 150;
               player.chatCodes = null;
               player.chatSuppressed = autoChat;
               player.chatFiltered = player != CombatLevels.localPlayer && def.members && !ClientState2.chatFilter.isEmpty() && message.toLowerCase().indexOf(ClientState2.chatFilter) == -1;
               int messageType;
               if(def.isNpcAction) {
                  if(autoChat) {
                     messageType = 91;
                  } else {
                     messageType = 1;
                  }
               } else if(autoChat) {
                  messageType = 90;
               } else {
                  messageType = 2;
               }

               String name;
               if(def.iconId != -1) {
                  name = OverlayDef.imageTag(def.iconId) + player.location.text;
               } else {
                  name = player.location.text;
               }

               ChatLog.addMessage(messageType, name, message, null);
            }

            buffer.position = messageLength + messageStart;
         }

         if((mask & 256) != 0) {
            // Both values are stored as cycles, ClientState2.cycle plus the unsigned short that is
            // read.
            value = ClientState2.cycle;
            player.reserveX = value + buffer.readUnsignedShort();
            value = ClientState2.cycle;
            player.reserveY = value + buffer.readUnsignedShort();
            player.reserveA = buffer.readInt();
            player.reserveB = buffer.readShort();
            player.reserveC = buffer.readByte();
            player.reserveD = (byte)buffer.readInt();
         }

         // Only hidden players are moved here. movementType 127 sends them to teleportTo.
         // Otherwise walkTo runs with the sent template, or with the stored one when none was
         // sent. Both calls receive hitpoints and maxHitpoints.
         if(player.hidden) {
            if(movementType == 127) {
               player.teleportTo(player.hitpoints, player.maxHitpoints);
            } else {
               PlayerTemplate template;
               if(movementType != -1) {
                  template = (PlayerTemplate)ArrayUtils.lookup(new PlayerTemplate[]{flag0, flag1, flag2, flag3}, movementType);
               } else {
                  template = PlayerTable.players[playerIndex];
               }

               player.walkTo(player.hitpoints, player.maxHitpoints, template);
            }
         }
      }

      // The RuntimeException message holds the consumed byte count and then expectedLength.
      if(buffer.position - startPosition != expectedLength) {
         throw new RuntimeException(buffer.position - startPosition + " " + expectedLength);
      }
   }

   /**
    * The NPC update (PacketQueue.NPC_INFO): the NPC list (ClientState2.npcs by slot, npcIndices
    * and npcCount) kept, stepped, emptied and filled. No file shows the server's layout; this one
    * holds what the list's readers read, in bits (most significant first, as decodeRegion reads):
    * <pre>
    *  for each NPC of the list, in list order:
    *    1 bit: 0 unchanged; 1 then 1 bit: 0 removed, 1 a step of one tile, the 3-bit direction
    *      of ActorState.pushHistoryEntry (0 x-1 y+1, 1 y+1, 2 x+1 y+1, 3 x-1, 4 x+1, 5 x-1 y-1,
    *      6 y-1, 7 x+1 y-1), taken cycle by cycle as PlayerTemplate.updateMovement steps players
    *  then the NPCs added, each: 16-bit slot, 16-bit NPC definition id, 7-bit tile x and 7-bit
    *    tile y in the scene; the slot 65535 ends the list
    * </pre>
    * padded to a whole byte; the payload is exactly that long.
    */
   public static final void decodeNpcs(BitBuffer buffer, int expectedLength) {
      int startPosition = buffer.position;
      buffer.syncBitPosition();
      // The old count is saved before zeroing so the list can be compacted in place. Each write
      // index is at most the read index, so kept entries never overwrite ones not yet read.
      // Example: list [5, 9, 12] with 9 removed becomes [5, 12] and a count of 2.
      int count = ClientState2.npcCount;
      ClientState2.npcCount = 0;

      for(int i = 0; i < count; ++i) {
         int index = ClientState2.npcIndices[i];
         if(buffer.readBits(1) == 1) {
            if(buffer.readBits(1) == 0) {
               ClientState2.npcs[index] = null;
               continue;
            }

            ClientState2.npcs[index].pushHistoryEntry(buffer.readBits(3), PlayerTemplate.NORMAL);
         }

         ClientState2.npcIndices[ClientState2.npcCount++] = index;
      }

      // New NPCs are appended after the kept ones and overwrite whatever object the slot held.
      for(int index = buffer.readBits(16); index != 65535; index = buffer.readBits(16)) {
         ActorState npc = new ActorState();
         ClientState2.npcs[index] = npc;
         ClientState2.npcIndices[ClientState2.npcCount++] = index;
         npc.model = LoginController.lookup(buffer.readBits(16));
         npc.size = npc.model.size;
         // Placed on the tile with no path, centred on its footprint (128 units a tile).
         npc.pathX[0] = buffer.readBits(7);
         npc.pathY[0] = buffer.readBits(7);
         // Example: size 2 on tile (10, 20) gives x = 1280 + 128 = 1408 and y = 2560 + 128 = 2688.
         npc.x = npc.pathX[0] * 128 + npc.size * 64;
         npc.y = npc.pathY[0] * 128 + npc.size * 64;
      }

      buffer.alignToByte();
      if(buffer.position - startPosition != expectedLength) {
         throw new RuntimeException(buffer.position - startPosition + " " + expectedLength);
      }
   }

   /**
    * Places one location of id locId on tile (x, y) of level. The type chooses the branch: 22 is a
    * ground decoration, 0 to 3 are walls, 4 to 8 are wall decorations, 9 and 12 to 21 are one-cell
    * objects, and 10 and 11 are sized objects. collisionMap may be null, in which case no
    * collision flags are written.
    */
   @MemberAlias("ap")
   @Descriptor(
      descriptor = "(IIIIIILkf;Liw;B)V"
   )
   public static final void placeLocation(int level, int x, int y, int locId, int rotation, int type, Scene scene, CollisionMap collisionMap) {
      int tick = ClientState2.cycle;
      // SceneData.maxLevel only ever decreases here, so it holds the smallest level placed so far.
      if(level < SceneData.maxLevel) {
         SceneData.maxLevel = level;
      }

      LocType locType = ObjectLoader.getLocType(locId);
      int sizeX;
      int sizeY;
      // Rotations 1 and 3 swap the footprint
      if(rotation != 1 && rotation != 3) {
         sizeX = locType.sizeX;
         sizeY = locType.sizeY;
      } else {
         sizeX = locType.sizeY;
         sizeY = locType.sizeX;
      }

      int xLow;
      int xHigh;
      // These are the two columns around the middle of the footprint. If the footprint would run
      // past 104, the tile and its neighbour are used instead. Example: sizeX 3 at x = 10 gives 11
      // and 12, and sizeX 1 gives 10 and 11.
      if(sizeX + x <= 104) {
         xLow = (sizeX >> 1) + x;
         xHigh = (sizeX + 1 >> 1) + x;
      } else {
         xLow = x;
         xHigh = x + 1;
      }

      int yLow;
      int yHigh;
      if(sizeY + y <= 104) {
         yLow = (sizeY >> 1) + y;
         yHigh = (sizeY + 1 >> 1) + y;
      } else {
         yLow = y;
         yHigh = y + 1;
      }

      int[][] heights = SceneData.tileFlags[level];
      // The height is the average of the four corners around the middle, where >> 2 divides by 4.
      // Example: 8, 12, 16 and 20 give 14.
      int height = heights[xLow][yHigh] + heights[xHigh][yHigh] + heights[xLow][yLow] + heights[xHigh][yLow] >> 2;
      // This is the centre of the footprint at 128 units per tile. Example: x = 10 and sizeX = 2
      // give 1280 + 128 = 1408.
      int worldX = (x << 7) + (sizeX << 6);
      int worldY = (y << 7) + (sizeY << 6);
      long tag = Navigator.packFlags(x, y, 2, locType.mapFunction == 0, locId);
      // Rotation sits in bits 6 to 7 above the type. Bit 8 (value 256) is added when mapIconType
      // is 1. Example: rotation 2 and type 10 give 138.
      int config = rotation << 6;
      config += type;
      if(locType.mapIconType == 1) {
         config += 256;
      }

      if(locType.hasAltModels()) {
         TileDecorator.decorate(level, x, y, locType, rotation);
      }

      SceneEntity model;
      if(type == 22) {
         // Each branch follows the same rule: a static model from getModel when there is no map
         // icon and no child ids, otherwise a ModelCache2 built from the same arguments.
         if(locType.mapIcon == -1 && locType.childIds == null) {
            model = locType.getModel(22, rotation, heights, worldX, height, worldY);
         } else {
            model = new ModelCache2(locId, 22, rotation, level, x, y, locType.mapIcon, locType.obstructsGround, null);
         }

         scene.addGroundDecoration(level, x, y, height, model, tag, config);
         // Only a sizeZ of exactly 1 sets this collision bit, and only when a collisionMap is
         // given.
         if(locType.sizeZ == 1 && collisionMap != null) {
            collisionMap.flags[x + 0][y + 0] |= 262144;
         }

      } else if(type != 10 && type != 11) {
         if(type < 12) {
            if(type == 0) {
               if(locType.mapIcon == -1 && locType.childIds == null) {
                  model = locType.getModel(0, rotation, heights, worldX, height, worldY);
               } else {
                  model = new ModelCache2(locId, 0, rotation, level, x, y, locType.mapIcon, locType.obstructsGround, null);
               }

               // For this wall type, each rotation writes shadow value 50 to the two tiles along
               // its edge when castsShadow is set, and ORs 585 or 1170 into Settings.flags when
               // isSolid is set.
               scene.addWall(level, x, y, height, model, null, SceneData.directionFlags[rotation], 0, tag, config);
               if(rotation == 0) {
                  if(locType.castsShadow) {
                     MenuBuilder.flags[level][x][y] = 50;
                     MenuBuilder.flags[level][x][y + 1] = 50;
                  }

                  if(locType.isSolid) {
                     Settings.flags[level][x][y] |= 585;
                  }
               } else if(rotation == 1) {
                  if(locType.castsShadow) {
                     MenuBuilder.flags[level][x][y + 1] = 50;
                     MenuBuilder.flags[level][x + 1][y + 1] = 50;
                  }

                  if(locType.isSolid) {
                     Settings.flags[level][x][y + 1] |= 1170;
                  }
               } else if(rotation == 2) {
                  if(locType.castsShadow) {
                     MenuBuilder.flags[level][x + 1][y] = 50;
                     MenuBuilder.flags[level][x + 1][y + 1] = 50;
                  }

                  if(locType.isSolid) {
                     Settings.flags[level][x + 1][y] |= 585;
                  }
               } else if(rotation == 3) {
                  if(locType.castsShadow) {
                     MenuBuilder.flags[level][x][y] = 50;
                     MenuBuilder.flags[level][x + 1][y] = 50;
                  }

                  if(locType.isSolid) {
                     Settings.flags[level][x][y] |= 1170;
                  }
               }

               if(locType.sizeZ != 0 && collisionMap != null) {
                  collisionMap.addWallFlags(x, y, type, rotation, locType.solid);
               }

               // A spacing of 16 adds no decoration entry, and any other value is passed to
               // addDecoration.
               int ambient = locType.spacing;
               if(ambient != 16) {
                  scene.addDecoration(level, x, y, ambient);
               }

            } else if(type == 1) {
               if(locType.mapIcon == -1 && locType.childIds == null) {
                  model = locType.getModel(1, rotation, heights, worldX, height, worldY);
               } else {
                  model = new ModelCache2(locId, 1, rotation, level, x, y, locType.mapIcon, locType.obstructsGround, null);
               }

               // Types 1 and 3 use SceneData.oppositeFlags and shadow a single tile, chosen by
               // rotation.
               scene.addWall(level, x, y, height, model, null, SceneData.oppositeFlags[rotation], 0, tag, config);
               if(locType.castsShadow) {
                  if(rotation == 0) {
                     MenuBuilder.flags[level][x][y + 1] = 50;
                  } else if(rotation == 1) {
                     MenuBuilder.flags[level][x + 1][y + 1] = 50;
                  } else if(rotation == 2) {
                     MenuBuilder.flags[level][x + 1][y] = 50;
                  } else if(rotation == 3) {
                     MenuBuilder.flags[level][x][y] = 50;
                  }
               }

               if(locType.sizeZ != 0 && collisionMap != null) {
                  collisionMap.addWallFlags(x, y, type, rotation, locType.solid);
               }

            } else if(type == 2) {
               // The second half uses the next rotation, wrapping with & 3. Example: rotation 3
               // gives 0. The first model uses rotation + 4.
               int nextRotation = rotation + 1 & 3;
               SceneEntity secondModel;
               if(locType.mapIcon == -1 && locType.childIds == null) {
                  model = locType.getModel(2, rotation + 4, heights, worldX, height, worldY);
                  secondModel = locType.getModel(2, nextRotation, heights, worldX, height, worldY);
               } else {
                  model = new ModelCache2(locId, 2, rotation + 4, level, x, y, locType.mapIcon, locType.obstructsGround, null);
                  secondModel = new ModelCache2(locId, 2, nextRotation, level, x, y, locType.mapIcon, locType.obstructsGround, null);
               }

               scene.addWall(level, x, y, height, model, secondModel, SceneData.directionFlags[rotation], SceneData.directionFlags[nextRotation], tag, config);
               if(locType.isSolid) {
                  if(rotation == 0) {
                     Settings.flags[level][x][y] |= 585;
                     Settings.flags[level][x][y + 1] |= 1170;
                  } else if(rotation == 1) {
                     Settings.flags[level][x][y + 1] |= 1170;
                     Settings.flags[level][x + 1][y] |= 585;
                  } else if(rotation == 2) {
                     Settings.flags[level][x + 1][y] |= 585;
                     Settings.flags[level][x][y] |= 1170;
                  } else if(rotation == 3) {
                     Settings.flags[level][x][y] |= 1170;
                     Settings.flags[level][x][y] |= 585;
                  }
               }

               if(locType.sizeZ != 0 && collisionMap != null) {
                  collisionMap.addWallFlags(x, y, type, rotation, locType.solid);
               }

               int ambient = locType.spacing;
               if(ambient != 16) {
                  scene.addDecoration(level, x, y, ambient);
               }

            } else if(type == 3) {
               if(locType.mapIcon == -1 && locType.childIds == null) {
                  model = locType.getModel(3, rotation, heights, worldX, height, worldY);
               } else {
                  model = new ModelCache2(locId, 3, rotation, level, x, y, locType.mapIcon, locType.obstructsGround, null);
               }

               scene.addWall(level, x, y, height, model, null, SceneData.oppositeFlags[rotation], 0, tag, config);
               if(locType.castsShadow) {
                  if(rotation == 0) {
                     MenuBuilder.flags[level][x][y + 1] = 50;
                  } else if(rotation == 1) {
                     MenuBuilder.flags[level][x + 1][y + 1] = 50;
                  } else if(rotation == 2) {
                     MenuBuilder.flags[level][x + 1][y] = 50;
                  } else if(rotation == 3) {
                     MenuBuilder.flags[level][x][y] = 50;
                  }
               }

               if(locType.sizeZ != 0 && collisionMap != null) {
                  collisionMap.addWallFlags(x, y, type, rotation, locType.solid);
               }

            } else if(type == 9) {
               if(locType.mapIcon == -1 && locType.childIds == null) {
                  model = locType.getModel(type, rotation, heights, worldX, height, worldY);
               } else {
                  model = new ModelCache2(locId, type, rotation, level, x, y, locType.mapIcon, locType.obstructsGround, null);
               }

               // The scene entry is always 1 by 1, but the collision area uses the full, possibly
               // swapped, footprint.
               scene.addObject(level, x, y, height, 1, 1, model, 0, tag, config);
               if(locType.sizeZ != 0 && collisionMap != null) {
                  collisionMap.markArea(x, y, sizeX, sizeY, locType.solid);
               }

               int ambient = locType.spacing;
               if(ambient != 16) {
                  scene.addDecoration(level, x, y, ambient);
               }

            } else {
               SceneEntity secondModel = null;
               int secondFlags;
               int offsetX;
               int offsetY;
               int flags;
               if(type == 4) {
                  if(locType.mapIcon == -1 && locType.childIds == null) {
                     model = locType.getModel(4, rotation, heights, worldX, height, worldY);
                  } else {
                     model = new ModelCache2(locId, 4, rotation, level, x, y, locType.mapIcon, locType.obstructsGround, null);
                  }

                  flags = SceneData.directionFlags[rotation];
                  offsetX = 0;
                  offsetY = 0;
                  secondFlags = 0;
                  scene.addWallDecorationPair(level, x, y, height, model, secondModel, flags, secondFlags, offsetX, offsetY, tag, config);
               } else if(type == 5) {
                  int offset = 16;
                  // A key of 0 means no wall is on the tile, so the default offset of 16 is kept.
                  // Otherwise the wall's spacing is used. The offset is then scaled by directionDx
                  // and directionDy for this rotation.
                  long packed = scene.getWallKey(level, x, y);
                  if(0L != packed) {
                     offset = ObjectLoader.getLocType(LongUtil.unpackId(packed)).spacing;
                  }

                  if(locType.mapIcon == -1 && locType.childIds == null) {
                     model = locType.getModel(4, rotation, heights, worldX, height, worldY);
                  } else {
                     model = new ModelCache2(locId, 4, rotation, level, x, y, locType.mapIcon, locType.obstructsGround, null);
                  }

                  flags = SceneData.directionFlags[rotation];
                  offsetX = offset * SceneData.directionDx[rotation];
                  offsetY = offset * SceneData.directionDy[rotation];
                  secondFlags = 0;
                  scene.addWallDecorationPair(level, x, y, height, model, secondModel, flags, secondFlags, offsetX, offsetY, tag, config);
               } else if(type == 6) {
                  // Diagonal decorations use half of the wall's spacing, 8 when there is no wall,
                  // and are scaled by diagonalDx and diagonalDy. Flags are 256 and the rotation is
                  // passed as the second flags.
                  int offset = 8;
                  long packed = scene.getWallKey(level, x, y);
                  if(packed != 0L) {
                     offset = ObjectLoader.getLocType(LongUtil.unpackId(packed)).spacing / 2;
                  }

                  if(locType.mapIcon == -1 && locType.childIds == null) {
                     model = locType.getModel(4, rotation + 4, heights, worldX, height, worldY);
                  } else {
                     model = new ModelCache2(locId, 4, rotation + 4, level, x, y, locType.mapIcon, locType.obstructsGround, null);
                  }

                  flags = 256;
                  offsetX = offset * SceneData.diagonalDx[rotation];
                  offsetY = offset * SceneData.diagonalDy[rotation];
                  secondFlags = rotation;
                  scene.addWallDecorationPair(level, x, y, height, model, secondModel, flags, secondFlags, offsetX, offsetY, tag, config);
               } else if(type == 7) {
                  // Turns the decoration to face the other way. Example: rotation 3 becomes 1. No
                  // offset is applied.
                  rotation = rotation + 2 & 3;
                  if(locType.mapIcon == -1 && locType.childIds == null) {
                     model = locType.getModel(4, rotation + 4, heights, worldX, height, worldY);
                  } else {
                     model = new ModelCache2(locId, 4, rotation + 4, level, x, y, locType.mapIcon, locType.obstructsGround, null);
                  }

                  flags = 256;
                  offsetX = 0;
                  offsetY = 0;
                  secondFlags = rotation;
                  scene.addWallDecorationPair(level, x, y, height, model, secondModel, flags, secondFlags, offsetX, offsetY, tag, config);
               } else if(type == 8) {
                  int offset = 8;
                  long packed = scene.getWallKey(level, x, y);
                  if(packed != 0L) {
                     offset = ObjectLoader.getLocType(LongUtil.unpackId(packed)).spacing / 2;
                  }

                  // Two models are built, one for the rotation and one for its opposite, both
                  // offset by the diagonal spacing.
                  int oppositeRotation = rotation + 2 & 3;
                  if(locType.mapIcon == -1 && locType.childIds == null) {
                     model = locType.getModel(4, rotation + 4, heights, worldX, height, worldY);
                     secondModel = locType.getModel(4, oppositeRotation + 4, heights, worldX, height, worldY);
                  } else {
                     model = new ModelCache2(locId, 4, rotation + 4, level, x, y, locType.mapIcon, locType.obstructsGround, null);
                     secondModel = new ModelCache2(locId, 4, oppositeRotation + 4, level, x, y, locType.mapIcon, locType.obstructsGround, null);
                  }

                  flags = 256;
                  offsetX = offset * SceneData.diagonalDx[rotation];
                  offsetY = offset * SceneData.diagonalDy[rotation];
                  secondFlags = rotation;
                  scene.addWallDecorationPair(level, x, y, height, model, secondModel, flags, secondFlags, offsetX, offsetY, tag, config);
               }

            }
         } else {
            if(locType.mapIcon == -1 && locType.childIds == null) {
               model = locType.getModel(type, rotation, heights, worldX, height, worldY);
            } else {
               model = new ModelCache2(locId, type, rotation, level, x, y, locType.mapIcon, locType.obstructsGround, null);
            }

            scene.addObject(level, x, y, height, 1, 1, model, 0, tag, config);
            // On levels above 0, types 12, 14, 15, 16 and 17 OR 2340 into Settings.flags for this
            // tile.
            if(type >= 12 && type <= 17 && type != 13 && level > 0) {
               Settings.flags[level][x][y] |= 2340;
            }

            if(locType.sizeZ != 0 && collisionMap != null) {
               collisionMap.markArea(x, y, sizeX, sizeY, locType.solid);
            }

         }
      } else {
         // Types 10 and 11 both build their model as type 10. Type 11 differs only in passing 256
         // to addObject.
         if(locType.mapIcon == -1 && locType.childIds == null) {
            model = locType.getModel(10, rotation, heights, worldX, height, worldY);
         } else {
            model = new ModelCache2(locId, 10, rotation, level, x, y, locType.mapIcon, locType.obstructsGround, null);
         }

         if(model != null) {
            boolean large = type == 11;
            // Shadows are written only when addObject returns true and castsShadow is set.
            if(scene.addObject(level, x, y, height, sizeX, sizeY, model, large?256:0, tag, config) && locType.castsShadow) {
               // The default shadow is 15. A LitModel uses a quarter of its height, capped at 30.
               // Example: height 100 gives 25, and height 200 gives 50, capped to 30.
               int shadow = 15;
               if(model instanceof LitModel) {
                  LitModel frame = (LitModel)model;
                  frame.calculateBounds();
                  shadow = frame.height / 4;
                  if(shadow > 30) {
                     shadow = 30;
                  }
               }

               // The loops run from 0 to sizeX and from 0 to sizeY inclusive, one cell past the
               // footprint on each axis. A cell is written only when its current value is lower
               // than the new shadow.
               for(int dx = 0; dx <= sizeX; ++dx) {
                  for(int dy = 0; dy <= sizeY; ++dy) {
                     if(shadow > MenuBuilder.flags[level][dx + x][dy + y]) {
                        MenuBuilder.flags[level][dx + x][dy + y] = (byte)shadow;
                     }
                  }
               }
            }
         }

         // The collision area uses the swapped footprint for rotations 1 and 3.
         if(locType.sizeZ != 0 && collisionMap != null) {
            collisionMap.markArea(x, y, sizeX, sizeY, locType.solid);
         }

      }
   }


}
