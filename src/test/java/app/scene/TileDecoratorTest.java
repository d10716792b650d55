package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
        type.ambientSoundId = 7;
        type.ambientSoundRange = 3;
        TileDecorator.decorate(1, 10, 20, type, 1);

        UserList2 emitter = (UserList2) UserList2.sharedBuffer.removeFirst();
        assertNull(UserList2.sharedBuffer.next());
        // Turned a quarter, the 2 x 1 footprint at tile (10, 20) spans tiles 10..11 by 20..22.
        assertEquals(1, emitter.plane);
        assertEquals(1280, emitter.minX);
        assertEquals(1408, emitter.maxX);
        assertEquals(2560, emitter.minY);
        assertEquals(2816, emitter.maxY);
        assertEquals(7, emitter.soundId);
        assertEquals(384, emitter.range);
    }
}
