/*
 * A single pure helper that shifts a scaled world value into local units and adds a half step.
 * Example: offset(3200, 128, 3205 * 128, 64) gives 704.
 */
package app.scene;

/** Small fixed-point coordinate helpers. */
public final class FixedMath {

    private FixedMath() {
    }

    /**
     * A world coordinate made local: (value - base * scale) + half, e.g. a world tile turned into
     * fine scene units with offset(baseX, 128, tileX * 128, 64), the tile centre.
     */
    public static int offset(int base, int scale, int value, int half) {
        return value - base * scale + half;
    }
}
