/*
 * Pushes a widget's variable slot for a key popped from SceneLoader.labelTable, with
 * ViewState.cameraX as that table's index, onto SceneLoader.indexBuffer.
 */
package app.scene;

import app.annotations.Descriptor;
import app.annotations.HashAnnotation;
import app.annotations.MemberAlias;

@MemberAlias("lg")
public final class ScriptVarLookup {

    @MemberAlias("ax")
    @Descriptor(descriptor = "Lup;")
    public static LoadContext lastLookupKey;

    @HashAnnotation
    @MemberAlias("fo")
    public static long lastLookupTime;

    @Descriptor(descriptor = "(Lnn;I)I")
    @MemberAlias("aj")
    public static void resolveLocalSlot(Widget2 widget) {
        int value = widget.type;
        int slot = -1;
        if (value != 11) {
            ViewState.cameraX--;
            SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = -1;
            return;
        }
        String key = SceneLoader.labelTable[--ViewState.cameraX];
        int[] buffer = SceneLoader.indexBuffer;
        int index = ++WidgetCache.stackPointer - 1;
        if (value == 11 && widget.varIndex != null && widget.isLoaded()) {
            java.util.HashMap table = widget.varIndex;
            if (table.containsKey(key)) {
                slot = (Integer) table.get(key);
            }
        }
        buffer[index] = slot;
    }
}
