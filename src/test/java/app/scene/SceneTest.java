/*
 * Builds a flat one-region scene in setUp with MapLoader.build, with the camera, view and
 * rasterizer statics fixed. The tests then check drawing, picking, minimap pixels and screen
 * projection against hand-worked numbers. Tests may add objects, tiles or decorations to the
 * shared Scene before drawing or rebuilding the minimap. Setting NetConfig.initialized with a
 * width and height makes the draw record the objects under that pixel: bufferSize counts them and
 * timestamps holds their tags. tearDown clears the statics the tests set.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A flat region built the way the client builds it (MapLoader: terrain decode, SceneBuilder,
 * minimap), then drawn from a camera 800 units above the ground and 1000 south of tile (50, 50),
 * looking north and down at 45 degrees (pitch 256).
 */
public class SceneTest {

    private static final int W = 200;
    private static final int H = 100;
    /**
     * x is the centre of tile 50; z is 1000 units south of it, and the height is negative because
     * it points up.
     */
    private static final int CAMERA_X = 50 * 128 + 64;
    private static final int CAMERA_Z = 50 * 128 + 64 - 1000;
    private static final int CAMERA_HEIGHT = -800;
    private int[] pixels;
    private Scene scene;

    @Before
    public void setUp() {
        Rasterizer.buildHueTable(1.0);
        pixels = new int[W * H];
        // The float array is a depth buffer the same size as the pixels.
        RasterBuffers.setBuffer(pixels, W, H, new float[W * H]);
        RasterBuffers.setClip(0, 0, W, H);
        Rasterizer.updateScanlines();
        ClientState2.focalLength = 200;
        ClientState2.viewWidth = W;
        ClientState2.viewHeight = H;
        NetConfig.initialized = false;
        NetConfig.bufferSize = 0;
        // Underlay 0: a green floor (definition group 1, opcode 1 with a 24-bit colour).
        OverlayDef.cache.clear();
        OverlayDef.index = new MemoryArchive(2).put(1, 0, new byte[] {1, 0x30, (byte) 0xa0, 0x30, 0});
        // One region (50, 50) whose south-west tile is scene tile (20, 20).
        ClientConstants.baseX = 50 * 64 - 20;
        ColorSettings.revision = 50 * 64 - 20;
        // Region id 50 << 8 | 50: one region, so there is one tileData entry and one blob slot.
        ModelData2.scratchInts = new int[] {50 << 8 | 50};
        MapRegion2.tileData = new byte[][] {flatRegion()};
        FileEntry.blobs = new byte[1][];
        MinimapRenderer.minimapSprite = null;
        scene = MapLoader.scene();
        ClientState.timer = 0;
        MapLoader.build(scene, ClientState2.collisionMaps);
    }

    @After
    public void tearDown() {
        NetConfig.initialized = false;
        NetConfig.bufferSize = 0;
        ClientState2.menuOptionsCount = 0;
        java.util.Arrays.fill(ClientState2.players, null);
        CombatLevels.localPlayer = null;
        MinimapRenderer.minimapSprite = null;
        MapRenderer.instance = null;
        ModelData2.scratchInts = null;
    }

    /** Level 0: underlay 1 (opcode 82) at height 0 (opcode 1, byte 0); levels 1-3 empty. */
    static byte[] flatRegion() {
        // Three bytes for each level-0 tile plus one zero byte for each tile of levels 1 to 3: 3 *
        // 4096 + 3 * 4096 = 24576.
        byte[] data = new byte[64 * 64 * 3 + 3 * 64 * 64];
        int i = 0;
        for (int tile = 0; tile < 64 * 64; ++tile) {
            data[i++] = 82;
            data[i++] = 1;
            data[i++] = 0;
        }
        return data;
    }

    private void drawScene() {
        scene.draw(CAMERA_X, CAMERA_HEIGHT, CAMERA_Z, 256, 0, 3);
    }

    @Test
    public void aBuiltFlatRegionDrawsItsTiles() {
        // Region tile 30 lands on scene tile 50. Scene tile 10 lies west of scene tile 20, outside
        // the region, so it stays null.
        Mob tile = scene.tiles[0][50][50];
        assertNotEquals(null, tile.pathSegment);
        assertEquals(null, scene.tiles[0][10][10]);
        drawScene();
        // The centre row looks at the ground 800 units ahead (tile 48), the bottom row nearer.
        assertNotEquals(0, pixels[50 * W + 100]);
        assertNotEquals(0, pixels[99 * W + 100]);
        int green = pixels[50 * W + 100];
        // Compares the green byte with the red byte.
        assertTrue((green >> 8 & 255) > (green >> 16 & 255));
        // A click on the centre pixel picks that tile.
        scene.click(0, 100, 50, true);
        drawScene();
        assertEquals(50, Scene.selectedX);
        assertEquals(48, Scene.selectedY);
    }

    @Test
    public void theMinimapDrawsTheRegion() {
        Sprite map = MapRenderer.instance;
        // This tile's pathSegment.delay is the colour the minimap is expected to hold.
        int underlay = scene.tiles[0][50][50].pathSegment.delay;
        assertNotEquals(0, underlay);
        // 4 pixels a tile inside a 48 pixel margin, north at the top.
        assertEquals(underlay, map.pixels[(48 + (103 - 50) * 4) * 512 + 48 + 50 * 4]);
        assertEquals(0, map.pixels[(48 + (103 - 10) * 4) * 512 + 48 + 10 * 4]);
        // Drawn unturned through a 40 by 40 mask centred on tile (50, 50).
        int[] widths = new int[40];
        int[] starts = new int[40];
        java.util.Arrays.fill(widths, 40);
        // The source centre is the tile's middle pixel, 2 into its 4. A 40 by 40 target at (10,
        // 10) puts it at screen (30, 30).
        map.drawRotatedMasked(10, 10, 40, 40, 48 + 50 * 4 + 2, 48 + (103 - 50) * 4 + 2, 0, widths, starts);
        assertEquals(underlay, pixels[30 * W + 30]);
        // Screen row 60 is below the 40-row target, which spans rows 10 to 49.
        assertEquals(0, pixels[60 * W + 30]);
    }

    @Test
    public void aLocationNamingAMapElementGetsAMinimapIconOnItsTile() {
        // Location 7 names map element 0 (opcode 17), whose sprite (file 5) is cached.
        Archive savedLocs = LocType.modelArchive;
        try {
            // The archive has GROUP + 1 groups so index GROUP exists; file 7 is location 7.
            LocType.modelArchive = new MemoryArchive(ObjectLoader.GROUP + 1).put(ObjectLoader.GROUP, 7, new byte[] {17, 0, 0, 0});
            LocType.modelCache.clear();
            MapElementDefinition element = new MapElementDefinition(0);
            element.key2 = 5;
            Sprite icon = new Sprite(3, 3);
            // The cache key 5 matches element.key2, so the icon is found without loading.
            MapElementDefinition.modelCache.put(icon, 5L);
            MapElementDefinition.definitions = new MapElementDefinition[] {element};
            // A floor decoration of location 7 (the id in bits 17 and up of its tag) on (30, 40).
            scene.addGroundDecoration(0, 30, 40, 0, new LitModel(), 7L << 17, 22);
            MapLoader.buildMinimap(scene, 0);
            assertEquals(1, ClientState2.mapIconCount);
            assertTrue(ClientState2.mapIcons[0] == icon);
            assertEquals(30, ClientState2.mapIconX[0]);
            assertEquals(40, ClientState2.mapIconY[0]);
        } finally {
            // Restored even on failure, so later tests never see location 7 or the cached icon.
            LocType.modelArchive = savedLocs;
            LocType.modelCache.clear();
            MapElementDefinition.modelCache.clear();
            MapElementDefinition.definitions = null;
            ClientState2.mapIconCount = 0;
        }
    }

    @Test
    public void aShapedTilesOverlayHalfOnTheMinimapTurnsWithItsRotation() {
        // Rotation 0 puts the overlay half at the south-west corner, rotation 2 at the north-east.
        // (Tiles 10 and 11 lie outside the built region.)
        scene.addTile(0, 10, 10, 2, 0, -1, 0, 0, 0, 0, 10, 10, 10, 10, 20, 20, 20, 20, 0x111111, 0x999999);
        scene.addTile(0, 11, 10, 2, 2, -1, 0, 0, 0, 0, 10, 10, 10, 10, 20, 20, 20, 20, 0x111111, 0x999999);
        MapLoader.buildMinimap(scene, 0);
        int[] map = MapRenderer.instance.pixels;
        // The top pixel row of tile y = 10 is 48 + 93 * 4 = 420.
        int top = 48 + (103 - 10) * 4;
        // Bottom-left and top-right pixels of each tile (rows grow southwards).
        assertEquals(0x999999, map[(top + 3) * 512 + 48 + 10 * 4]);
        assertEquals(0x111111, map[top * 512 + 48 + 10 * 4 + 3]);
        assertEquals(0x111111, map[(top + 3) * 512 + 48 + 11 * 4]);
        assertEquals(0x999999, map[top * 512 + 48 + 11 * 4 + 3]);
    }

    @Test
    public void aLargeObjectIsPickedOnceAndAFullTileTakesNoMore() {
        int local = 6;
        Navigator player = new Navigator();
        ClientState2.players[local] = player;
        ClientState2.localPlayerIndex = local;
        // The tag names local player 6 on tile (50, 47); the pick is expected to report this
        // value.
        long tag = Navigator.packFlags(50, 47, 0, false, local);
        // A 2 by 2 object over tiles (50..51, 47..48), centred 64 east of the camera's line: on
        // screen about 13 columns right of the centre, rows 37 to 66.
        assertTrue(scene.addObject(0, 50, 47, 0, 2, 2, standingTriangle(), 0, tag, 0));
        NetConfig.initialized = true;
        // The pick pixel is (113, 50), about 13 columns right of the centre column 100 and inside
        // rows 37 to 66.
        NetConfig.width = 113;
        NetConfig.height = 50;
        drawScene();
        // One hit, although the object covers four tiles.
        assertEquals(1, NetConfig.bufferSize);
        // With the large object, these four make five on tile (51, 48); the sixth add below
        // returns false.
        for (int i = 1; i < 5; ++i) {
            assertTrue(scene.addObject(0, 51, 48, 0, 1, 1, standingTriangle(), 0, -1L, 0));
        }
        assertEquals(false, scene.addObject(0, 51, 48, 0, 1, 1, standingTriangle(), 0, -1L, 0));
        // The 2 by 2 add fails because tile (51, 48) within its area is full. Tile (49, 47) next
        // to it still accepts.
        assertEquals(false, scene.addObject(0, 50, 47, 0, 2, 2, standingTriangle(), 0, -1L, 0));
        assertTrue(scene.addObject(0, 49, 47, 0, 1, 1, standingTriangle(), 0, -1L, 0));
    }

    /** A triangle standing on tile (50, 48), 200 units high. */
    private static LitModel standingTriangle() {
        Model model = new Model();
        model.vertexCount = 3;
        // The base is at y 0 and the top at y -200, so the triangle stands 200 units tall with
        // negative y pointing up.
        model.vertexX = new int[] {-60, 60, 0};
        model.vertexY = new int[] {-200, -200, 0};
        model.vertexZ = new int[] {0, 0, 0};
        model.faceCount = 1;
        model.faceVertexA = new int[] {0};
        model.faceVertexB = new int[] {1};
        model.faceVertexC = new int[] {2};
        model.faceColor = new short[] {(short) (0x0400 | 80)};
        model.faceType = new byte[] {1};
        return model.light(64, 768, -50, -10, -50);
    }

    @Test
    public void pickingUnderThePointerOffersTheWalkEntry() {
        int local = 5;
        Navigator player = new Navigator();
        player.x = 50 * 128 + 64;
        player.y = 48 * 128 + 64;
        ClientState2.players[local] = player;
        ClientState2.localPlayerIndex = local;
        CombatLevels.localPlayer = player;
        long tag = Navigator.packFlags(50, 48, 0, false, local);
        scene.addObject(0, 50, 48, 0, 1, 1, standingTriangle(), 0, tag, 0);

        NetConfig.initialized = true;
        // The pixel (20, 90) is far from column 100, where the object stands, so nothing is
        // picked.
        NetConfig.width = 20;
        NetConfig.height = 90;
        drawScene();
        assertEquals(0, NetConfig.bufferSize);

        NetConfig.width = 100;
        NetConfig.height = 45;
        drawScene();
        assertEquals(1, NetConfig.bufferSize);
        assertEquals(tag, NetConfig.timestamps[0]);
        ClientState2.menuOptionsCount = 0;
        ClientState2.selectionActive = false;
        // The pointer (130, 75) minus the offset (30, 30) gives the (100, 45) stored in eventC and
        // eventD.
        TileInteraction.addTileMenuOptions(130, 75, 30, 30);
        assertEquals(1, ClientState2.menuOptionsCount);
        assertEquals("Walk here", ClientState2.menuActions[0]);
        assertEquals(23, ClientState2.menuOpcodes[0]);
        assertEquals(100, ClientState2.eventC[0]);
        assertEquals(45, ClientState2.eventD[0]);
    }

    @Test
    public void anEntitysOverlayIsProjectedAboveIt() {
        // projectToScreen reads the camera from these statics: x, height, z, pitch 256 and yaw 0,
        // the same values drawScene passes.
        NetConfig.sequence = CAMERA_X;
        CameraPosition.y = CAMERA_HEIGHT;
        MinimapRenderer.flags = CAMERA_Z;
        PropertyStore.storeCount = 256;
        CameraState.yaw = 0;
        int x = 50 * 128 + 64;
        int y = 48 * 128 + 64;
        ValueType.projectToScreen(x, y, 0);
        int footX = ClientState2.projectedX;
        int footY = ClientState2.projectedY;
        ValueType.projectToScreen(x, y, 200);
        // By hand: 744 ahead and 800 below the camera, the foot is at depth 1092 and 40 below the
        // axis, 7 rows under the centre; 200 higher, depth 950 and 102 above, 21 rows over it.
        assertEquals(100, footX);
        assertEquals(57, footY, 1);
        assertEquals(100, ClientState2.projectedX);
        assertEquals(29, ClientState2.projectedY, 1);
        // The scene draws the model's top where the overlay goes.
        scene.addObject(0, 50, 48, 0, 1, 1, standingTriangle(), 0, -1L, 0);
        drawScene();
        int top = -1;
        for (int row = 0; row < H && top < 0; ++row) {
            int colour = pixels[row * W + 100];
            // The first row from the top whose colour differs from the ground in the bottom row
            // and has more red than green marks the model's top.
            if (colour != pixels[99 * W + 100] && (colour & 0xff0000) > (colour & 0xff00) << 8) {
                top = row;
            }
        }
        // Within 2 rows of the projected point.
        assertEquals(ClientState2.projectedY, top, 2);
    }
}
