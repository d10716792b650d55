/*
 * Checks NoiseUtil.noise against smoothed ActorState.hashSeed values computed in the test. At a
 * grid point the result must be exact, and half way between two grid points it must be their mean.
 */
package app.scene;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Generated terrain heights: NoiseUtil's grid values are FadeOutTask's smoothed hash values. */
public class TerrainNoiseTest {

    private static int hash(int x, int y) {
        return ActorState.hashSeed(x, y);
    }

    @Test
    public void gridPointsTakeTheSmoothedHashAndHalfWayTheMean() {
        // At a grid point (scale 4) the value is the 3 x 3 neighbourhood of the tile hash,
        // weighted 1/4 the centre, 1/8 each side and 1/16 each corner.
        int x = 7;
        int y = 11;
        // The weights sum to 1/4 + 4/8 + 4/16 = 1. Each group is truncated on its own, and the
        // assert expects exactly that rounding.
        int centre = hash(x, y) / 4;
        int sides = (hash(x - 1, y) + hash(x + 1, y) + hash(x, y - 1) + hash(x, y + 1)) / 8;
        int corners = (hash(x - 1, y - 1) + hash(x + 1, y - 1) + hash(x - 1, y + 1) + hash(x + 1, y + 1)) / 16;
        int here = NoiseUtil.noise(x * 4, y * 4, 4);
        assertEquals(centre + sides + corners, here);
        // Half way to the next grid point east the cosine weight is 1/2.
        int east = NoiseUtil.noise((x + 1) * 4, y * 4, 4);
        // x * 4 + 2 lies half way across a cell of scale 4, where the cosine weight (1 - cos(π/2))
        // / 2 is 1/2.
        assertEquals((here + east) / 2, NoiseUtil.noise(x * 4 + 2, y * 4, 4));
    }
}
