/*
 * Runs one frame of the client's loading stage (25) under Robolectric and checks the message box's
 * white outline and black inside. The bold font is decoded from a cache built in memory, through
 * an Archive whose fetch copies groups from that builder. The log compressor is taken away while
 * the client starts, and tearDown stops the worker and restores the compressor, the cursor font
 * and the load counters.
 */
package app.scene;

import static org.junit.Assert.assertEquals;

import com.talrabex.mobile.LunaActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.ArtData;
import stubs.CacheBuilder;

/** After the login the frames of the loading stage (25) show the loading message in its box. */
@RunWith(RobolectricTestRunner.class)
public class LoadingMessageTest {

	/**
	 * Read when the instance is created, so tearDown can restore the font this test replaces.
	 */
	private final ClippedBlitter font = ClientState.cursor;
	private Compressor cache;

	@After
	public void tearDown() {
		StandInFixture.stopWorker();
		MessageLog.compressor = cache;
		ClientState.cursor = font;
		ClientState2.loadPhase = 0;
		ClientState2.loadCurrent = 0;
		ClientState2.loadMax = 0;
		ClientState2.stage = 0;
	}

	@Test
	public void theLoadingStageDrawsTheMessageBox() {
		CacheBuilder builder = new CacheBuilder();
		ArtData.add(builder);
		builder.build();
		// getProgress always reports 100 and fetch copies the group straight from the builder, so
		// getFile can read fonts without any network.
		Archive fonts = new Archive(false, false) {
			@Override
			public int getProgress(int group) {
				return 100;
			}

			@Override
			public void fetch(int group) {
				this.entries[group] = builder.get(ArtData.FONTS, group);
			}
		};
		// The archive's index comes from the builder's group 255 entry for FONTS and has to be
		// decoded before getFile is called.
		fonts.decodeIndex(builder.get(255, ArtData.FONTS));
		ClientState.cursor = MapSection.decode(fonts.getFile(ArtData.FONT_BOLD, 0, null));
		// The current compressor is kept so tearDown can put it back, and it is set to null while
		// the client initializes.
		cache = MessageLog.compressor;
		MessageLog.compressor = null;
		Client client = new Client();
		client.activity = Robolectric.buildActivity(LunaActivity.class).get();
		client.activity.canvasWidth = 300;
		client.activity.canvasHeight = 100;
		client.surface = new imaging.ImageBuffer(300, 100);
		client.initialize();
		// Phase 1 with half the map files still to come: "Loading - please wait.<br> (25%)".
		ClientState2.loadPhase = 1;
		ClientState2.loadMax = 10;
		ClientState2.loadCurrent = 5;
		ClientState2.stage = 25;
		// updateFrame draws the frame into FrameBuffer.current, which the asserts then read.
		client.updateFrame();

		int[] pixels = FrameBuffer.current.pixels;
		// the white outline from (6, 6), black inside it, the background beyond it
		assertEquals(0xffffff, pixels[6 + 6 * 300] & 0xffffff);
		assertEquals(0xffffff, pixels[6 + 30 * 300] & 0xffffff);
		assertEquals(0, pixels[7 + 7 * 300] & 0xffffff);
	}
}
