/*
 * Saves and reloads the preferences file through ClientPreferences. Each test writes fields on the
 * shared Mixer.settings and saves them, either directly or through Debug.saveSettings, into a
 * temporary folder set as ScreenLayout.dataDir. It then reads a fresh instance with load, as the
 * next start would. setUp saves and replaces the data folder, game type, settings and pending
 * store, and tearDown restores them and deletes every file so runs do not see each other's files.
 * The last test covers ArchiveSpriteLoader.loadUsername copying the remembered name into the login
 * field.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The player's preferences file (preferences.dat): what the client saves and reads back at start. */
public class ClientPreferencesTest {

	private File folder;
	private File dataDir;
	private GameType type;
	private ClientPreferences settings;
	private PropertyStore store;

	@Before
	public void setUp() throws IOException {
		folder = Files.createTempDirectory("preferences-test").toFile();
		dataDir = ScreenLayout.dataDir;
		type = ShadeUtil.type;
		settings = Mixer.settings;
		store = ModelSlots.pendingRequests;
		ScreenLayout.dataDir = folder;
		ShadeUtil.type = GameType.game2;
		ModelSlots.pendingRequests = null;
		Mixer.settings = new ClientPreferences();
	}

	@After
	public void tearDown() {
		ScreenLayout.dataDir = dataDir;
		ShadeUtil.type = type;
		Mixer.settings = settings;
		ModelSlots.pendingRequests = store;
		LoginFields.username = "";
		for (File file : folder.listFiles()) {
			file.delete();
		}
		folder.delete();
	}

	/**
	 * A new instance that loads from the file, so nothing carries over from the instance that
	 * saved.
	 */
	private static ClientPreferences nextStart() {
		ClientPreferences read = new ClientPreferences();
		read.load();
		return read;
	}

	@Test
	public void aVolumeChangeIsSavedAndReadAtTheNextStart() {
		// The effects volume op saves at once (TaskRunner.setVolume: Mixer.settings, then Debug.saveSettings).
		Mixer.settings.effectVolume = 40;
		Mixer.settings.areaVolume = 0;
		Mixer.settings.displayMode = 2;
		Mixer.settings.roofsHidden = true;
		Mixer.settings.hideFps = false;
		Mixer.settings.brightness = 0.6D;
		Debug.saveSettings();
		assertTrue(new File(folder, "preferences.dat").exists());

		ClientPreferences read = nextStart();
		// Level was never set, yet it reads 255, the default a new instance gets.
		assertEquals(255, read.level);
		assertEquals(40, read.effectVolume);
		assertEquals(0, read.areaVolume);
		assertEquals(2, read.displayMode);
		assertTrue(read.roofsHidden);
		assertFalse(read.hideFps);
		assertFalse(read.alternateRenderer);
		assertEquals(0.6D, read.brightness, 1e-9);
		assertNull(read.rememberedUsername);
	}

	@Test
	public void aForgottenNameStaysForgottenThoughTheOlderFileWasLonger() {
		Mixer.settings.rememberedUsername = "someone.with.a.long.name@example.com";
		Mixer.settings.save();
		Mixer.settings.rememberedUsername = null;
		Mixer.settings.level = 7;
		// The second save is shorter than the first; reading it back shows that no tail of the old
		// name remains.
		Mixer.settings.save();

		ClientPreferences read = nextStart();
		assertNull(read.rememberedUsername);
		assertEquals(7, read.level);
	}

	@Test
	public void aFileOfAnotherLayoutOrCutShortKeepsTheDefaults() throws IOException {
		File file = new File(folder, "preferences.dat");
		// An unknown version leaves every default in place: effect volume stays 127.
		Files.write(file.toPath(), new byte[] { 9, 1, 2, 3, 1, 0, 0, 0, 3, (byte) 232 });
		assertEquals(127, nextStart().effectVolume);
		// version 1 with a remembered name announced but its bytes cut off
		Files.write(file.toPath(), new byte[] { 1, 1, 2, 3, 1, 8, 0, 0, 3, (byte) 232, 'a' });
		ClientPreferences read = nextStart();
		assertEquals(255, read.level);
		assertNull(read.rememberedUsername);
	}

	@Test
	public void aRememberedNameFillsOnlyAnEmptyLoginBox() {
		Mixer.settings.rememberedUsername = "player@example.com";
		LoginFields.username = "typed@example.com";
		ArchiveSpriteLoader.loadUsername();
		assertEquals("typed@example.com", LoginFields.username);
		LoginFields.username = "";
		ArchiveSpriteLoader.loadUsername();
		assertEquals("player@example.com", LoginFields.username);
	}
}
