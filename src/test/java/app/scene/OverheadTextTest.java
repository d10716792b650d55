/*
 * Decodes a player update that carries overhead text into a player. It then runs the client tick
 * to check that the text is still present after 149 ticks and gone after the 150th. The player
 * array and player table are static and shared, so tearDown empties them and resets the stage.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talrabex.mobile.LunaActivity;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A player's overhead text (update mask 32 of the player update) lasts the 150 client cycles the
 * mask gives it: Client.update counts it down with the player's step and then drops it.
 */
@RunWith(RobolectricTestRunner.class)
public class OverheadTextTest {

	@After
	public void tearDown() {
		Arrays.fill(ClientState2.players, null);
		PlayerTable.activeCount = 0;
		ClientState2.stage = 0;
	}

	@Test
	public void overheadTextEndsAfter150Cycles() {
		Client client = new Client();
		client.activity = Robolectric.buildActivity(LunaActivity.class).get();
		CombatLevels.localPlayer = null;
		Arrays.fill(ClientState2.players, null);
		Arrays.fill(PlayerTable.flags, (byte) 0);
		Navigator player = new Navigator();
		player.teleportTo(50, 50);
		ClientState2.players[3] = player;
		// Slot 3 is the only active entry, so decodeRegion applies the update to that player.
		PlayerTable.queue[0] = 3;
		PlayerTable.activeCount = 1;
		PlayerTable.freeCount = 0;
		// Player 3: an update with a block, no move (bits 1, 1, 00: 0xC0); mask 32, the text "Hi".
		BitBuffer buffer = new BitBuffer(5);
		buffer.writeByte(0xC0);
		buffer.writeByte(32);
		buffer.writeString("Hi");
		// Rewound so that decodeRegion reads from the first byte written.
		buffer.position = 0;
		SceneLoader.decodeRegion(buffer, 5);
		assertEquals("Hi", player.text);

		// The stage is set to 30 before the ticks run. tearDown puts it back to 0.
		ClientState2.stage = 30;
		for (int cycle = 0; cycle < 149; ++cycle) {
			client.update();
		}
		assertEquals("Hi", player.text);
		// One tick is left on the timer, so the 150th update takes it to zero and clears the text.
		assertEquals(1, player.chatTimer);
		client.update();
		assertNull(player.text);
	}
}
