/*
 * Places two in-view players and one NPC in the shared client tables. Each case then runs
 * SceneLoader.decodeRegion on a hand-built four-byte update, followed by one
 * PlayerTemplate.updateMovement, and reads the local player's target orientation. setUp builds the
 * view state and tearDown empties the arrays and counters, so no other test sees these actors.
 */
package app.scene;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Update mask 4 of the player update (SceneLoader.decodeRegion): the actor the player faces, which
 * the next cycle's movement step (PlayerTemplate.updateMovement) turns it towards.
 */
public class PlayerUpdateTest {

    /**
     * Player 3, whose targetOrientation each case checks after its movement step.
     */
    private Navigator local;

    @Before
    public void setUp() {
        Arrays.fill(ClientState2.players, null);
        Arrays.fill(ClientState2.npcs, null);
        Arrays.fill(PlayerTable.flags, (byte) 0);
        // Players 3 (on tile (50, 50)) and 7 (three tiles east of it) are in view.
        local = new Navigator();
        local.teleportTo(50, 50);
        Navigator other = new Navigator();
        other.teleportTo(53, 50);
        ClientState2.players[3] = local;
        ClientState2.players[7] = other;
        // decodeRegion walks the queue up to activeCount, in this order: slot 3 first, then slot
        // 7.
        PlayerTable.queue[0] = 3;
        PlayerTable.queue[1] = 7;
        PlayerTable.activeCount = 2;
        PlayerTable.freeCount = 0;
        // An NPC three tiles north.
        ActorState npc = new ActorState();
        npc.x = 50 * 128 + 64;
        npc.y = 53 * 128 + 64;
        ClientState2.npcs[5] = npc;
        ClientState2.cycle = 10;
    }

    @After
    public void tearDown() {
        Arrays.fill(ClientState2.players, null);
        Arrays.fill(ClientState2.npcs, null);
        PlayerTable.activeCount = 0;
        ClientState2.cycle = 0;
    }

    /**
     * One update: player 3 has an update block with only mask 4 and the given value, player 7
     * none (bits 1, 1, 00; then 0, 00; padded: 0xC0), both in the first pass (their flags
     * cleared; no free slot read); then one movement step of player 3.
     */
    private void faceUpdate(int value) {
        // Flags and freeCount are reset on every call, so repeated updates in one test each start
        // from the state set up in setUp.
        Arrays.fill(PlayerTable.flags, (byte) 0);
        PlayerTable.freeCount = 0;
        // Four bytes: the bit header, the mask byte, and the two-byte face value.
        BitBuffer buffer = new BitBuffer(4);
        buffer.writeByte(0xC0);
        buffer.writeByte(4);
        buffer.writeShort(value);
        buffer.position = 0;
        // The length passed matches the four bytes written.
        SceneLoader.decodeRegion(buffer, 4);
        PlayerTemplate.updateMovement(local);
    }

    @Test
    public void mask4TurnsThePlayerTowardsAPlayerOrAnNpcUntilNone() {
        // Player 7 (32768 + slot): east, the way a step east faces (1536).
        faceUpdate(32768 + 7);
        assertEquals(1536, local.targetOrientation);
        // NPC 5 (its index): north (1024).
        faceUpdate(5);
        assertEquals(1024, local.targetOrientation);
        // 65535: none; the player no longer follows the NPC round.
        faceUpdate(65535);
        // Moving the NPC due east would give 1536 if the player still followed it; the expected
        // 1024 shows that 65535 dropped the target.
        ClientState2.npcs[5].x = 53 * 128 + 64;
        ClientState2.npcs[5].y = 50 * 128 + 64;
        PlayerTemplate.updateMovement(local);
        assertEquals(1024, local.targetOrientation);
    }
}
