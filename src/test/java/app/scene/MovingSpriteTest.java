/*
 * Tests a projectile's flight frame by frame. setUp builds the flat scene on a W×H raster with the
 * player at tile (50, 40) and one cycle per frame. Each frameAt sets the cycle and renders, which
 * moves the sprites held in ClientState2.sprites. launch places the projectile and aims it with
 * setPosition. The test checks its position before the start, at mid-flight and at the end, and
 * that it is removed afterwards.
 */
package app.scene;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A projectile's flight as the frame moves it (ModelData.renderScene, one cycle a frame), over the
 * flat region of SceneTest: aimed as the zone update aims it, it reaches its end point at its end
 * cycle along a parabola that leaves at its slope.
 */
public class MovingSpriteTest {

    private static final int W = 200;
    private static final int H = 100;

    @Before
    public void setUp() {
        Rasterizer.buildHueTable(1.0);
        RasterBuffers.setBuffer(new int[W * H], W, H, new float[W * H]);
        OverlayDef.cache.clear();
        OverlayDef.index = new MemoryArchive(2).put(1, 0, new byte[] {1, 0x30, (byte) 0xa0, 0x30, 0});
        ClientConstants.baseX = 50 * 64 - 20;
        ColorSettings.revision = 50 * 64 - 20;
        ModelData2.scratchInts = new int[] {50 << 8 | 50};
        MapRegion2.tileData = new byte[][] {SceneTest.flatRegion()};
        FileEntry.blobs = new byte[1][];
        MinimapRenderer.minimapSprite = null;
        ClientState.timer = 0;
        MapLoader.build(MapLoader.scene(), ClientState2.collisionMaps);
        Navigator player = new Navigator();
        player.teleportTo(50, 40);
        CombatLevels.localPlayer = player;
        PlayerTable.activeCount = 0;
        // One cycle per frame, so each frameAt call moves the sprite one cycle.
        ClientState2.frameDelta = 1;
        // Spot animation 4 has no sequence, and its model is not in the (empty) model archive.
        ActorModel.modelCache.put(new ActorModel(), 4L);
        ActorModel.secondaryBuffer = new MemoryArchive(1);
    }

    @After
    public void tearDown() {
        ClientState2.sprites.clear();
        ActorModel.modelCache.clear();
        ActorModel.secondaryBuffer = null;
        CombatLevels.localPlayer = null;
        MinimapRenderer.minimapSprite = null;
        MapRenderer.instance = null;
        ModelData2.scratchInts = null;
        ClientState2.cycle = 0;
        ClientState2.frameDelta = 0;
    }

    /** A projectile of graphic 4 from the middle of tile (50, 40) to that of (50, 50), height -100 at both ends. */
    private static MovingSprite launch(int slope, int startOffset) {
        // Tile × 128 + 64 is a tile's centre (40 gives 5184, 50 gives 6464); 100 and 109 are the
        // start and end cycles the test steps through.
        MovingSprite projectile = new MovingSprite(4, 0, 50 * 128 + 64, 40 * 128 + 64, -100, 100, 109, slope, startOffset, 0, 0);
        projectile.setPosition(50 * 128 + 64, 50 * 128 + 64, -100, 100);
        ClientState2.sprites.addLast(projectile);
        return projectile;
    }

    private static void frameAt(int cycle) {
        ClientState2.cycle = cycle;
        ModelData.renderScene(0, 0, W, H);
    }

    @Test
    public void aProjectileLaunchedAtFortyFiveDegreesPeaksAQuarterOfItsRangeUp() {
        // Slope 32 (an eighth of a turn) from one tile along (startOffset 128): the range left is
        // 1152 units, so the arc peaks 288 above the ends halfway, after five cycles.
        MovingSprite projectile = launch(32, 128);
        // None before the start cycle: it waits one tile along at the launch height.
        frameAt(99);
        // 5184 + 128 = 5312: one tile along, before any movement.
        assertEquals(40 * 128 + 64 + 128, projectile.posY, 0.001);
        assertEquals(-100, projectile.posZ, 0.001);
        for (int cycle = 100; cycle <= 104; ++cycle) {
            frameAt(cycle);
        }
        // Half the remaining 1152 units is 576, giving 5888; a 45-degree parabola peaks at a
        // quarter of its range, 1152 / 4 = 288 up, which is -388 here.
        assertEquals(40 * 128 + 64 + 128 + 576, projectile.posY, 0.001);
        assertEquals(-100 - 288, projectile.posZ, 0.001);
        for (int cycle = 105; cycle <= 109; ++cycle) {
            frameAt(cycle);
        }
        assertEquals(50 * 128 + 64, projectile.posY, 0.001);
        assertEquals(50 * 128 + 64, projectile.posX, 0.001);
        assertEquals(-100, projectile.posZ, 0.001);
        // Past its end cycle it is dropped.
        frameAt(110);
        // first() returning null means the sprite list is empty.
        assertEquals(null, ClientState2.sprites.first());
    }
}
