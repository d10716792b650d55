/*
 * Looks up per-component values in a shared map keyed by widget id and link id, falling back to
 * the widget's own modelId. It also holds a static layers array.
 */
package app.scene;

import app.annotations.Descriptor;
import app.annotations.MemberAlias;

@MemberAlias("nz")
public final class SizeTables {

    @MemberAlias("ab")
    @Descriptor(descriptor = "[Lcr;")
    public static SortItem[] layers;

    static {
        int maxWidth = 0;
        int maxHeight = 0;
        SizeEntry[] entries = new SizeEntry[]{SizeEntry.DEFAULT, SizeEntry.ALTERNATE};

        for (int i = 0; i < 2; ++i) {
            SizeEntry entry;
            if ((entry = entries[i]).width > maxWidth) {
                maxWidth = entry.width;
            }

            if (entry.height > maxHeight) {
                maxHeight = entry.height;
            }
        }

    }

    @MemberAlias("ns")
    @Descriptor(descriptor = "(Lnn;I)I")
    public static int getRenderDepth(Widget2 widget) {
        IntNode node;
        // The key puts widgetId in the high 32 bits and adds linkId; for example, widgetId 2 with
        // linkId 5 gives 2 × 2^32 + 5 = 8589934597. If no entry exists, modelId is returned.
        return (node = (IntNode) ClientState2.componentValues.get(((long) widget.widgetId << 32) + (long) widget.linkId)) != null ? node.value : widget.modelId;
    }

}
