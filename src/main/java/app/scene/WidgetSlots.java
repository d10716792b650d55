package app.scene;

/** Script op 1208: puts the local player's equipment slot model on a component. */
public final class WidgetSlots {

    public static void assign(Widget2 widget, Object slotData, int slot) {
        // No file shows how the slot data becomes a model (no reader of its fields).
        throw new UnsupportedOperationException("TODO ui");
    }
}
