package app.scene;

/** Script op 1208: puts the local player's equipment slot model on a component. */
public final class WidgetSlots {

    public static void assign(Widget2 widget, Object slotData, int slot) {
        throw new UnsupportedOperationException("TODO ui");
    }
}
