/*
 * Runs the loading stages against a StandInServer on loopback, with the client pointed at a
 * temporary folder. It checks that loading text is drawn before loading ends and that the in-game
 * sprites and fonts come out of the loaded archives. It builds a spot animation's model and draws
 * one of the loaded crosses to compare it with its source image. tearDown closes the server and
 * log output, waits briefly for the cache queue to drain, resets the stage and deletes the folder.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Test;
import stubs.StandInServer;

/**
 * The loading stages (CacheLoading against the stand-in on loopback) make the fonts before the
 * last group is in, and load the in-game sprites that GameLoop, MinimapRenderer and TaskRunner
 * draw.
 */
public class LoadedArtTest {

	private StandInServer server;
	private File folder;

	@After
	public void tearDown() throws Exception {
		server.close();
		if (MessageLog.compressor != null && MessageLog.compressor.output != null) {
			MessageLog.compressor.output.close();
		}
		// Waits up to 200 polls of 10 ms for the cache queue to empty, so queued work is done
		// before the folder under it is deleted.
		for (int i = 0; i < 200 && !CacheHolder2.queue.isEmpty(); i++) {
			Thread.sleep(10);
		}
		ClientState2.stage = 0;
		try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(folder.toPath())) {
			// Paths are sorted in reverse so each file is deleted before the directory that holds
			// it.
			files.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		}
	}

	@Test
	public void loadingShowsTextAndLoadsTheInGameSprites() throws Exception {
		Properties ports = new Properties();
		ports.setProperty("game.port", "0");
		ports.setProperty("http.port", "0");
		server = StandInServer.start(cache -> { }, ports);
		folder = Files.createTempDirectory("art-test").toFile();
		StandInFixture.pointClient(folder, server);
		// Both are cleared so the asserts below see only what this load creates.
		Font.regular = null;
		PieceRequest.crossSprites = null;

		// The loading screen as Client.drawLoadingScreen draws it while the groups come in.
		int[] raster = new int[400 * 100];
		RasterBuffers.setBuffer(raster, 400, 100, null);
		RegionType.width = 400;
		Viewport.height = 100;
		boolean textWhileLoading = false;
		long end = System.currentTimeMillis() + 10000;
		while (ClientState2.stage == 0 && System.currentTimeMillis() < end) {
			CacheLoading.update();
			// The loading screen is drawn once, at step 20, and any white pixel counts as text,
			// since the bar itself is drawn without white.
			if (CacheLoading.step == 20 && !textWhileLoading) {
				Client.drawLoadingScreen(SortSettings.sortIndex, SortSettings.sortName);
				// the bar is blue, dark grey and black: a white pixel is the text
				for (int p : raster) {
					textWhileLoading |= p == 0xffffff;
				}
			}
			Thread.sleep(5);
		}
		assertEquals(10, ClientState2.stage);
		assertTrue("the loading text is drawn before the loading ends", textWhileLoading);

		// A spot animation (projectile, graphic) builds its model from the models archive: the
		// stand-in's placeholder model.
		ActorModel graphic = new ActorModel();
		graphic.modelId = -77;
		graphic.modelVersion = stubs.MapData.MODEL_ID;
		assertTrue(graphic.buildBaseModel() != null);

		// The names over players' heads (EntityOverlayRenderer) find their font by key.
		assertTrue(ClientState2.fontMap.get(FontIndex.fontKey) == OverlayFonts.nameFont);
		assertTrue(OverlayFonts.nameFont != null);

		// The stand-in's frames: 8 crosses, 7 map dots, 2 markers, 2 scroll bar arrows.
		assertEquals(8, PieceRequest.crossSprites.length);
		assertEquals(7, Overlays.mapDots.length);
		assertEquals(2, ArrayUtil.mapMarkers.length);
		assertEquals(2, Renderer.scrollbarSprites.length);

		// The red cross of an action click, drawn as GameLoop draws it (centred on the click),
		// shows the colour of the placeholder's image.
		BufferedImage png = ImageIO.read(StandInServer.DATA.resolve("art/cross/04-07.png").toFile());
		// The image's centre colour is masked to 24 bits, because the raster holds no alpha.
		int expected = png.getRGB(png.getWidth() / 2, png.getHeight() / 2) & 0xffffff;
		RasterBuffers.fillRect(0, 0, 400, 100, 0);
		// The sprite is drawn with its corner 8 pixels up and left of the click at (50, 40). The
		// expected index adds half the image's size to that corner to reach its centre.
		PieceRequest.crossSprites[4].draw(50 - 8, 40 - 8);
		assertNotEquals(0, expected);
		assertEquals(expected, raster[(40 - 8 + png.getHeight() / 2) * 400 + 50 - 8 + png.getWidth() / 2]);
	}
}
