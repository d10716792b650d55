/*
 * Defines six fixed layer constants, each pairing the code getCode returns with a priority value.
 * redrawLayer works out a size for a widget and hands it to HitMarkerSprites.redrawLayer for the
 * sibling array, the widget's children and any interface group linked to it in
 * ClientState2.interfaceParents. quickSortPaired sorts names in place and applies every swap to a
 * parallel id array, so each id stays with its name.
 */
package app.scene;

import Obfuscation.HashAnnotation;
import Obfuscation.MemberAlias;
import Obfuscation.Descriptor;

@MemberAlias("fa")
public final class WidgetLayer implements LineStyleCode {

    @MemberAlias("at")
    @Descriptor(descriptor="Lfa;")
    public static final WidgetLayer NONE = new WidgetLayer(0, 0);
    @MemberAlias("ah")
    @Descriptor(descriptor="Lfa;")
    public static final WidgetLayer FIRST = new WidgetLayer(1, 9);
    @MemberAlias("ar")
    @Descriptor(descriptor="Lfa;")
    public static final WidgetLayer SECOND = new WidgetLayer(2, 3);
    @MemberAlias("ao")
    @Descriptor(descriptor="Lfa;")
    public static final WidgetLayer THIRD = new WidgetLayer(3, 6);
    @MemberAlias("ab")
    @Descriptor(descriptor="Lfa;")
    public static final WidgetLayer FOURTH = new WidgetLayer(4, 1);
    @MemberAlias("au")
    @Descriptor(descriptor="Lfa;")
    public static final WidgetLayer FIFTH = new WidgetLayer(5, 3);

    @HashAnnotation(intValue=-520684091)
    @MemberAlias("al")
    public final int priority;
    @HashAnnotation(intValue=-1269069655)
    @MemberAlias("ac")
    public final int ordinal;

    public WidgetLayer(int ordinal, int priority) {
        this.ordinal = ordinal;
        this.priority = priority;
    }

    @Override
    @MemberAlias("ah")
    @Descriptor(descriptor="(B)I")
    public final int getCode() {
        return this.ordinal;
    }

    @MemberAlias("li")
    @Descriptor(descriptor="([Lnn;Lnn;ZI)V")
    public static void redrawLayer(Widget2[] widgets, Widget2 widget, boolean flag) {
        // A nonzero opacity and colorA are passed on as width and height; zero falls back to width
        // and heightRatio.
        int sizeX = widget.opacity;
        if (sizeX == 0) {
            sizeX = widget.width;
        }

        int sizeY = widget.colorA;
        if (sizeY == 0) {
            sizeY = widget.heightRatio;
        }

        HitMarkerSprites.redrawLayer(widgets, widget.widgetId, sizeX, sizeY, flag);
        if (widget.children != null) {
            HitMarkerSprites.redrawLayer(widget.children, widget.widgetId, sizeX, sizeY, flag);
        }

        SessionState session = (SessionState) ClientState2.interfaceParents.get(widget.widgetId);
        if (session != null) {
            // The linked group's widgets are redrawn with -1 as parent id, and only when
            // loadWidget succeeds for that group.
            int groupId = session.width;
            Archive archive = Archives.interfaces;
            if (Interfaces.loader.loadWidget(groupId)) {
                HitMarkerSprites.redrawLayer(Interfaces.loader.widgets[groupId], -1, sizeX, sizeY, flag);
            }
        }

    }

    @MemberAlias("ah")
    @Descriptor(descriptor="([Ljava/lang/String;[SIII)V")
    public static void quickSortPaired(String[] names, short[] ids, int low, int high) {
        // Sorts the inclusive range low to high, using the middle element swapped to high as
        // pivot. Example: ["b","a","c"] over 0 to 2 moves "a" to the end, finds nothing smaller,
        // then swaps it to index 0, giving ["a","c","b"] before recursing on 1 to 2.
        if (low < high) {
            int middle = (high + low) / 2;
            String pivot = names[middle];
            names[middle] = names[high];
            names[high] = pivot;

            short pivotId = ids[middle];
            ids[middle] = ids[high];
            ids[high] = pivotId;

            int scan = low;
            int store = scan;

            while (scan < high) {
                // A null pivot moves every element to its left, and null names never move left of
                // a non-null pivot; an element equal to the pivot moves left only at odd
                // positions, because of the (scan & 1) bound.
                if (pivot == null || names[scan] != null && names[scan].compareTo(pivot) < (scan & 1)) {
                    String name = names[scan];
                    names[scan] = names[store];
                    names[store] = name;

                    short id = ids[scan];
                    ids[scan] = ids[store];
                    ids[store] = id;

                    ++store;
                }
                ++scan;
            }

            names[high] = names[store];
            names[store] = pivot;

            ids[high] = ids[store];
            ids[store] = pivotId;

            quickSortPaired(names, ids, low, store - 1);
            quickSortPaired(names, ids, store + 1, high);
        }
    }
}
