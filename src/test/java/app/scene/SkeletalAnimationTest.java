/*
 * Builds base and animation archives byte by byte with ByteBuffer, which writes big-endian by
 * default, and installs them as FrameData2's sources. It then waits for the asynchronous decode on
 * a two-thread executor and poses lit models with applyFrame, checking vertex coordinates and face
 * alpha. setUp gives AsyncLoader a fresh pool for each test. tearDown shuts the pool down and
 * clears the sources and the loader cache, so no decoded skeleton carries over to the next test.
 */
package app.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A skeletal animation loaded from the frame and base archives (AsyncLoader, its decode and range
 * tasks that finish the curves) poses a copy of a lit model by its bones.
 */
public class SkeletalAnimationTest {

    /**
     * Group 2, file 1, packed as group << 16 | file: the animation written to primarySource at (2,
     * 1).
     */
    private static final int PAGE = 2 << 16 | 1;
    /**
     * The group that holds the skeleton base in secondarySource; the group base sits at BASE + 1.
     */
    private static final int BASE = 4;

    @Before
    public void setUp() {
        AsyncLoader.executor = new ThreadPoolExecutor(2, 2, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
        // The base: no frame groups, then the skeleton: bone 0 a root at rest at the origin,
        // bone 1 its child at rest a quarter turned about y and moved to (100, 0, 0) (rest
        // transforms as 16 floats, row after row, the move in the last column); a move along the
        // bone's y is one along the model's y.
        ByteBuffer base = ByteBuffer.allocate(3 + 2 * (2 + 64));
        base.put((byte) 0).putShort((short) 2);
        // A parent of -1 makes bone 0 a root.
        base.putShort((short) -1);
        for (float value : new float[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1}) {
            base.putFloat(value);
        }
        // Bone 1's parent is bone 0.
        base.putShort((short) 0);
        for (float value : new float[] {0, 0, 1, 100, 0, 1, 0, 0, -1, 0, 0, 0, 0, 0, 0, 1}) {
            base.putFloat(value);
        }
        // The animation: a header (a count, the base id), two skipped shorts, a version, two
        // channels. Bone 0 turns about y from 0 at frame 0 to 512 (a quarter) at frame 10, its
        // tangents on the straight line; bone 1 is moved -50 along y by a one-key curve.
        ByteBuffer anim = ByteBuffer.allocate(200);
        anim.put((byte) 0).putShort((short) BASE);
        anim.putShort((short) 0).putShort((short) 0).put((byte) 1).putShort((short) 2);
        // A tangent of 51.2 is 512 over 10 frames, the slope of the straight line between the two
        // keys.
        channel(anim, 1, 0, 5, new float[][] {{0, 0, 1, 51.2f, 1, 51.2f}, {10, 512, 1, 51.2f, 1, 51.2f}});
        channel(anim, 1, 1, 2, new float[][] {{0, -50, 0, 0, 0, 0}});
        // Base 5: groups 0 (origin), 1 (rotation), 2 (alpha), each over label 0; no bones.
        byte[] groups = {3, 0, 2, 5, 1, 1, 1, 0, 0, 0, 0, 0};
        // The archive is sized BASE + 2 = 6 groups, so indexes 4 and 5 exist.
        FrameData2.secondarySource = new MemoryArchive(BASE + 2).put(BASE, 0, base.array()).put(BASE + 1, 0, groups);
        // Animation 2: group 1 turns a quarter about y, a special channel adds 100 to group 2's
        // alpha; both one-key curves.
        ByteBuffer groupAnim = ByteBuffer.allocate(200);
        groupAnim.put((byte) 0).putShort((short) (BASE + 1));
        groupAnim.putShort((short) 0).putShort((short) 0).put((byte) 1).putShort((short) 2);
        channel(groupAnim, 2, 1, 5, new float[][] {{0, 512, 0, 0, 0, 0}});
        channel(groupAnim, 4, 2, 13, new float[][] {{0, 100, 0, 0, 0, 0}});
        // Group 2, file 0 is empty. Files 1 and 2 are cut to the bytes actually written.
        FrameData2.primarySource = new MemoryArchive(3).put(2, 0, new byte[0]).put(2, 1, java.util.Arrays.copyOf(anim.array(), anim.position()))
                .put(2, 2, java.util.Arrays.copyOf(groupAnim.array(), groupAnim.position()));
    }

    private static void awaitDecoded(int page) throws InterruptedException {
        // Waits up to 5 seconds.
        long deadline = System.currentTimeMillis() + 5000;
        // A result of 0 means the page is ready; anything else keeps polling.
        while (ThreadTask.isPageReady(page) != 0) {
            assertTrue("skeleton not decoded in time", System.currentTimeMillis() < deadline);
            Thread.sleep(5);
        }
    }

    /** One channel: type, slot, component, easing 0, both bounds held (0), enabled, its keys. */
    private static void channel(ByteBuffer out, int type, int slot, int component, float[][] keys) {
        // Type as a byte, slot as a short, component as a byte, then the key count as a short.
        out.put((byte) type).putShort((short) slot).put((byte) component).putShort((short) keys.length);
        out.put((byte) 0).put((byte) 0).put((byte) 0).put((byte) 1);
        for (float[] key : keys) {
            // The key's frame is written as an int, then its other five values as floats.
            out.putInt((int) key[0]);
            for (int i = 1; i < 6; ++i) {
                out.putFloat(key[i]);
            }
        }
    }

    @After
    public void tearDown() {
        // shutdownNow stops any decode still queued so it cannot outlive the test.
        AsyncLoader.executor.shutdownNow();
        AsyncLoader.executor = null;
        FrameData2.primarySource = null;
        FrameData2.secondarySource = null;
        FrameData2.loaderCache.clear();
    }

    @Test
    public void bonesTurnAndMoveTheirWeightedVertices() throws Exception {
        // Vertex 0 has no bone, 1 is bone 0's, 2 is bone 1's, 3 is half bone 0's (128 of 255).
        Model model = new Model();
        model.vertexCount = 4;
        model.vertexX = new int[] {0, 100, 200, 100};
        model.vertexY = new int[] {0, 0, 0, 0};
        model.vertexZ = new int[] {0, 0, 0, 0};
        model.vertexLabelsA = new int[][] {{}, {0}, {1}, {0}};
        // Weights are out of 255: 255 is the whole bone, 128 about half.
        model.vertexLabelsB = new int[][] {{}, {255}, {255}, {128}};
        model.faceCount = 1;
        model.faceVertexA = new int[] {0};
        model.faceVertexB = new int[] {1};
        model.faceVertexC = new int[] {2};
        model.faceColor = new short[] {100};
        model.faceType = new byte[] {1};
        LitModel lit = model.light(64, 768, -50, -10, -50);
        FrameData2 sequence = new FrameData2();
        sequence.skeletonId = PAGE;

        awaitDecoded(PAGE);

        // Frame 10: a quarter turn about y takes (100, 0, 0) to (0, 0, -100); bone 1 moves its
        // vertex to (200, -50, 0) first, then turns with its parent; the half-weighted vertex goes
        // 128/255 of the way to (0, 0, -100).
        LitModel posed = sequence.applyFrame(lit, 10);
        // Vertex 3 moves 128 / 255 of the way: 100 * (1 - 128 / 255) = 49.8 gives 50 in x, and
        // -100 * 128 / 255 = -50.2 gives -50 in z.
        assertArrayEquals(new int[] {0, 0, 0, 50}, posed.vertexX);
        assertArrayEquals(new int[] {0, 0, -50, 0}, posed.vertexY);
        assertArrayEquals(new int[] {0, -100, -200, -50}, posed.vertexZ);
        // Frame 5, half way along the curve: an eighth of a turn (100 cos 45 = 70.7).
        posed = sequence.applyFrame(lit, 5);
        assertEquals(71, posed.vertexX[1]);
        assertEquals(-71, posed.vertexZ[1]);
        // Past the last key the held bound keeps the last value.
        posed = sequence.applyFrame(lit, 15);
        assertEquals(-100, posed.vertexZ[1]);
        // The source model keeps its coordinates; only the posed copy moved.
        assertArrayEquals(new int[] {0, 100, 200, 100}, lit.vertexX);
    }

    @Test
    public void groupChannelsTurnAroundTheOriginAndAlphaChangesOnlyTheCopy() throws Exception {
        // Vertices 0 and 1 in vertex group 0 around (150, 0, 0); face 0 in face group 0.
        LitModel lit = new LitModel();
        lit.vertexCount = 2;
        lit.vertexX = new int[] {100, 200};
        lit.vertexY = new int[] {0, 0};
        lit.vertexZ = new int[] {0, 0};
        lit.faceCount = 1;
        lit.faceAlpha = new byte[] {0};
        lit.groupedFaces = new int[][] {{0, 1}};
        lit.levelFaces = new int[][] {{0}};
        FrameData2 sequence = new FrameData2();
        // Group 2, file 2: the group animation.
        sequence.skeletonId = 2 << 16 | 2;
        awaitDecoded(sequence.skeletonId);

        LitModel posed = sequence.applyFrame(lit, 0);
        // A quarter turn about y around the group's centre: (-50, 0, 0) from it goes to (0, 0, 50).
        // (In the client's 16-bit fixed point, shifted down, so -50 rounds down.)
        assertArrayEquals(new int[] {150, 150}, posed.vertexX);
        assertArrayEquals(new int[] {50 * Rasterizer.sinTable[512] >> 16, -50 * Rasterizer.sinTable[512] >> 16}, posed.vertexZ);
        assertEquals(100, posed.faceAlpha[0]);
        // The source keeps alpha 0; only the posed copy got the +100.
        assertEquals(0, lit.faceAlpha[0]);
    }
}
