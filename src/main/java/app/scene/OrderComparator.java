/*
 * Orders file entries by the integer name of their flags. Two static helpers act on shared client
 * state: one rewrites the top slot of a shared string table from a widget's layout variables, and
 * one appends an entry to parallel menu arrays.
 */
package app.scene;

import java.util.Comparator;

@Obfuscation.MemberAlias("oq")
public final class OrderComparator implements Comparator {

    @Obfuscation.MemberAlias("jl")
    @Obfuscation.Descriptor(descriptor = "Lpf;")
    public static ClippedBlitter handler;

    @Obfuscation.MemberAlias("am")
    @Obfuscation.Descriptor(descriptor = "(Lnn;B)I")
    public static void handleStringOp(Widget2 widget) {
        int opcode = widget.type;
        // Other widget types overwrite the top slot, just below cameraX, with an empty string. For
        // type 11 the key is popped and cameraX is restored, so the stack height is unchanged. The
        // key's slot then receives the looked-up value, or null when the layout is absent, not
        // loaded or lacks the key.
        if (opcode != 11) {
            SceneLoader.labelTable[ViewState.cameraX - 1] = "";
        } else {
            String key = SceneLoader.labelTable[--ViewState.cameraX];
            String[] labels = SceneLoader.labelTable;
            int slot = ViewState.cameraX;
            ViewState.cameraX = slot + 1;
            String value = null;
            if (opcode == 11 && widget.layoutState != null && widget.isLoaded()) {
                TextSource layout = widget.layoutState;
                if (layout.variables.containsKey(key)) {
                    value = (String)layout.variables.get(key);
                }
            }

            labels[slot] = value;
        }

    }

    @Obfuscation.MemberAlias("lm")
    @Obfuscation.Descriptor(descriptor = "(Ljava/lang/String;Ljava/lang/String;IIIIIZS)V")
    public static final void enqueueOp(String name, String tag, int a, int b, int c, int d, int e, boolean flag) {
        // Entries are dropped silently while events are disabled or once 500 are stored; all eight
        // arrays share one index.
        if (!ClientState2.eventsDisabled && ClientState2.menuOptionsCount < 500) {
            ClientState2.menuActions[ClientState2.menuOptionsCount] = name;
            ClientState2.menuTargets[ClientState2.menuOptionsCount] = tag;
            ClientState2.menuOpcodes[ClientState2.menuOptionsCount] = a;
            ClientState2.eventB[ClientState2.menuOptionsCount] = b;
            ClientState2.eventC[ClientState2.menuOptionsCount] = c;
            ClientState2.eventD[ClientState2.menuOptionsCount] = d;
            ClientState2.eventE[ClientState2.menuOptionsCount] = e;
            ClientState2.menuShiftClick[ClientState2.menuOptionsCount] = flag;
            ++ClientState2.menuOptionsCount;
        }

    }

    @Override
    public final int compare(Object o, Object o1) {
        FileEntry first = (FileEntry) o;
        FileEntry second = (FileEntry)o1;
        return first.flags.name < second.flags.name ? -1 : (second.flags.name == first.flags.name ? 0 : 1);
    }

    @Override
    public final boolean equals(Object o) {
        return super.equals(o);
    }

}
