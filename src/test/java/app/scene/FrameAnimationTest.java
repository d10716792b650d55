/*
 * Decodes sequence definitions from an in-memory config archive through ModelCache2.getFrameData
 * and checks two uses of them. TimedEffect.enqueueLocation queues a frame's sound into
 * ClientState2's parallel sound arrays, and applyFrame poses a lit three-vertex model from
 * hand-built frame and base archives. tearDown resets every global both tests set, including the
 * frame and sequence caches, so no decoded definition leaks into the next test.
 */
package app.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** A sequence's frame read from the frame and base archives poses a copy of a lit model. */
public class FrameAnimationTest {

    @After
    public void tearDown() {
        Settings.configArchive = null;
        FrameArchive.frames = null;
        FrameArchive.bases = null;
        FrameArchive.cache.clear();
        // Sequences 5 and 6 would otherwise stay decoded from this test's bytes.
        ModelCache2.sequenceCache.clear();
        CombatLevels.localPlayer = null;
        ClientState2.queuedSoundCount = 0;
        // Replaced with fresh preferences, since the sound test runs with whatever they hold.
        Mixer.settings = new ClientPreferences();
    }

    @Test
    public void aFrameSoundOfTheSequenceIsQueuedWhenTheFrameIsShown() {
        // Sequence 6: frame 2 plays sound 300 twice (loops 2) on tile (10, 20) within 5 tiles:
        // 300 << 8 | 2 << 4 | 5 = 0x12c25.
        Settings.configArchive = new MemoryArchive(ModelCache2.SEQUENCE_GROUP + 1)
                .put(ModelCache2.SEQUENCE_GROUP, 6, new byte[] {14, 0, 1, 0, 2, 0, 1, 0x2c, 0x25, 0});
        FrameData2 sequence = ModelCache2.getFrameData(6);
        // Counted from zero so the one sound queued below is at index 0.
        ClientState2.queuedSoundCount = 0;
        Navigator actor = new Navigator();
        // Frame 1 has no sound; frame 2 at fine position (10 * 128 + 64, 20 * 128 + 64).
        TimedEffect.enqueueLocation(sequence, 1, 1344, 2624, actor);
        assertEquals(0, ClientState2.queuedSoundCount);
        TimedEffect.enqueueLocation(sequence, 2, 1344, 2624, actor);
        assertEquals(1, ClientState2.queuedSoundCount);
        assertEquals(300, ClientState2.queuedSoundIds[0]);
        assertEquals(2, ClientState2.queuedSoundLoops[0]);
        // Tile and radius packed as 10 << 16 | 20 << 8 | 5 = 0xA1405.
        assertEquals(10 << 16 | 20 << 8 | 5, ClientState2.queuedSoundLocations[0]);
    }

    @Test
    public void aFrameRotatesThenMovesItsVertexGroupAroundTheOrigin() {
        // Vertex 0 in group 0, vertices 1 and 2 in group 1.
        Model model = new Model();
        model.vertexCount = 3;
        model.vertexX = new int[] {0, 100, 0};
        model.vertexY = new int[] {0, 0, 0};
        model.vertexZ = new int[] {0, 0, 100};
        model.faceCount = 1;
        model.faceVertexA = new int[] {0};
        model.faceVertexB = new int[] {1};
        model.faceVertexC = new int[] {2};
        model.faceColor = new short[] {100};
        model.faceType = new byte[] {1};
        // One group per vertex: vertex 0 in group 0, vertices 1 and 2 in group 1.
        model.faceGroup = new int[] {0, 1, 1};
        // The lit model is what the frame poses; it must come through unchanged, checked by the
        // last assertion.
        LitModel lit = model.light(64, 768, -50, -10, -50);

        // Base 1: group 0 the origin over label 0, group 1 a rotation and group 2 a move of label 1.
        FrameArchive.bases = new MemoryArchive(2).put(1, 0, new byte[] {3, 0, 2, 1, 1, 1, 1, 0, 1, 1});
        // Frame 0 of group 0, on base 1: group 1 turns a quarter about y (512 as a two-byte
        // smart), group 2 moves x by 10; group 0 comes in with no offset.
        FrameArchive.frames = new MemoryArchive(1).put(0, 0, new byte[] {0, 1, 3, 0, 2, 1, (byte) 0x82, 0, 10});
        // Sequence 5: one frame (length 4, packed id 0).
        Settings.configArchive = new MemoryArchive(ModelCache2.SEQUENCE_GROUP + 1)
                .put(ModelCache2.SEQUENCE_GROUP, 5, new byte[] {1, 0, 1, 0, 4, 0, 0, 0, 0, 0});

        // Sequence 5, frame 0: applyFrame returns a posed copy.
        LitModel posed = ModelCache2.getFrameData(5).applyFrame(lit, 0);
        // A quarter turn about y takes (100, 0, 0) to (0, 0, -100) and (0, 0, 100) to (100, 0, 0),
        // then both move 10 along x; vertex 0 and the cached model stay put. (The turn is in the
        // client's 16-bit fixed point: 100 units become 100 * sin(quarter) >> 16.)
        int turned = 100 * Rasterizer.sinTable[512] >> 16;
        // Vertex 1 turns to x 0, then +10; vertex 2 turns to x turned, then +10; vertex 0 is in
        // the origin group and stays at 0.
        assertArrayEquals(new int[] {0, 10, 10 + turned}, posed.vertexX);
        assertArrayEquals(new int[] {0, -100, 0}, posed.vertexZ);
        // The source lit model keeps its vertices.
        assertArrayEquals(new int[] {0, 100, 0}, lit.vertexX);
    }
}
