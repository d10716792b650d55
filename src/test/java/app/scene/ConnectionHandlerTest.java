/*
 * Puts the client in stage 30 with a scene built by MapLoader, calls showDisconnectMessage(1), and
 * checks that the client returns to stage 10 with the disconnect text in the second message line.
 */
package app.scene;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A lost game connection drops the game's caches and goes back to the login screen. */
public class ConnectionHandlerTest {

	@Test
	public void lostConnectionReturnsToTheLoginScreenWithItsMessage() {
		// in game, with the scene that the map load makes
		ClientState2.stage = 30;
		MapLoader.scene();
		ConnectionHandler.showDisconnectMessage(1);
		assertEquals(10, ClientState2.stage);
		assertEquals("You were disconnected from the server.", SortSettings.messageLine2);
	}
}
