/*
 * Covers location types from archive to menu. A definition and its model are placed in in-memory
 * archives, and the map build places the location on a flat region. A scene draw then renders it
 * and records what lies under the pointer, and the tile menu lists the location's actions. A
 * second test decodes a definition that uses per-type models, size, morph and param opcodes, and
 * it checks caching and the defaults given for a missing file. Both tests depend on static caches
 * and settings, which setUp and tearDown clear.
 */
package app.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Location definitions read from the config archive (ObjectLoader's layout), placed by the map
 * build and picked: a flat region (50, 50) with its south-west tile at scene tile (20, 20) and one
 * location at region tile (30, 28), scene tile (50, 48), seen from 800 units up and 1000 south.
 */
public class ObjectLoaderTest {

    private static final int W = 200;
    private static final int H = 100;

    @Before
    public void setUp() {
        // Emptied first so that ids 0 to 2 are decoded from this test's archives rather than
        // reused from an earlier test.
        LocType.modelCache.clear();
        LocType.locModelCache.clear();
        LocType.modelDataCache.clear();
        LocType.locCache.clear();
    }

    @After
    public void tearDown() {
        LocType.modelArchive = null;
        LocType.textures = null;
        LocType.modelCache.clear();
        // The picking and menu state set by the first test is static, so it is reset here for the
        // tests that follow.
        NetConfig.initialized = false;
        NetConfig.bufferSize = 0;
        ClientState2.menuOptionsCount = 0;
        MinimapRenderer.minimapSprite = null;
        MapRenderer.instance = null;
        ModelData2.scratchInts = null;
    }

    /** Opcodes 2 (one type-10 part, model 100), 3 "Box", 16 action 0 "Open", then 0. */
    private static byte[] box() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {2, 1, 0, 100, 3});
        // Strings are ISO-8859-1 bytes ended by a 0 byte.
        out.writeBytes("Box\0".getBytes(StandardCharsets.ISO_8859_1));
        // Opcode 16 is followed by the action slot, 0 here, and then the action text.
        out.writeBytes(new byte[] {16, 0});
        out.writeBytes("Open\0".getBytes(StandardCharsets.ISO_8859_1));
        out.write(0);
        return out.toByteArray();
    }

    @Test
    public void aLocationFromTheConfigArchiveIsBuiltDrawnAndOffersItsActions() {
        // Despite its name, modelArchive holds the definitions here, and location id 0 is file 0
        // of ObjectLoader.GROUP. textures holds model 100.
        LocType.modelArchive = new MemoryArchive(ObjectLoader.GROUP + 1).put(ObjectLoader.GROUP, 0, box());
        // Model 100 is a box 96 wide and 128 high, in hue 5, saturation 3, lightness 50, which the
        // draw shows as brown.
        LocType.textures = new MemoryArchive(101).put(100, 0, stubs.MapData.box(48, 128, 5 << 10 | 3 << 7 | 50));

        Rasterizer.buildHueTable(1.0);
        int[] pixels = new int[W * H];
        RasterBuffers.setBuffer(pixels, W, H, new float[W * H]);
        RasterBuffers.setClip(0, 0, W, H);
        Rasterizer.updateScanlines();
        ClientState2.focalLength = 200;
        ClientState2.viewWidth = W;
        ClientState2.viewHeight = H;
        OverlayDef.cache.clear();
        OverlayDef.index = new MemoryArchive(2).put(1, 0, new byte[] {1, 0x30, (byte) 0xa0, 0x30, 0});
        // 50 * 64 - 20 = 3180, so region 50's first tile, 3200, falls at scene x 20.
        // ColorSettings.revision takes the same value.
        ClientConstants.baseX = 50 * 64 - 20;
        ColorSettings.revision = 50 * 64 - 20;
        // The one region to load is 50 << 8 | 50 = 12850, region (50, 50).
        ModelData2.scratchInts = new int[] {50 << 8 | 50};
        // The first 64 * 64 * 3 bytes hold three bytes per tile, and the section after them is
        // left at zero.
        byte[] terrain = new byte[64 * 64 * 3 + 3 * 64 * 64];
        for (int tile = 0; tile < 64 * 64; ++tile) {
            // Every tile gets the same first two bytes, so the whole region is uniform.
            terrain[tile * 3] = 82;
            terrain[tile * 3 + 1] = 1;
        }
        MapRegion2.tileData = new byte[][] {terrain};
        // Location 0 (id step 1), position 30 << 6 | 28 = 1948 (step 1949 as a two-byte smart),
        // type 10 rotation 0 (40); 0 ends the id's positions, 0 the file.
        FileEntry.blobs = new byte[][] {{1, (byte) (0x80 | 1949 >> 8), (byte) (1949 & 255), 40, 0, 0}};
        MinimapRenderer.minimapSprite = null;
        Scene scene = MapLoader.scene();
        ClientState.timer = 0;
        ClientState2.selectionActive = false;
        // Reads the region data and FileEntry.blobs. The location's region tile (30, 28) plus the
        // offset of 20 on each axis places it on scene tile (50, 48).
        MapLoader.build(scene, ClientState2.collisionMaps);

        // The pointer at the centre column, row 45: on the box (96 wide, 128 high on tile 50, 48).
        NetConfig.initialized = true;
        NetConfig.width = 100;
        NetConfig.height = 45;
        NetConfig.bufferSize = 0;
        // The camera sits over the centre of tile column 50 (50 * 128 + 64 = 6464), 800 units up,
        // at z 5464, which is 1000 units short of 6464.
        scene.draw(50 * 128 + 64, -800, 50 * 128 + 64 - 1000, 256, 0, 3);
        int colour = pixels[45 * W + 100];
        // Brown: more red than green, unlike the green floor.
        assertEquals(true, (colour >> 16 & 255) > (colour >> 8 & 255));
        assertEquals(1, NetConfig.bufferSize);
        // The single recorded entry is the location on scene tile (50, 48), packed the way
        // Navigator.packFlags packs it.
        assertEquals(Navigator.packFlags(50, 48, 2, false, 0), NetConfig.timestamps[0]);

        ClientState2.menuOptionsCount = 0;
        // Builds the menu from the entries the draw just recorded, so it has to run after
        // scene.draw.
        TileInteraction.addTileMenuOptions(100, 45, 0, 0);
        assertEquals(3, ClientState2.menuOptionsCount);
        assertEquals("Walk here", ClientState2.menuActions[0]);
        assertEquals("Open", ClientState2.menuActions[1]);
        // Action slot 0 becomes menu opcode 3, and Examine uses opcode 1002. Examine's target is
        // the name after the colour tag for 65535.
        assertEquals(3, ClientState2.menuOpcodes[1]);
        assertEquals("Examine", ClientState2.menuActions[2]);
        assertEquals(1002, ClientState2.menuOpcodes[2]);
        assertEquals(ColourTag.colourTag(65535) + "Box", ClientState2.menuTargets[2]);
    }

    @Test
    public void perTypeModelsMorphChildrenAndParamsAreRead() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 1: two models by type (7 for walls, type 0; 8 for type 10); 4 and 5: 2 by 3 tiles.
        out.writeBytes(new byte[] {1, 2, 0, 7, 0, 0, 8, 10, 4, 2, 5, 3});
        // 30: varp 4, no varbit (-1), children {2, -1}; 249: param 9 = 77 (an int, smart).
        out.writeBytes(new byte[] {30, 0, 4, (byte) 0xff, (byte) 0xff, 2, 0, 2, (byte) 0xff, (byte) 0xff});
        out.writeBytes(new byte[] {(byte) 249, 1, 0, 0, 0, 9, 77, 0});
        LocType.modelArchive = new MemoryArchive(ObjectLoader.GROUP + 1).put(ObjectLoader.GROUP, 1, out.toByteArray());

        // The first call decodes file 1 and the second returns the same cached object.
        LocType type = ObjectLoader.getLocType(1);
        assertSame(type, ObjectLoader.getLocType(1));
        assertEquals(1, type.plane);
        // modelTypes holds the model ids 7 and 8 and modelIds holds the types 0 and 10, in the
        // order opcode 1 lists the pairs.
        assertArrayEquals(new int[] {7, 8}, type.modelTypes);
        assertArrayEquals(new int[] {0, 10}, type.modelIds);
        assertEquals(2, type.sizeX);
        assertEquals(3, type.sizeY);
        assertEquals(4, type.varpId);
        assertEquals(-1, type.varbitId);
        assertArrayEquals(new int[] {2, -1}, type.childIds);
        // lookupValue finds key 9 in the params read by opcode 249 and falls back to the given -1
        // for key 8, which is absent.
        assertEquals(77, Navigator.lookupValue(type.linkList, 9, -1));
        assertEquals(-1, Navigator.lookupValue(type.linkList, 8, -1));
        // Only a model of type 0 or 10 exists; asking for type 4 gives none (no archive read).
        assertNull(type.buildModelData(4, 0));

        // A missing file gives the defaults (a 1 by 1 "null" without models), kept for its id.
        LocType missing = ObjectLoader.getLocType(2);
        assertEquals("null", missing.name);
        assertEquals(1, missing.sizeX);
        assertEquals(2, missing.plane);
        assertNull(missing.modelTypes);
        assertNotNull(missing.actions);
        assertNull(missing.actions[0]);
    }
}
