/*
 * Abstract int source with a platform default and a serializable delegating source.
 */
package random.source;

import java.io.Serializable;

import platform.Platforms;

public abstract class RandomSource {
    public static final SerializedRandomSource SERIALIZABLE_SOURCE = new SerializedRandomSource();
    public static final RandomSource DEFAULT_SOURCE = Platforms.current.defaultRandom();

    public abstract int nextInt();

    public static final class SerializedRandomSource extends RandomSource implements Serializable {
        @Override
        public final int nextInt() {
            // Reads DEFAULT_SOURCE on each call, so it works even though it is created before
            // DEFAULT_SOURCE during class initialization.
            return RandomSource.DEFAULT_SOURCE.nextInt();
        }
    }
}
