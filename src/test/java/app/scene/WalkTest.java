/*
 * Drives the client end to end against a StandInServer on loopback. It builds the flat SceneTest
 * region through MapLoader, opens the root interface and logs in through
 * ColorPalette.validateCredentials. It then feeds presses and taps through InterfaceFixture and
 * reads the server's log, captured by redirecting System.out. loggedInOverTheFlatRegion must run
 * before any input, and drawScene runs as a frame would: after the menu choice for the walk,
 * before the press for the NPC. Nearly all the state touched is static, so tearDown closes the
 * connection and server and resets each field the tests set.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrabex.mobile.LunaActivity;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Properties;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.InterfaceData;
import stubs.MapData;
import stubs.NpcData;
import stubs.StandInServer;

/**
 * The walk: logged in to the stand-in, over a flat region built as the client builds it, a long
 * press on the ground of the root interface's 3D view opens the menu, "Walk here" is chosen, the
 * next frame finds the tile and the next tick sends the walk, which the stand-in logs.
 */
@RunWith(RobolectricTestRunner.class)
public class WalkTest {

    /**
     * Frame size; with drawScene's camera, its middle (200, 150) lands on the ground of tile (50,
     * 48).
     */
    private static final int W = 400;
    private static final int H = 300;

    private StandInServer server;
    /**
     * The real System.out, saved so tearDown can restore it after the log redirect.
     */
    private final PrintStream out = System.out;

    @After
    public void tearDown() throws Exception {
        System.setOut(out);
        if (ClientState2.connection != null) {
            ClientState2.connection.closeStream();
            ClientState2.connection = null;
        }
        if (server != null) {
            server.close();
        }
        FlagTable.setState(0);
        LoginFields.username = "";
        LoginFields.password = "";
        CombatLevels.localPlayer = null;
        MinimapRenderer.minimapSprite = null;
        MapRenderer.instance = null;
        ModelData2.scratchInts = null;
        ClientState2.showMenu = false;
        ClientState2.destinationX = 0;
        ClientState2.destinationY = 0;
        ClientState2.clickState = 0;
        ClientState2.npcCount = 0;
        ClientState2.npcs[NpcData.GUARD] = null;
        Settings.configArchive = null;
        ItemDef.modelArchive = null;
        LoginController.npcCache.clear();
        NpcDefinition.modelCache.clear();
    }

    /** The root interface with its 3D view (content type 1337) and a plain layer for the minimap. */
    static void openRootInterface() {
        // Sized ROOT + 2 so index ROOT is in range.
        MemoryArchive interfaces = new MemoryArchive(InterfaceData.ROOT + 2);
        List<byte[]> files = InterfaceData.rootInterface();
        files.set(InterfaceData.MINIMAP, InterfaceFixture.plainLayer());
        for (int file = 0; file < files.size(); ++file) {
            interfaces.put(InterfaceData.ROOT, file, files.get(file));
        }
        GameArchives.scripts = new MemoryArchive(300);
        ModelTemplate.pool.clear();
        Interfaces.open(interfaces, null, new MemoryArchive(1), new MemoryArchive(1));
        Interfaces.loader.smallCache.put(InterfaceFixture.font(), InterfaceData.FONT_ID);
        ClientState2.selectedIndex = InterfaceData.ROOT;
        assertTrue(Interfaces.loader.loadWidget(InterfaceData.ROOT));
        EntryLayout.apply(Interfaces.loader.widgets[InterfaceData.ROOT], -1);
    }

    /** The frame's scene draw: from 800 above and 1000 south of tile (50, 50), pitch 256 (SceneTest). */
    private static void drawScene() {
        // 50 * 128 + 64 = 6464 is the middle of tile 50 in 128-unit tiles. The camera sits 1000
        // units south of it, at z 5464, and at height -800.
        MinimapRenderer.minimapSprite.draw(50 * 128 + 64, -800, 50 * 128 + 64 - 1000, 256, 0, 3);
    }

    /**
     * Logged in to the stand-in (which then logs what the client sends), over the flat region of
     * SceneTest drawn in the root interface's 3D view, standing on tile (50, 40); the log.
     */
    private ByteArrayOutputStream loggedInOverTheFlatRegion() throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush makes each server log line reach the buffer as it is printed, which awaitLog
        // depends on.
        System.setOut(new PrintStream(log, true));
        Properties ports = new Properties();
        // Port 0 for both; the game port actually used is read back via gamePort() below.
        ports.setProperty("game.port", "0");
        ports.setProperty("http.port", "0");
        server = StandInServer.start(cache -> {
        }, ports);

        // The frame, its 3D view and the flat region of SceneTest (region (50, 50) from scene tile 20).
        RegionType.width = W;
        Viewport.height = H;
        RasterBuffers.setBuffer(new int[W * H], W, H, new float[W * H]);
        RasterBuffers.setClip(0, 0, W, H);
        Rasterizer.updateScanlines();
        Rasterizer.buildHueTable(1.0);
        ClientState2.focalLength = 200;
        ClientState2.viewWidth = W;
        ClientState2.viewHeight = H;
        OverlayDef.cache.clear();
        OverlayDef.index = new MemoryArchive(2).put(1, 0, new byte[] {1, 0x30, (byte) 0xa0, 0x30, 0});
        // 50 * 64 - 20 = 3180, so scene tile 20 is world 3200, the first tile of region 50, on
        // both axes; ColorSettings.revision holds the base y.
        ClientConstants.baseX = 50 * 64 - 20;
        ColorSettings.revision = 50 * 64 - 20;
        // The region id packs x << 8 | y: 50 << 8 | 50 = 12850, paired with the single tile data
        // entry below.
        ModelData2.scratchInts = new int[] {50 << 8 | 50};
        MapRegion2.tileData = new byte[][] {SceneTest.flatRegion()};
        FileEntry.blobs = new byte[1][];
        MinimapRenderer.minimapSprite = null;
        ClientState.timer = 0;
        // Needs the base coordinates and region tables set above; it writes into the shared
        // collision maps.
        MapLoader.build(MapLoader.scene(), ClientState2.collisionMaps);
        openRootInterface();

        // Logged in (the stand-in then logs what the client sends), standing on tile (50, 40).
        Client client = new Client();
        // Robolectric supplies the activity object the client holds.
        client.activity = Robolectric.buildActivity(LunaActivity.class).get();
        Host.address = "127.0.0.1";
        Client.port = server.gamePort();
        // Revision and credentials come from the server's own settings, so the login matches
        // however it is configured.
        ClientState2.revision = Integer.parseInt(server.settings.getProperty("revision"));
        FlagTable.setState(10);
        CacheIndex.setLoginState(2);
        LoginFields.username = server.settings.getProperty("account.email");
        LoginFields.password = server.settings.getProperty("account.password");
        ColorPalette.validateCredentials();
        // Stage 25 after validateCredentials is the logged-in check; the connection it opens is
        // what flushOutput and tearDown use later.
        assertEquals(25, ClientState2.stage);
        Navigator player = new Navigator();
        // Tile (50, 40) is 8 tiles from the tile pressed later, (50, 48), so the walk has a real
        // destination.
        player.teleportTo(50, 40);
        CombatLevels.localPlayer = player;
        return log;
    }

    /** Waits for the stand-in to log the line. */
    private static void awaitLog(ByteArrayOutputStream log, String line) throws InterruptedException {
        // Up to 200 polls 10 ms apart, about 2 seconds, because the line may arrive some time
        // after the flush.
        for (int i = 0; i < 200 && !log.toString().contains(line); ++i) {
            Thread.sleep(10);
        }
        // On failure the message is the whole log so far.
        assertTrue(log.toString(), log.toString().contains(line));
    }

    @Test
    public void aLongPressOnTheGroundThenWalkHereSendsTheWalkToTheStandIn() throws Exception {
        ByteArrayOutputStream log = loggedInOverTheFlatRegion();
        // A long press at the middle of the view (the ground of tile (50, 48), SceneTest): the
        // menu opens there; "Walk here", the top entry, is its first row (menu y 150 + 45).
        InterfaceFixture.press(W / 2, H / 2, 1);
        InterfaceFixture.press(W / 2, H / 2, 2);
        InterfaceFixture.release();
        assertTrue(ClientState2.showMenu);
        // Menu arrays are filled from the bottom row up, so the last index is the top row.
        assertEquals("Walk here", ClientState2.menuActions[ClientState2.menuOptionsCount - 1]);
        // y 185 lies inside the first row, 10 above 150 + 45.
        InterfaceFixture.tap(W / 2, 150 + 45 - 10);
        drawScene();
        // The walk goes out on this call; flushOutput then pushes the buffered bytes to the server
        // before the log is polled.
        Scene.sendWalk();
        ClientState2.connection.flushOutput();

        // Scene tile (50, 48) is world (3180 + 50, 3180 + 48); its flag shows on the minimap.
        awaitLog(log, "walk to 3230, 3228");
        // The destination stays in scene tiles, unlike the world coordinates in the log.
        assertEquals(50, ClientState2.destinationX);
        assertEquals(48, ClientState2.destinationY);
    }

    @Test
    public void anNpcInTheViewGetsItsOptionsAndTalkToReachesTheStandIn() throws Exception {
        ByteArrayOutputStream log = loggedInOverTheFlatRegion();
        // The guard's definition and box, and the NPC update that puts it on tile (50, 48), the
        // ground at the middle of the view: slot, definition, x, y, then the end (65535), in bits.
        Settings.configArchive = new MemoryArchive(LoginController.NPC_GROUP + 1).put(LoginController.NPC_GROUP, NpcData.GUARD,
                NpcData.definition("Guard", NpcData.GUARD_MODEL, NpcData.GUARD_LEVEL, "Talk-to", "Attack"));
        ItemDef.modelArchive = new MemoryArchive(NpcData.GUARD_MODEL + 1).put(NpcData.GUARD_MODEL, 0, MapData.box(40, 140, NpcData.RED_HSL));
        // Fields from high to low: slot (16 bits), definition (16), x (7), y (7), the 0xffff end
        // (16), then 2 zero bits, making 62 + 2 = 64 bits, the 8 bytes of the buffer. Slot and
        // definition are both GUARD.
        long bits = ((((long) NpcData.GUARD << 16 | NpcData.GUARD) << 14 | 50 << 7 | 48) << 16 | 0xffff) << 2;
        BitBuffer update = new BitBuffer(8);
        update.writeLong(bits);
        // Rewound so handle reads from the first bit written.
        update.position = 0;
        PacketQueue.handle(PacketQueue.NPC_INFO, update, 8);

        // The frame's scene draw finds the guard's box under the pointer, just above its tile.
        int x = W / 2, y = H / 2 - 5;
        // x and y go into NetConfig.width and height, the point this test has drawScene look for
        // models under.
        NetConfig.initialized = true;
        NetConfig.width = x;
        NetConfig.height = y;
        NetConfig.bufferSize = 0;
        // Queued before drawScene so the guard is part of the drawn scene.
        ModelData.queueNpcs();
        drawScene();
        InterfaceFixture.press(x, y, 1);
        InterfaceFixture.press(x, y, 2);
        InterfaceFixture.release();
        assertTrue(ClientState2.showMenu);
        // Rows from the top: Examine, Attack, Talk-to (each with the name and level), Walk here.
        int count = ClientState2.menuOptionsCount;
        assertEquals("Examine", ClientState2.menuActions[count - 1]);
        assertEquals("Attack", ClientState2.menuActions[count - 2]);
        assertEquals("Talk-to", ClientState2.menuActions[count - 3]);
        // The target only has to contain Guard and end with (level-5); any text around or between
        // them is allowed.
        assertTrue(ClientState2.menuTargets[count - 3], ClientState2.menuTargets[count - 3].matches(".*Guard.*\\(level-5\\)"));
        assertEquals("Walk here", ClientState2.menuActions[count - 4]);
        // Rows are 25 apart from menuY + 45, so + 2 * 25 reaches the third row from the top,
        // Talk-to; 10 is subtracted as for the walk row.
        InterfaceFixture.tap(MenuAnchor.menuX + 10, MenuOffset.menuY + 45 + 2 * 25 - 10);
        ClientState2.connection.flushOutput();
        awaitLog(log, "Talk-to Guard (npc 1)");
    }
}
