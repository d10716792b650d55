/*
 * Offers a static helper that flags a component's last root region as dirty, and a script op
 * handler for one op group.
 */
package app.scene;

/**
 * Marks interface components for redrawing, and holds the script op group of the 3200s.
 */
public final class Redraw {

    /**
     * Marks the root region a component was last drawn into for redrawing next frame. The drawing
     * code records that region in gridCols and the cycle in gridRows; a component not drawn in the
     * current cycle marks nothing.
     */
    public static void invalidate(Widget2 widget) {
        // gridRows must equal the current cycle. Marking a component twice in one cycle sets the
        // same flag again, and a component from an earlier cycle is skipped.
        if (widget != null && widget.gridRows == Client.cycle) {
            ClientState2.rootWidgetDirty[widget.gridCols] = true;
        }
    }

    /** Script ops 3200-3299: returns 1 when handled, 2 when not. */
    public static int runOp(int opcode) {
        // No file shows what the ops of this group do: none is handled.
        return 2;
    }
}
