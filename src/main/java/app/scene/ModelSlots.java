/*
 * Stores per-slot byte arrays on a widget and keeps its usesModel flag in step with whether any
 * slot still has first-array data. A shared recent cache sized 64 and a pending request store are
 * also kept here as statics.
 */
package app.scene;

@Obfuscation.MemberAlias("gc")
public final class ModelSlots extends LinkNode {

    @Obfuscation.MemberAlias("rw")
    @Obfuscation.Descriptor(descriptor = "Lem;")
    public static PropertyStore pendingRequests;

    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "Llk;")
    public static RecentCache modelCache = new RecentCache(64);

    @Obfuscation.MemberAlias("az")
    @Obfuscation.Descriptor(descriptor = "(Lnn;I[B[BI)V")
    public static final void setSlotData(Widget2 widget, int slot, byte[] dataA, byte[] dataB) {
        // The four arrays are created only when the first non-null data arrives, each with 11
        // slots, so slot must be within 0..10; clearing a slot on a widget that has no arrays
        // returns at once.
        if (widget.spriteBytesA == null) {
            if (dataA == null) {
                return;
            }

            widget.spriteBytesA = new byte[11][];
            widget.spriteBytesB = new byte[11][];
            widget.varIds = new int[11];
            widget.varValues = new int[11];
        }

        widget.spriteBytesA[slot] = dataA;
        // Clearing a slot rescans all 11 to see whether any other slot still holds data, while
        // storing data sets the flag directly without a scan.
        if (dataA == null) {
            widget.usesModel = false;
            for (int index = 0; index < widget.spriteBytesA.length; ++index) {
                if (widget.spriteBytesA[index] != null) {
                    widget.usesModel = true;
                    break;
                }
            }
        } else {
            widget.usesModel = true;
        }

        widget.spriteBytesB[slot] = dataB;
    }
}
