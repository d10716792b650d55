/*
 * Checks that a player's movement value survives leaving and re-entering view. One bit buffer,
 * built from a string of 0s and 1s, is read in turn by HttpMethod.decodeMovement,
 * BaseNode.decodeCommand and decodeMovement again, all for slot 5. The test writes shared static
 * tables (players, moveSteps, localPlayerIndex), so tearDown resets slot 5 and the local index
 * after every run.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

/**
 * The player list keeps a player's movement value while the player is out of view: the player
 * update that removes it (HttpMethod.decodeMovement) saves it, the one that adds it again
 * (BaseNode.decodeCommand) gives it back.
 */
public class PlayerListTest {

    @After
    public void tearDown() {
        ClientState2.players[5] = null;
        PlayerTable.moveSteps[5] = 0;
        ClientState2.localPlayerIndex = 0;
    }

    /** The bits, most significant first, as BitBuffer.readBits reads them. */
    private static BitBuffer bits(String bits) {
        // One byte more than length / 8 leaves room for a final partial byte: the test's 38 bits
        // need 5 bytes.
        BitBuffer buffer = new BitBuffer(bits.length() / 8 + 1);
        for (int i = 0; i < bits.length(); ++i) {
            if (bits.charAt(i) == '1') {
                // Bit i goes into byte i >> 3, counting down from the high bit: bit 10 sets 0x20
                // in byte 1.
                buffer.data[i >> 3] |= (byte) (0x80 >> (i & 7));
            }
        }
        buffer.position = 0;
        // The bit cursor is synced after the byte position is rewound, so the first readBits
        // starts at bit 0.
        buffer.syncBitPosition();
        return buffer;
    }

    private static String number(int value, int width) {
        String binary = Integer.toBinaryString(value);
        // Left-pads to the width: 10 in 13 bits gives 0000000001010. A value wider than the width
        // makes the repeat count negative, and String.repeat throws.
        return "0".repeat(width - binary.length()) + binary;
    }

    @Test
    public void aPlayerOutOfViewKeepsItsMovementValue() {
        ClientState2.localPlayerIndex = 1;
        ClientConstants.baseX = 0;
        ColorSettings.revision = 0;
        Navigator player = new Navigator();
        player.teleportTo(10, 12);
        // This is the value the final leave must put back into moveSteps[5].
        player.defaultMove = 2;
        ClientState2.players[5] = player;

        // Out of view (no update block, move type 0, no re-add), back on tile (10, 12) (add:
        // type 0, no chained record, x and y in 13 bits, no update block), out again.
        String leave = "0" + "00" + "0";
        // 4 + 2 + 1 + 13 + 13 + 1 + 4 = 38 bits, read in order by the three decode calls.
        BitBuffer buffer = bits(leave + "00" + "0" + number(10, 13) + number(12, 13) + "0" + leave);
        HttpMethod.decodeMovement(buffer, 5);
        assertNull(ClientState2.players[5]);
        BaseNode.decodeCommand(buffer, 5);
        Navigator back = ClientState2.players[5];
        // The player comes back at the centre of tile 10: 10 * 128 + 64 = 1344.
        assertEquals(10 * 128 + 64, back.x);
        assertEquals(12 * 128 + 64, back.y);
        // Cleared here, so the last assertion only passes if the final decodeMovement writes
        // moveSteps[5] from the kept value.
        PlayerTable.moveSteps[5] = 0;
        HttpMethod.decodeMovement(buffer, 5);
        assertEquals(2, PlayerTable.moveSteps[5]);
    }
}
