/*
 * getRandom runs on every draw, so a subclass may hand back a different Random each time.
 */
package random.source;

import java.util.Random;

/**
 * A random source that draws from a java.util.Random supplied by the subclass.
 */
public abstract class PlatformRandomSource extends RandomSource {

    public abstract Random getRandom();

    @Override
    public int nextInt() {
        return getRandom().nextInt();
    }
}
