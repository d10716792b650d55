/*
 * Turns a held mouse button over a 16-pixel-wide scrollbar into a new scroll position for a layer.
 * It clamps that position and redraws the layer only when the position changed. The op handler for
 * the 6800 group answers every op as not handled.
 */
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
        // The bar as the draw pass (TaskRunner) draws it: 16 wide at x, an arrow of 16 at each
        // end, the thumb in the track between, at least 8 tall. While the button is held on it:
        // on an arrow the layer scrolls 4 pixels a tick that way (no file gives the step); in the
        // track the thumb's middle moves to the pointer (a drag of the thumb, or a jump on a press
        // beside it). The scroll position (paddingY) stays within 0 to scrollHeight - height, and
        // a change redraws the layer.
        if (KeyHandlerState.mouseState != 1 || mouseX < x || mouseX >= x + 16 || mouseY < y || mouseY >= y + height) {
            return;
        }
        // Largest scroll offset is the content past the visible height: a layer 100 tall with
        // scrollHeight 300 scrolls from 0 to 200.
        int maxScroll = scrollHeight - height;
        int position = widget.paddingY;
        int trackHeight = height - 32;
        if (mouseY < y + 16) {
            position -= 4;
        } else if (mouseY >= y + height - 16) {
            position += 4;
        } else {
            // The thumb is sized to the visible share of the content: height 100 and scrollHeight
            // 300 give a track of 68 and a thumb of 100 * 68 / 300 = 22.
            int thumbHeight = Math.max(8, height * trackHeight / scrollHeight);
            // When the thumb fills the track it cannot move, and the division below would be by
            // zero or less.
            if (trackHeight <= thumbHeight) {
                return;
            }
            // Maps the thumb centre within its travel onto 0..maxScroll: with the numbers above
            // and the pointer at y + 50, (50 - 16 - 11) * 200 / 46 = 100.
            position = (mouseY - y - 16 - thumbHeight / 2) * maxScroll / (trackHeight - thumbHeight);
        }
        // Clamps arrow steps and track jumps alike; a negative maxScroll (content shorter than the
        // layer) always ends at 0.
        position = Math.max(0, Math.min(maxScroll, position));
        // Only a real change writes back and invalidates, so holding the button at an end causes
        // no redraw.
        if (position != widget.paddingY) {
            widget.paddingY = position;
            Redraw.invalidate(widget);
        }
    }

    /** Script ops 6800-6899: returns 1 when handled, 2 when not. */
    public static int runOp(int opcode) {
        // No file shows what the ops of this group do: none is handled.
        return 2;
    }
}
