/*
 * Gets its Random from the RandomStorage field, casting whatever storage.get() returns to Random.
 */
package random.source;

import java.util.Random;

public final class ThreadLocalRandomSource extends PlatformRandomSource {
    public final RandomStorage implStorage = new RandomStorage();

    @Override
    public final Random getRandom() {
        RandomStorage storage = this.implStorage;
        Object obj = storage.get();
        return (Random) obj;
    }
}
