/*
 * Feeds a player info packet for the local player straight to PacketQueue.handle. It then checks
 * that the decoded colour indices recolour both kit models within one lit model, and that drawing
 * that model fills the centre pixel with a shade of the colour. setUp builds the kit and model
 * archives and a player table in which only the local slot is active. tearDown clears the caches
 * and restores the revision that setUp saved.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import stubs.PlayerData;

/**
 * The stand-in's player info read by the client: the local player's appearance decoded, its kits
 * built into one recoloured model, and drawn.
 */
public class PlayerAppearanceTest {

    private static final int W = 200;
    private static final int H = 100;
    private int[] pixels;
    private int revision;

    @Before
    public void setUp() {
        // Saved here so that tearDown can restore it after the test sets revision 218.
        revision = ClientState2.revision;
        Rasterizer.buildHueTable(1.0);
        pixels = new int[W * H];
        RasterBuffers.setBuffer(pixels, W, H, new float[W * H]);
        Rasterizer.updateScanlines();
        ClientState2.focalLength = 500;
        // Group 3 holds two kits, built from the body model and the head model.
        ModelData2.vertexCache = new MemoryArchive(4).put(3, 0, PlayerData.kit(PlayerData.BODY_MODEL))
                .put(3, 1, PlayerData.kit(PlayerData.HEAD_MODEL));
        MemoryArchive models = new MemoryArchive(PlayerData.HEAD_MODEL + 1);
        for (int id = 0; id <= PlayerData.HEAD_MODEL; ++id) {
            // Ids below BODY_MODEL get empty files, so only the body and head models carry data.
            models.put(id, 0, id >= PlayerData.BODY_MODEL ? PlayerData.model(id) : new byte[0]);
        }
        ModelData2.indexCache = models;
        // The player table as the region packet's player list leaves it: the stand-in's slot the
        // local player, the only active one; the other slots from 1 to 2047 free.
        int local = PlayerData.SLOT;
        ClientState2.localPlayerIndex = local;
        Navigator player = ClientState2.players[local] = new Navigator();
        CombatLevels.localPlayer = player;
        PlayerTable.queue[0] = local;
        PlayerTable.activeCount = 1;
        PlayerTable.freeCount = 0;
        for (int slot = 1; slot < 2048; ++slot) {
            if (slot != local) {
                PlayerTable.freeList[PlayerTable.freeCount++] = slot;
            }
            // Flags are cleared for every slot from 1 to 2047, the local slot included.
            PlayerTable.flags[slot] = 0;
        }
    }

    @After
    public void tearDown() {
        ModelData2.vertexCache = null;
        ModelData2.indexCache = null;
        ModelData2.objectCache.clear();
        ModelData.modelCache.clear();
        ClientState2.focalLength = 0;
        ClientState2.revision = revision;
        ClientState2.players[PlayerData.SLOT] = null;
        ClientState2.localPlayerIndex = 0;
        CombatLevels.localPlayer = null;
        PlayerTable.buffers[PlayerData.SLOT] = null;
        PlayerTable.activeCount = 0;
        PlayerTable.freeCount = 0;
    }

    @Test
    public void theStandInsPlayerIsRecolouredAndDrawn() {
        // The stand-in's revision, which adds the second block of slots.
        ClientState2.revision = 218;
        ByteReader payload = PlayerData.playerInfo("Tester", 218);
        BitBuffer input = new BitBuffer(payload.position);
        System.arraycopy(payload.data, 0, input.data, 0, payload.position);
        // Handled directly with the payload length, with no socket in between.
        PacketQueue.handle(PacketQueue.PLAYER_INFO, input, payload.position);

        Navigator player = CombatLevels.localPlayer;
        assertEquals(11, player.pathState.colorIndices[1]);
        assertEquals(256, player.pathState.groupIds[ModelData.slotIds[2]]);
        // getHandler builds and lights the combined model from the decoded appearance.
        LitModel model = player.getHandler();
        assertNotNull(model);

        // Both boxes now carry colour 11 of part 1 (hue 44 of 64, saturation 5 of 8): the body's
        // faces (0-11) in place of the main source colour, the head's (12-23) in place of the
        // shade source colour (hue 18, saturation 7), which only the shade table replaces.
        int hueAndSaturation = (44 << 3 | 5) << 7;
        // Masking with 0xff80 keeps hue and saturation and drops the 7 lightness bits, so face 0
        // of the body and face 12 of the head both match.
        assertEquals(hueAndSaturation, model.faceColorA[0] & 0xff80);
        assertEquals(hueAndSaturation, model.faceColorA[12] & 0xff80);

        // Drawn 1000 units ahead, raised by half the body: its south face covers the centre in a
        // shade of that colour (30 units are 15 pixels); nothing is drawn 30 pixels to the side.
        model.draw(0, 0, 0, 0, 75, 1000);
        boolean shadeOfColour = false;
        // Lightness depends on shading, so the centre pixel passes if it matches any of the 128
        // lightnesses at that hue and saturation.
        for (int lightness = 0; lightness < 128; ++lightness) {
            shadeOfColour |= pixels[50 * W + 100] == Rasterizer.colorLut[hueAndSaturation | lightness];
        }
        assertTrue(shadeOfColour);
        // Column 130 is 30 pixels to the right of the centre.
        assertEquals(0, pixels[50 * W + 130]);
    }
}
