/*
 * Checks that drawing an NPC's overlay queues its chat text as a frame label, with its position,
 * width, style, effect, ticks left and colour codes. It also checks that no label is added once
 * the label count is at capacity. The camera and scene state are static globals set directly by
 * the test. tearDown restores the name font and clears the label count.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import org.junit.After;
import org.junit.Test;

/**
 * An actor's overhead chat text queued by EntityOverlayRenderer as a label of the frame, the
 * labels ModelData's scene draw lays out and draws.
 */
public class OverheadChatLabelTest {

	private static final int W = 200, H = 100;
	/**
	 * Captured when the test instance is built, so tearDown can put back the font that the test
	 * swaps out.
	 */
	private final ClippedBlitter savedFont = OverlayFonts.nameFont;

	@After
	public void tearDown() {
		OverlayFonts.nameFont = savedFont;
		ClientState2.activeLabelCount = 0;
	}

	/**
	 * The camera of ActorOverheadTextTest puts the NPC's feet at (100, 57): its text "Hi" (two
	 * 8-pixel letters) is queued centred there, 2 rows lower, with its colour style, effect, ticks
	 * left and letter colours; a frame whose labels are full drops it.
	 */
	@Test
	public void chatTextBecomesALabelWithItsStyleAndEffect() {
		// These globals take the values that ObjectLoaderTest passes to scene.draw: camera 6464,
		// -800, 5464 with 256 and yaw 0.
		NetConfig.sequence = 50 * 128 + 64;
		CameraPosition.y = -800;
		MinimapRenderer.flags = 50 * 128 + 64 - 1000;
		PropertyStore.storeCount = 256;
		CameraState.yaw = 0;
		ClientState2.focalLength = 200;
		ClientState2.viewWidth = W;
		ClientState2.viewHeight = H;
		ClientState.timer = 0;
		// Tile flags and settings are zeroed on every plane, so map state left by other tests
		// cannot shift where the NPC projects.
		for (int[][] plane : SceneData.tileFlags) {
			for (int[] row : plane) {
				Arrays.fill(row, 0);
			}
		}
		for (byte[][] plane : SceneData.tileSettings) {
			for (byte[] row : plane) {
				Arrays.fill(row, (byte) 0);
			}
		}
		RasterBuffers.setBuffer(new int[W * H], W, H, null);
		PlayerTable.activeCount = 0;
		ClientState2.hintArrowType = 0;
		OverlayFonts.nameFont = InterfaceFixture.font();
		ActorState npc = new ActorState();
		npc.model = new NpcDefinition();
		// The centre of tile (50, 48): 50 * 128 + 64 = 6464 and 48 * 128 + 64 = 6208.
		npc.x = 50 * 128 + 64;
		npc.y = 48 * 128 + 64;
		npc.text = "Hi";
		npc.chatColor = 1;
		npc.chatEffect = 2;
		npc.chatTimer = 120;
		npc.chatCodes = new int[] {0xff0000, 0x00ff00};

		ClientState2.activeLabelCount = 0;
		EntityOverlayRenderer.drawEntityOverlay(npc, 0, 0, 0, W, H);
		assertEquals(1, ClientState2.activeLabelCount);
		assertEquals("Hi", ClientState2.labelText[0]);
		assertEquals(100, ClientState2.labelBaseX[0]);
		assertEquals(59, ClientState2.labelBaseY[0]);
		assertEquals(8, ClientState2.labelWidth[0]);
		assertEquals(1, ClientState2.labelStyle[0]);
		assertEquals(2, ClientState2.labelType[0]);
		assertEquals(120, ClientState2.labelValue[0]);
		// The label holds the actor's own chatCodes array rather than a copy of it.
		assertSame(npc.chatCodes, ClientState2.labelCache[0]);

		// With the count already at overlayCapacity, the call must leave it unchanged, so no label
		// is written past the end.
		ClientState2.activeLabelCount = ClientState2.overlayCapacity;
		EntityOverlayRenderer.drawEntityOverlay(npc, 0, 0, 0, W, H);
		assertEquals(ClientState2.overlayCapacity, ClientState2.activeLabelCount);
	}
}
