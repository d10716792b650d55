/*
 * ThreadLocal runs initialValue once per thread, on that thread's first get, giving each thread a
 * separate Random.
 */
package random.source;

import java.util.Random;

/**
 * Holds one java.util.Random per thread, created on a thread's first get.
 */
public final class RandomStorage extends ThreadLocal<Random> {

    @Override
    protected Random initialValue() {
        return new Random();
    }
}
