/*
 * Checks that TileDecorator.decorate adds exactly one UserList2 emitter to the shared list for a
 * location type with a sound. The emitter's bounds come from the footprint turned by the rotation,
 * and its range is scaled to position units of 128 per tile. tearDown clears the static list so
 * emitters do not carry from one test to the next.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** A placed location's area sound emitter: its bounds turn with the location. */
public class TileDecoratorTest {

    @After
    public void tearDown() {
        UserList2.sharedBuffer.clear();
    }

    @Test
    public void aQuarterTurnedLocationsEmitterCoversItsTurnedFootprint() {
        LocType type = new LocType();
        type.sizeX = 2;
        type.sizeY = 1;
        // Looping sound 7 heard within 3 tiles; one-shots 8 and 9 every 100 to 250 cycles.
        type.morphIndex = 7;
        type.ambientSoundId = 3;
        type.altModelIds = new int[] {8, 9};
        type.ambientSoundRange = 100;
        type.ambientSoundVolume = 250;
        // The arguments are plane 1, tile (10, 20), the type and rotation 1, as the asserts on
        // plane and bounds read them back.
        TileDecorator.decorate(1, 10, 20, type, 1);

        UserList2 emitter = (UserList2) UserList2.sharedBuffer.first();
        assertNull(UserList2.sharedBuffer.next());
        // Turned a quarter, the 2 x 1 footprint at tile (10, 20) spans tiles 10..11 by 20..22.
        assertEquals(1, emitter.plane);
        // Turned, the footprint is 1 wide and 2 deep: minX 10 * 128 = 1280, maxX (10 + 1) * 128 =
        // 1408, minY 20 * 128 = 2560 and maxY (20 + 2) * 128 = 2816.
        assertEquals(1280, emitter.minX);
        assertEquals(1408, emitter.maxX);
        assertEquals(2560, emitter.minY);
        assertEquals(2816, emitter.maxY);
        assertEquals(7, emitter.soundId);
        // The range of 3 tiles becomes 3 * 128 = 384.
        assertEquals(384, emitter.range);
        assertEquals(9, emitter.soundIds[1]);
        // The delays come from the type's ambientSoundRange (100) and ambientSoundVolume (250).
        assertEquals(100, emitter.minDelay);
        assertEquals(250, emitter.maxDelay);
    }

    @Test
    public void aDecodedLocationWithALoopingSoundGetsAnEmitter() {
        // A location definition with a looping sound (opcode 31) heard within 2 tiles (opcode 33)
        // is one the placement gives an emitter (LocType.hasAltModels).
        Archive saved = LocType.modelArchive;
        // The static archive is swapped for an in-memory one and restored in finally, with the
        // type cache cleared both times so no decoded type leaks between tests.
        try {
            LocType.modelArchive = new MemoryArchive(ObjectLoader.GROUP + 1)
                    .put(ObjectLoader.GROUP, 5, new byte[] {31, 0, 7, 33, 0, 2, 0, 0, 0, 0, 0});
            // Clearing the cache makes getLocType decode from the new archive instead of returning
            // a cached type.
            LocType.modelCache.clear();
            LocType type = ObjectLoader.getLocType(5);
            assertTrue(type.hasAltModels());
            TileDecorator.decorate(0, 30, 40, type, 0);
            UserList2 emitter = (UserList2) UserList2.sharedBuffer.first();
            assertEquals(7, emitter.soundId);
            // 2 tiles * 128 = 256.
            assertEquals(256, emitter.range);
            // The definition lists no one-shot sounds, so the emitter has none.
            assertNull(emitter.soundIds);
        } finally {
            LocType.modelArchive = saved;
            LocType.modelCache.clear();
        }
    }
}
