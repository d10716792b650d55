/*
 * Tests how an overlay (hitsplat) definition read from the config archive is queued on an actor
 * and drawn into a raster buffer with the sprite and font it names, and how a definition's var-bit
 * transform picks another definition. The first test wires config, sprite and font archives into
 * static fields and sets camera and scene globals so the NPC's feet project to a known screen
 * point, then reads pixel colours back. The second stores three definitions and a var-bit, then
 * changes the var between calls. Every field either test sets is static, so tearDown puts each one
 * back.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import stubs.ArtData;
import stubs.CacheBuilder;
import stubs.ConfigData;

/**
 * The timed actor overlays (hitsplats): the stand-in's overlay definition read from the config
 * archive and drawn over an actor by EntityOverlayRenderer, and a definition's var-bit transform.
 */
public class ActorOverheadTextTest {

    private static final int W = 200, H = 100;
    private static CacheBuilder art;
    /**
     * JUnit builds a new instance for each test, so this captures the loader as it was before the
     * test and tearDown can restore it.
     */
    private final WidgetLoader savedLoader = Interfaces.loader;

    @BeforeClass
    public static void buildArt() {
        // Built once for the whole class; archive() serves its groups on demand.
        art = new CacheBuilder();
        ArtData.add(art);
        art.build();
    }

    /** An archive of the stand-in's art, its groups handed over as the network would. */
    private static Archive archive(int id) {
        // Progress is always 100 and fetch copies the group straight from the built cache, so
        // every requested group is complete at once.
        Archive archive = new Archive(false, false) {
            @Override
            public int getProgress(int group) {
                return 100;
            }

            @Override
            public void fetch(int group) {
                this.entries[group] = art.get(id, group);
            }
        };
        // Group 255 holds the index tables; decodeIndex must run first so that entries is sized
        // before fetch writes into it.
        archive.decodeIndex(art.get(255, id));
        return archive;
    }

    @After
    public void tearDown() {
        Interfaces.loader = savedLoader;
        Settings.configArchive = null;
        ScriptOpcodes.state = null;
        NpcOverheadInfo.cache.clear();
        NpcOverheadInfo.sprites.clear();
        BitTables.spriteCache.clear();
        ClientState2.cycle = 0;
    }

    /**
     * A hitsplat of 25 with the stand-in's overlay 0 (the "icon" disc as its middle piece, the
     * regular font in white, 60 cycles), queued on an NPC whose feet the camera of SceneTest puts
     * at (100, 57): the disc (64 wide) is centred on x 100 from 12 rows above that point, the text
     * on the disc with its baseline 15 rows below the disc's top.
     */
    @Test
    public void aHitsplatIsDrawnOverTheActorWithItsDefinitionsSpriteAndFont() {
        // The archive has GROUP + 1 groups so that index NpcOverheadInfo.GROUP exists.
        Settings.configArchive = new MemoryArchive(NpcOverheadInfo.GROUP + 1)
                .put(NpcOverheadInfo.GROUP, ConfigData.OVERLAY, ConfigData.overlay());
        ScriptOpcodes.state = archive(ArtData.SPRITES);
        // The same sprite archive instance is handed to the loader, so sprites named by the
        // definition resolve through it.
        Interfaces.loader = new WidgetLoader(new MemoryArchive(1), null, ScriptOpcodes.state, archive(ArtData.FONTS), null);
        int[] pixels = new int[W * H];
        RasterBuffers.setBuffer(pixels, W, H, null);
        RasterBuffers.setClip(0, 0, W, H);
        // These copy the camera setup that puts the NPC's feet at (100, 57); 50 * 128 + 64 = 6464
        // is the centre of tile 50 in units of 128, the NPC's x.
        NetConfig.sequence = 50 * 128 + 64;
        CameraPosition.y = -800;
        MinimapRenderer.flags = 50 * 128 + 64 - 1000;
        PropertyStore.storeCount = 256;
        CameraState.yaw = 0;
        ClientState2.focalLength = 200;
        ClientState2.viewWidth = W;
        ClientState2.viewHeight = H;
        ClientState.timer = 0;
        // The tile flags and settings are zeroed so that scene data left by earlier tests does not
        // reach the renderer.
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
        PlayerTable.activeCount = 0;
        ClientState2.hintArrowType = 0;
        ActorState npc = new ActorState();
        npc.model = new NpcDefinition();
        npc.x = 50 * 128 + 64;
        npc.y = 48 * 128 + 64;
        npc.modelHeight = 0;
        // The value is 25 and the overlay starts at cycle 100 with delay 0; because the definition
        // carries a duration, the expiry is 100 + DURATION.
        npc.addOverlayGroup(ConfigData.OVERLAY, 25, -1, -1, 100, 0);
        assertEquals(100 + ConfigData.DURATION, npc.overlayExpiry[0]);

        // Drawing at the start cycle makes the overlay live.
        ClientState2.cycle = 100;
        EntityOverlayRenderer.drawEntityOverlay(npc, 0, 0, 0, W, H);

        // The line is 2 + 64 wide, centred on x 100: it starts at 67, the disc at 69..132, rows
        // 45..108 (clipped at 100).
        assertEquals(0xf0c030, pixels[101 + 80 * W]);
        assertEquals(0xf0c030, pixels[71 + 77 * W]);
        // x 68 lies in the line's 2-pixel lead before the disc starts at 69, and it stays 0 there.
        assertEquals(0, pixels[68 + 77 * W]);
        // White text over the disc, ending at its baseline (row 60), centred on the disc.
        int white = 0;
        int sumX = 0;
        int lowest = 0;
        // Rows 40..99 cover the disc rows from 45 down to the clip at 100, so every white text
        // pixel is counted.
        for (int y = 40; y < H; ++y) {
            for (int x = 0; x < W; ++x) {
                if (pixels[x + y * W] == 0xffffff) {
                    ++white;
                    sumX += x;
                    lowest = Math.max(lowest, y);
                }
            }
        }
        assertTrue(white > 10);
        // The integer mean column of the white pixels must lie within 3 of 101, which shows the
        // text is centred on the disc.
        assertEquals(101, sumX / white, 3);
        assertEquals(59, lowest, 1);
    }

    /**
     * A definition with a var-bit transform (opcode 18: var-bit 4, fallback 2, ids {1, -1}) and a
     * format: var-bit 4 (bits 1..2 of var 9) picks id 1 for value 0, nothing for 1, the fallback
     * for values past the table; the picked definition's format wraps the value text.
     */
    @Test
    public void theTransformFollowsTheVarBitAndFallsBack() {
        byte[] switching = {18, 0, 4, (byte) 0xff, (byte) 0xff, 0, 2, 1, 0, 1, (byte) 0xff, (byte) 0xff, 0};
        byte[] first = {8, '-', '%', '1', 0, 0};
        byte[] fallback = {8, '%', '1', '!', 0, 9, 0, 30, 0};
        Settings.configArchive = new MemoryArchive(NpcOverheadInfo.GROUP + 1)
                .put(TableLookup.VARBIT_GROUP, 4, ConfigData.varbit(9, 1, 2))
                .put(NpcOverheadInfo.GROUP, 0, switching).put(NpcOverheadInfo.GROUP, 1, first)
                .put(NpcOverheadInfo.GROUP, 2, fallback);
        // resolveTransform reads var-bit 4 on each call, so changing BitUtil.values between calls
        // changes its result without reloading record 0.
        NpcOverheadInfo info = VarBitDefinition.loadDefinition(0);

        // 0b1001 has bits 1..2 equal to 00, so the value is 0 and the table picks id 1, whose
        // format "-%1" turns "7" into "-7".
        BitUtil.values[9] = 0b1001;
        assertEquals("-7", info.resolveTransform().formatText("7"));
        // 0b0010 has bits 1..2 equal to 01, so the value is 1 and maps to id -1, which gives null.
        BitUtil.values[9] = 0b0010;
        assertNull(info.resolveTransform());
        // 0b0100 has bits 1..2 equal to 10, so the value is 2, past the two-entry table, and the
        // fallback id 2 is used.
        BitUtil.values[9] = 0b0100;
        NpcOverheadInfo picked = info.resolveTransform();
        assertEquals("7!", picked.formatText("7"));
        assertEquals(30, picked.duration);
        // Defaults of a record without those opcodes: 70 cycles, white, no sprites or font.
        assertEquals(70, info.duration);
        assertEquals(0xffffff, info.color);
        assertNull(info.getLeftSprite());
        assertNull(info.getFont());
        // BitUtil.values is static and tearDown does not clear it, so var 9 is reset here.
        BitUtil.values[9] = 0;
    }
}
