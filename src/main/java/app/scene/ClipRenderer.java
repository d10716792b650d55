package app.scene;

/**
 * Scrollbar handling for a scrolling layer, script ops 6800-6899, and the local player's name as
 * last set (Navigator).
 */
public final class ClipRenderer {

    public static String localName;

    /**
     * Handles a scrollbar at (x, y) of the given height for a layer whose scroll height is
     * scrollHeight, with the pointer at (mouseX, mouseY).
     */
    public static void renderClip(Widget2 widget, int x, int y, int height, int scrollHeight, int mouseX, int mouseY) {
        // The draw pass (TaskRunner) shows the bar's geometry; no file shows the scroll steps.
        throw new UnsupportedOperationException("TODO ui");
    }

    /** Script ops 6800-6899: returns 1 when handled, 2 when not. */
    public static int runOp(int opcode) {
        // No file shows what the ops of this group do: none is handled.
        return 2;
    }
}
