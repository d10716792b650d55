/*
 * Reads one bit of a component flag word: flags 0x100000 has bit 20 set and returns true.
 */
package app.scene;

/**
 * Tests a component's flag word for "accepts dragged components": bit 20, the one bit the flag
 * word's other readers leave free between the ops (1-10), the target mask (11-16), the drag
 * depth (17-19) and bit 21 (MenuBuilder, Grid, VarBitDefinition 1500s).
 */
public final class DragTargets {

    public static boolean isDropTarget(int flags) {
        return (flags >> 20 & 1) != 0;
    }
}
