package random.source;

import static org.junit.Assert.assertEquals;

import java.util.Random;

import org.junit.Test;

public class RandomSourceTest {

    @Test
    public void drawsComeFromTheCallingThreadsRandom() {
        ThreadLocalRandomSource source = (ThreadLocalRandomSource) RandomSource.DEFAULT_SOURCE;
        source.getRandom().setSeed(42L);
        Random expected = new Random(42L);
        assertEquals(expected.nextInt(), RandomSource.DEFAULT_SOURCE.nextInt());
        // The serializable source has no state: it draws the default source's next value.
        assertEquals(expected.nextInt(), RandomSource.SERIALIZABLE_SOURCE.nextInt());
    }
}
