/*
 * Lights small hand-built models and draws them through LitModel.forward into a 200 x 100 buffer
 * that has a depth array. setUp sets the focal length to 500, so a point at depth d moves 500 / d
 * pixels per unit from the centre (100, 50). The tests cover depth-buffered overlap, face order
 * without a depth buffer, the colour overlay, back-face and behind-camera culling, and the picking
 * record in NetConfig. tearDown goes back to the default renderer and empties the picking record.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The lit model: lighting, projection, the fill with depth, and the picking record. */
public class LitModelTest {

    private static final int W = 200;
    private static final int H = 100;
    private int[] pixels;
    private float[] depth;

    @Before
    public void setUp() {
        Rasterizer.buildHueTable(1.0);
        pixels = new int[W * H];
        depth = new float[W * H];
        RasterBuffers.setBuffer(pixels, W, H, depth);
        RasterBuffers.setClip(0, 0, W, H);
        Rasterizer.updateScanlines();
        // The raster is reset after the buffer and clip are set, so each test starts from the same
        // cleared state.
        RasterBuffers.reset();
        ClientState2.focalLength = 500;
        // Picking is off by default, so forward records nothing unless a test turns it on.
        NetConfig.initialized = false;
        NetConfig.bufferSize = 0;
    }

    @After
    public void tearDown() {
        Rasterizer.selectRenderer(false);
        NetConfig.initialized = false;
        NetConfig.bufferSize = 0;
    }

    /** One flat triangle facing the camera, vertices (x, y) at depth 0 of the model. */
    private static LitModel triangle(int colour, int ax, int ay, int bx, int by, int cx, int cy) {
        Model model = new Model();
        model.vertexCount = 3;
        model.vertexX = new int[] {ax, bx, cx};
        model.vertexY = new int[] {ay, by, cy};
        model.vertexZ = new int[] {0, 0, 0};
        model.faceCount = 1;
        model.faceVertexA = new int[] {0};
        model.faceVertexB = new int[] {1};
        model.faceVertexC = new int[] {2};
        model.faceColor = new short[] {(short) colour};
        // Face type 1 for the single face. The lit model reads its colours from faceColorA after
        // light.
        model.faceType = new byte[] {1};
        return model.light(64, 768, -50, -10, -50);
    }

    @Test
    public void oneTriangleLitAndDrawnLandsOnItsPixelsWithDepth() {
        Rasterizer.selectRenderer(true);
        // At depth 1000 with focal length 500, 100 units are 50 pixels: the corners land at
        // (50, 25), (150, 25) and (100, 75) around the centre (100, 50).
        LitModel far = triangle(0x2000 | 100, -100, -50, 100, -50, 0, 50);
        far.forward(0, 0, 65536, 0, 65536, 0, 0, 1000, -1L);
        int farColour = pixels[50 * W + 100];
        assertNotEquals(0, farColour);
        assertEquals(Rasterizer.colorLut[far.faceColorA[0]], farColour);
        // (100, 27) lies just under the top edge at y 25. (55, 26) is inside because at row 26 the
        // left edge, which drops one row per pixel from (50, 25), is only at x 51.
        assertEquals(farColour, pixels[27 * W + 100]);
        assertEquals(farColour, pixels[26 * W + 55]);
        // (100, 20) is above the top edge and (100, 80) is below the apex at 75. At row 70 the
        // left edge is at x 95, so (60, 70) is outside.
        assertEquals(0, pixels[20 * W + 100]);
        assertEquals(0, pixels[80 * W + 100]);
        assertEquals(0, pixels[70 * W + 60]);
        assertTrue(depth[50 * W + 100] > 0f);

        // A nearer triangle over the centre covers the far one; drawn again, the far one stays
        // behind it.
        LitModel near = triangle(0x8000 | 60, -8, -4, 8, -4, 0, 4);
        near.forward(0, 0, 65536, 0, 65536, 0, 0, 200, -1L);
        int nearColour = pixels[50 * W + 100];
        assertNotEquals(farColour, nearColour);
        // The far triangle is drawn again after the near one to show that the depth test, not the
        // draw order, keeps it behind.
        far.forward(0, 0, 65536, 0, 65536, 0, 0, 1000, -1L);
        assertEquals(nearColour, pixels[50 * W + 100]);
        assertEquals(farColour, pixels[30 * W + 100]);
        // The stored depth is larger for the nearer face, which is the comparison the depth test
        // makes.
        assertTrue(depth[50 * W + 100] > depth[30 * W + 100]);
    }

    @Test
    public void aTintedModelDrawsItsShadesMovedToTheOverlayColour() {
        LitModel lit = triangle(0x2000 | 100, -100, -50, 100, -50, 0, 50);
        // A full-weight tint to hue 5 and saturation 2; lightness -1 keeps each face's own.
        lit.overlayHue = 5;
        lit.overlaySaturation = 2;
        lit.overlayLightness = -1;
        lit.overlayAmount = 128;
        lit.forward(0, 0, 65536, 0, 65536, 0, 0, 1000, -1L);
        // The expected colour keeps the face's own lightness from its low 7 bits and takes the
        // overlay's hue 5 and saturation 2 in the higher bits.
        int tinted = 5 << 10 | 2 << 7 | lit.faceColorA[0] & 127;
        assertEquals(Rasterizer.colorLut[tinted], pixels[50 * W + 100]);

        // With the tint window over (amount 0) the face is drawn in its own colour again.
        lit.overlayAmount = 0;
        lit.forward(0, 0, 65536, 0, 65536, 0, 0, 1000, -1L);
        assertEquals(Rasterizer.colorLut[lit.faceColorA[0]], pixels[50 * W + 100]);
    }

    @Test
    public void withoutADepthBufferTheNearerFaceIsDrawnLast() {
        // Face 0 is 300 units nearer than face 1; both cover the centre. In face order the far
        // one would be filled last.
        Model model = new Model();
        model.vertexCount = 6;
        model.vertexX = new int[] {-60, 60, 0, -100, 100, 0};
        model.vertexY = new int[] {-30, -30, 30, -50, -50, 50};
        model.vertexZ = new int[] {-300, -300, -300, 0, 0, 0};
        model.faceCount = 2;
        model.faceVertexA = new int[] {0, 3};
        model.faceVertexB = new int[] {1, 4};
        model.faceVertexC = new int[] {2, 5};
        model.faceColor = new short[] {(short) (0x8000 | 60), (short) (0x2000 | 100)};
        model.faceType = new byte[] {1, 1};
        LitModel lit = model.light(64, 768, -50, -10, -50);
        lit.forward(0, 0, 65536, 0, 65536, 0, 0, 1000, -1L);
        // Face 0 at depth 700 has scale 500 / 700, so its top edge is at 50 - 30 * 0.714, about
        // row 29. Row 27 is therefore covered only by face 1, whose top is at 25.
        assertEquals(Rasterizer.colorLut[lit.faceColorA[0]], pixels[50 * W + 100]);
        assertEquals(Rasterizer.colorLut[lit.faceColorA[1]], pixels[27 * W + 100]);
    }

    @Test
    public void backFacesAndFacesBehindTheCameraAreNotDrawn() {
        // The same corners in the other order run anticlockwise on screen.
        triangle(0x2000 | 100, -100, -50, 0, 50, 100, -50).forward(0, 0, 65536, 0, 65536, 0, 0, 1000, -1L);
        // A depth of -1000 puts the model behind the camera.
        triangle(0x2000 | 100, -100, -50, 100, -50, 0, 50).forward(0, 0, 65536, 0, 65536, 0, 0, -1000, -1L);
        for (int pixel : pixels) {
            assertEquals(0, pixel);
        }
    }

    @Test
    public void aModelUnderThePointerIsRecordedOnceForPicking() {
        LitModel model = triangle(0x2000 | 100, -100, -50, 100, -50, 0, 50);
        NetConfig.initialized = true;
        // NetConfig.width and height are compared against the projected face. At (100, 90) the
        // point is below the apex at row 75, so no record is made.
        NetConfig.width = 100;
        NetConfig.height = 90;
        model.forward(0, 0, 65536, 0, 65536, 0, 0, 1000, 77L);
        assertEquals(0, NetConfig.bufferSize);
        // At (100, 40) the point is inside the triangle, so the model's key 77 is recorded once.
        NetConfig.height = 40;
        model.forward(0, 0, 65536, 0, 65536, 0, 0, 1000, 77L);
        assertEquals(1, NetConfig.bufferSize);
        assertEquals(77L, NetConfig.timestamps[0]);
        // The default renderer (no depth buffer) filled the same face.
        assertEquals(Rasterizer.colorLut[model.faceColorA[0]], pixels[50 * W + 100]);
        assertEquals(0, pixels[20 * W + 100]);
    }
}
