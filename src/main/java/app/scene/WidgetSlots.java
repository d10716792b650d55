/*
 * Copies one recolour slot from the player's data into a component's appearance, then forces the
 * appearance to reset.
 */
package app.scene;

/** Script op 1210: gives a component's appearance the local player's recolour of one slot. */
public final class WidgetSlots {

    /**
     * Copies slotData[slot] (the local player's per-slot item recolours, ModelData.overrides) into
     * the component's appearance (Widget2.inputState, set by op 1207), so the item op 1208 put in
     * that slot shows the player's colours; a null entry drops the slot's recolour. The appearance
     * is marked dirty for the reset, which then drops the model cached under its unchanged key.
     */
    public static void assign(Widget2 widget, Object slotData, int slot) {
        ModelData appearance = widget.inputState;
        // slotData must be a PixelMask[] or null; any other type throws ClassCastException.
        PixelMask[] source = (PixelMask[]) slotData;
        if (appearance.overrides == null) {
            // Overrides are created on first use with one entry per group id, so slot must be
            // below groupIds.length.
            appearance.overrides = new PixelMask[appearance.groupIds.length];
        }
        // A null slotData clears the slot rather than leaving the old recolour in place.
        appearance.overrides[slot] = source == null ? null : source[slot];
        // dirty is raised only for the reset() call and lowered right after it.
        appearance.dirty = true;
        appearance.reset();
        appearance.dirty = false;
    }
}
