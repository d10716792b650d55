/*
 * One shared instance, current, hands out platform services; defaultRandom builds a new
 * ThreadLocalRandomSource on every call.
 */
package platform;

import random.source.RandomSource;
import random.source.ThreadLocalRandomSource;

/**
 * What the running platform provides to the library code; current is the one in use.
 */
public class Platforms {

    public static final Platforms current = new Platforms();

    /** The default random source: one java.util.Random per thread. */
    public RandomSource defaultRandom() {
        // Callers that want one source throughout must keep the returned object.
        return new ThreadLocalRandomSource();
    }
}
