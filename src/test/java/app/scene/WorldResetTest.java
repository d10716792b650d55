/*
 * Runs TrackDecoder.resetWorld against a client given just enough global state, then checks that
 * the social lists are emptied and that script command 3600 afterwards gives -2. setUp saves the
 * globals it replaces and points the data and home directories at a fresh temporary folder. It
 * then installs a new client, connection, sampler, preferences store, empty config archive, slot
 * pool, session cache and client arrays. tearDown puts the saved values back, then deletes the
 * folder's files and the folder.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The world reset (TrackDecoder.resetWorld, the first step of ClientState3.resetState). */
public class WorldResetTest {

    private File folder;
    private Client instance;
    private ThreadTask sampler;
    private ConnectionHandler connection;
    private PropertyStore preferences;
    private Archive config;
    private SocialState social;
    private GameType type;
    private File dataDir;
    private String homeDirectory;

    @Before
    public void setUp() throws Exception {
        instance = Client.instance;
        sampler = PlayerEntry.cache;
        connection = Client.connection;
        preferences = ModelSlots.pendingRequests;
        config = Settings.configArchive;
        social = ArrayUtils.socialState;
        type = ShadeUtil.type;
        dataDir = ScreenLayout.dataDir;
        homeDirectory = LoginFields.homeDirectory;
        // What a client in game holds when the reset comes: its connection, sampler and
        // preferences (an empty config archive, a preferences file in a folder of its own).
        folder = Files.createTempDirectory("world-reset-test").toFile();
        ShadeUtil.type = GameType.game2;
        ScreenLayout.dataDir = folder;
        LoginFields.homeDirectory = folder.getPath();
        Settings.configArchive = new MemoryArchive(20);
        ModelSlots.pendingRequests = new PropertyStore();
        Client.instance = new Client();
        Client.connection = new ConnectionHandler();
        PlayerEntry.cache = new ThreadTask();
        ArrayUtils.slotPool = new SlotPool();
        Client.sessionCache = new BucketCache(8);
        Client.pendingComponent = -1;
        // The arrays are sized only as far as this client state needs; their contents start empty.
        Client.hitTestTargets = new Object[8];
        Client.hitTestFlags = new boolean[8];
        Client.sceneFlags = new boolean[100];
        Client.cachedSprites = new Object[1];
        Client.cachedModels = new Object[1];
        Client.options = new MenuOption[8];
    }

    @After
    public void tearDown() {
        Client.instance = instance;
        PlayerEntry.cache = sampler;
        Client.connection = connection;
        ModelSlots.pendingRequests = preferences;
        Settings.configArchive = config;
        ArrayUtils.socialState = social;
        ShadeUtil.type = type;
        ScreenLayout.dataDir = dataDir;
        LoginFields.homeDirectory = homeDirectory;
        // Files go first because File.delete removes a directory only when it is empty.
        for (File file : folder.listFiles()) {
            file.delete();
        }
        folder.delete();
    }

    /**
     * The friend and ignore lists of the account are emptied and the friend list reads as
     * loading again (script op 3600 gives -2 in place of a count), until the server sends the lists after a login.
     */
    @Test
    public void resetEmptiesTheFriendAndIgnoreLists() {
        // The same object is stored in the global and kept in lists, so the checks after the reset
        // look at exactly what the reset saw.
        SocialState lists = ArrayUtils.socialState = new SocialState(null);
        lists.friends.add(new Username("abel", null), null);
        lists.friends.add(new Username("cleo", null), null);
        lists.ignores.add(new Username("dora", null), null);
        lists.listType = 2;

        // Called directly, with no login or server, so the lists are not filled again afterwards.
        TrackDecoder.resetWorld();

        assertEquals(0, lists.friends.size);
        assertEquals(0, lists.ignores.size);
        assertFalse(lists.containsFriend(new Username("abel", null)));
        assertFalse(lists.containsIgnore(new Username("dora", null)));
        // The stack is reset so command 3600 writes at index 0; its one result is then popped.
        WidgetCache.stackPointer = 0;
        assertEquals(1, ScriptCommands.runCommand(3600));
        assertEquals(-2, SceneLoader.indexBuffer[--WidgetCache.stackPointer]);
    }
}
