/*
 * Checks that an NPC definition read from an in-memory config archive produces, through
 * ActorState, a lit model whose recoloured faces keep their hue, and that the renderer draws that
 * model into a pixel buffer. The archives and the definition and model caches are static and
 * shared with other tests. tearDown clears them after each test, so no later lookup picks up this
 * test's definition or model.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

/** An NPC definition's body model: read with its model opcodes, built from the models archive, lit and drawn. */
public class NpcDefinitionTest {

    private static final int W = 200;
    private static final int H = 100;

    @After
    public void tearDown() {
        Settings.configArchive = null;
        ItemDef.modelArchive = null;
        LoginController.npcCache.clear();
        NpcDefinition.modelCache.clear();
        // Switches the rasterizer back, because the test selected the renderer with true before
        // drawing.
        Rasterizer.selectRenderer(false);
    }

    @Test
    public void anNpcModelIsBuiltRecolouredAndDrawn() {
        // Packed as hue in bits 10 and up, saturation in bits 7 to 9 and lightness in the low 7
        // bits: hue 20, saturation 4, lightness 60, giving 21052.
        int green = 20 << 10 | 4 << 7 | 60;
        // 11: one body model (100); 13: the box colour becomes green; no head models.
        byte[] npc = {11, 1, 0, 100, 13, 1, (byte) (stubs.MapData.BOX_HSL >> 8), (byte) stubs.MapData.BOX_HSL,
                (byte) (green >> 8), (byte) green, 0};
        // The archive is sized one past NPC_GROUP so that the group index exists, and
        // LoginController.lookup(3) reads file 3 of that group.
        Settings.configArchive = new MemoryArchive(LoginController.NPC_GROUP + 1).put(LoginController.NPC_GROUP, 3, npc);
        // Model 100 is the box that opcode 11 names. It is 96 wide, as the comment below gives,
        // 128 high and coloured BOX_HSL, the colour that opcode 13 replaces.
        ItemDef.modelArchive = new MemoryArchive(101).put(100, 0, stubs.MapData.box(48, 128, stubs.MapData.BOX_HSL));

        NpcDefinition def = LoginController.lookup(3);
        // Passed null, buildModel gives no model, so the model is reached below through the actor.
        assertNull(def.buildModel((ClientConstants) null));
        // The scene asks the NPC for its model as it draws it.
        ActorState actor = new ActorState();
        actor.model = def;
        LitModel model = actor.getHandler();
        // getHandler also records the model's height, which is 128, the box's height.
        assertEquals(128, actor.modelHeight);
        // Shading keeps the hue (bits 10 and up) of the recoloured faces.
        assertEquals(20, model.faceColorA[0] >> 10);

        // Draw setup: a 200 by 100 target with a depth buffer, then clip and scanline tables. The
        // focal length of 500 sets the projection used by the coverage figures below.
        Rasterizer.buildHueTable(1.0);
        int[] pixels = new int[W * H];
        RasterBuffers.setBuffer(pixels, W, H, new float[W * H]);
        RasterBuffers.setClip(0, 0, W, H);
        Rasterizer.updateScanlines();
        RasterBuffers.reset();
        ClientState2.focalLength = 500;
        Rasterizer.selectRenderer(true);
        // The box (96 wide, 128 high, standing on y 0) 1000 units ahead and 64 down: its near side
        // (952 ahead) covers about x 75..125 and y 16..84 on screen (500 pixels a unit at depth 1
        // around (100, 50)).
        model.forward(0, 0, 65536, 0, 65536, 0, 64, 1000, -1L);
        // Column 100, row 40 lies inside the projected x 75..125, y 16..84. Column 60 lies left of
        // that span and row 92 lies below it, so both of those pixels stay 0.
        assertNotEquals(0, pixels[40 * W + 100]);
        assertEquals(0, pixels[40 * W + 60]);
        assertEquals(0, pixels[92 * W + 100]);
    }
}
