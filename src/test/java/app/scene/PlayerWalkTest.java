/*
 * Runs a whole client under Robolectric against a StandInServer listening on ports the OS picks.
 * The test logs in, then reads packets until the local player has a path state. It installs a flat
 * scene, chooses Walk here, and calls Client.update until the player's x reaches tile 57. Output
 * sent to System.out is captured and searched for the server's walk and step lines. Many client
 * statics change along the way, so tearDown restores System.out, closes the connection and server,
 * and clears or restores each static.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talrabex.mobile.LunaActivity;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Properties;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.PlayerData;
import stubs.StandInServer;

/**
 * The walk answered: logged in to the stand-in, its first packets read, "Walk here" chosen three
 * tiles east; the client's ticks send the walk, read the stand-in's player updates (one tile a
 * server tick) and step the player along, a few units a cycle, until it stands on the tile.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerWalkTest {

    private StandInServer server;
    /**
     * Kept so tearDown can put back the real System.out after the capturing stream replaces it.
     */
    private final PrintStream out = System.out;
    /**
     * The scratchInts array held before the test; tearDown restores it after the one-region array
     * set below.
     */
    private int[] regions;

    @After
    public void tearDown() throws Exception {
        System.setOut(out);
        if (ClientState2.connection != null) {
            // The stream is closed before the reference is dropped, so the socket does not stay
            // open into later tests.
            ClientState2.connection.closeStream();
            ClientState2.connection = null;
        }
        if (server != null) {
            server.close();
        }
        FlagTable.setState(0);
        Client.labelBoxEnabled = true;
        LoginFields.username = "";
        LoginFields.password = "";
        java.util.Arrays.fill(ClientState2.players, null);
        PlayerTable.activeCount = 0;
        PlayerTable.freeCount = 0;
        ClientState2.localPlayerIndex = 0;
        CombatLevels.localPlayer = null;
        MinimapRenderer.minimapSprite = null;
        ModelData2.scratchInts = regions;
        ClientState2.clickState = 0;
        ClientState2.destinationX = 0;
        ClientState2.destinationY = 0;
    }

    @Test
    public void theStandInsStepsWalkThePlayerCycleByCycle() throws Exception {
        regions = ModelData2.scratchInts;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The stream flushes on every println, so the log holds everything written by the time the
        // assertions search it.
        System.setOut(new PrintStream(log, true));
        Properties settings = new Properties();
        // Port 0 lets the OS choose a free port; gamePort() reports the one it chose.
        settings.setProperty("game.port", "0");
        settings.setProperty("http.port", "0");
        settings.setProperty("tick.ms", "20");
        server = StandInServer.start(cache -> {
        }, settings);
        Client client = new Client();
        client.activity = Robolectric.buildActivity(LunaActivity.class).get();
        Host.address = "127.0.0.1";
        Client.port = server.gamePort();
        // The revision is taken from the server's own settings, so client and server agree on it.
        ClientState2.revision = Integer.parseInt(server.settings.getProperty("revision"));
        WalkTest.openRootInterface();
        // No font is loaded here: the region packet's loading box is left out.
        Client.labelBoxEnabled = false;
        ScriptCommands.commandSink = new HuffmanDecoder(stubs.LoginService.huffmanLengths());

        // The login tells the player's slot; the first packets put the player on world tile
        // (3222, 3218), in the scene that starts 6 chunks before its chunk: tile (54, 50).
        FlagTable.setState(10);
        CacheIndex.setLoginState(2);
        LoginFields.username = server.settings.getProperty("account.email");
        LoginFields.password = server.settings.getProperty("account.password");
        ColorPalette.validateCredentials();
        assertEquals(PlayerData.SLOT, ClientState2.localPlayerIndex);
        // Polls up to 200 times, 10 ms apart, until the local player exists and has a path state.
        // If that never happens, the assertNotNull below fails.
        for (int i = 0; i < 200 && (CombatLevels.localPlayer == null || CombatLevels.localPlayer.pathState == null); ++i) {
            PacketQueue.readPackets(ClientState2.connection, 100);
            Thread.sleep(10);
        }
        Navigator player = CombatLevels.localPlayer;
        assertNotNull(player.pathState);
        // The centre of scene tile 54 is 54 * 128 + 64 = 6976.
        assertEquals(54 * 128 + 64, player.x);
        assertEquals(50 * 128 + 64, player.y);

        // The region is flat open ground (SceneTest's, region (50, 50)); the game is on.
        ModelData2.scratchInts = new int[] {50 << 8 | 50};
        MapRegion2.tileData = new byte[][] {SceneTest.flatRegion()};
        FileEntry.blobs = new byte[1][];
        OverlayDef.cache.clear();
        OverlayDef.index = new MemoryArchive(2).put(1, 0, new byte[] {1, 0x30, (byte) 0xa0, 0x30, 0});
        Rasterizer.buildHueTable(1.0);
        MapLoader.build(MapLoader.scene(), ClientState2.collisionMaps);
        FlagTable.setState(30);
        // The stand-in's area sound (SoundPlayerTest's) is left out: no sound archive here.
        Client.queuedSoundCount = 0;

        // "Walk here" (menu op 23) marks the yellow cross; the frame finds tile (57, 50).
        OpcodeHandler.dispatch(0, 0, 23, 0, 0, "Walk here", 300, 200);
        // A clickState of 1 is the cross the walk option marks.
        assertEquals(1, ClientState2.clickState);
        // Set by hand to the tile the frame's pick reports.
        Scene.selectedX = 57;
        Scene.selectedY = 50;
        boolean between = false;
        int cycles = 0;
        // Stops once x reaches the centre of tile 57, 57 * 128 + 64 = 7360, or after 1000 cycles.
        for (; cycles < 1000 && player.x != 57 * 128 + 64; ++cycles) {
            client.update();
            // Records whether any cycle left x off a tile centre, which means the player was
            // between two tiles.
            between |= player.x % 128 != 64;
            // cycles == 18 follows the 19th update and cycles == 19 the 20th, so the cross lasts
            // exactly 20 updates.
            if (cycles == 18) {
                assertEquals(1, ClientState2.clickState);
            } else if (cycles == 19) {
                // 20 cycles of cross
                assertEquals(0, ClientState2.clickState);
            }
            Thread.sleep(1);
        }
        assertTrue(log.toString(), log.toString().contains("walk to 3225, 3218"));
        assertTrue(log.toString(), log.toString().contains("player steps to 3225, 3218"));
        assertEquals(57 * 128 + 64, player.x);
        assertEquals(50 * 128 + 64, player.y);
        // It walked there, through the points between the tiles, and no step was left.
        assertTrue(between);
        // Three tiles are 3 * 128 = 384 units; at 16 units a cycle that takes 24 cycles, so
        // needing more proves the move was spread over cycles.
        assertTrue(cycles > 3 * 128 / 16);
        // Facing east (1536), the way the steps went, after a turn of 32 units a cycle.
        for (int i = 0; i < 20; ++i) {
            client.update();
        }
        assertEquals(0, player.pathLength);
        assertEquals(1536, player.orientation);
    }
}
