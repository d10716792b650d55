/*
 * Reads one movement record per call from a BitBuffer for one index into the PlayerTable and
 * ClientState2.players arrays. A 2-bit opcode picks the record. Opcode 0 builds and places a new
 * Navigator from the stored per-index data, while opcodes 1, 2 and 3 only rewrite the packed tile
 * and rotation in PlayerTable.positions.
 */
package app.scene;

import app.annotation.Descriptor;
import app.annotation.HashAnnotation;
import app.annotation.MemberAlias;

/**
 * Decodes per-index movement records from a bit stream into PlayerTable.positions and
 * ClientState2.players.
 */
@MemberAlias("rh")
public class BaseNode extends BaseCommand {

   /** The world the entry is on; 0 when offline. */
   @MemberAlias("au")
   @HashAnnotation(intValue = -977987065)
   public int world;
   /** The order the entry was added in. */
   @MemberAlias("aa")
   @HashAnnotation(intValue = -461792485)
   public int sortIndex;
   /**
    * Starts at -1; decodeCommand never reads or writes it.
    */
   @MemberAlias("ab")
   @HashAnnotation(intValue = -1077063835)
   public int rank = -1;

   /**
    * Returns true only when opcode 0 created a Navigator. Each branch must read exactly its own
    * bit widths, or every later record in the stream goes out of step.
    */
   @MemberAlias("au")
   @Descriptor(descriptor = "(Luo;II)Z")
   public static boolean decodeCommand(BitBuffer buffer, int index) {
      // packed position: rotation in bits 28-29, x in bits 14-21, y in bits 0-7
      int opcode = buffer.readBits(2);
      if(0 == opcode) {
         // A set bit first decodes another whole record for the same index, and that call's result
         // is discarded.
         boolean hasChained = buffer.readBits(1) != 0;
         if(hasChained) {
            decodeCommand(buffer, index);
         }

         int localX = buffer.readBits(13);
         int localY = buffer.readBits(13);
         boolean flagged = buffer.readBits(1) == 1;
         if(flagged) {
            PlayerTable.lastSeen[PlayerTable.lastTick++] = index;
         }

         // Creating a player over an existing one throws, so opcode 0 may only arrive for an empty
         // slot.
         if(ClientState2.players[index] != null) {
            throw new RuntimeException();
         } else {
            Navigator navigator = new Navigator();
            ClientState2.players[index] = navigator;
            navigator.turnSpeed = index;
            if(PlayerTable.buffers[index] != null) {
               navigator.readFromStream(PlayerTable.buffers[index]);
            }

            navigator.defaultMove = PlayerTable.moveSteps[index];
            navigator.targetIndex = PlayerTable.targets[index];
            int packed = PlayerTable.positions[index];
            navigator.pathSpeeds[0] = PlayerTable.players[index];
            navigator.moveSpeed = (byte)(packed >> 28);
            // World coordinates join the 13-bit local offset with the stored tile times 8192 and
            // then subtract the base; e.g. tileX 3 and localX 100 give 24676 -
            // ClientConstants.baseX.
            navigator.teleportTo(localX + (packed >> 14 & 255) * 8192 - ClientConstants.baseX, localY + (packed & 255) * 8192 - ColorSettings.revision);
            navigator.hidden = false;
            return true;
         }
      } else if(opcode == 1) {
         int rotationDelta = buffer.readBits(2);
         int[] positions = PlayerTable.positions;
         // The low 28 bits are kept and the rotation becomes (old + delta) mod 4; e.g. rotation 3
         // plus delta 2 gives 1.
         positions[index] = (positions[index] & 268435455) + (((rotationDelta + (positions[index] >> 28)) & 3) << 28);
         return false;
      } else if(opcode == 2) {
         // The low three bits choose the step direction and the top two bits the rotation change.
         int delta = buffer.readBits(5);
         int direction = delta & 7;
         int rotation = delta >> 3;
         int[] positions = PlayerTable.positions;
         rotation = rotation + (positions[index] >> 28) & 3;
         int tileX = positions[index] >> 14 & 255;
         int tileY = positions[index] & 255;
         // direction 0-7 steps to one of the eight neighbouring tiles
         if(direction == 0) {
            --tileX;
            --tileY;
         }

         if(direction == 1) {
            --tileY;
         }

         if(direction == 2) {
            ++tileX;
            --tileY;
         }

         if(direction == 3) {
            --tileX;
         }

         if(direction == 4) {
            ++tileX;
         }

         if(direction == 5) {
            --tileX;
            ++tileY;
         }

         if(direction == 6) {
            ++tileY;
         }

         if(direction == 7) {
            ++tileX;
            ++tileY;
         }

         positions[index] = tileY + (tileX << 14) + (rotation << 28);
         return false;
      } else {
         int delta = buffer.readBits(18);
         int[] positions = PlayerTable.positions;
         int packed = positions[index];
         // The 18 bits carry a rotation change in bits 16-17, an x change in bits 8-15 and a y
         // change in bits 0-7, each added with wraparound; e.g. tileX 10 plus 250 gives 4.
         positions[index] = (((delta >> 8 & 255) + (packed >> 14) & 255) << 14) + ((delta & 255) + packed & 255) + (((packed >> 28) + (delta >> 16) & 3) << 28);
         return false;
      }
   }
}
