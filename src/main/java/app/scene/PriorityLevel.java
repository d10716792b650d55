/*
 * Five fixed priority constants, 0 to 4, exposed through getId, plus two statics that sort and
 * configure a shared table. quickSort reorders SizeTables.layers in place between two inclusive
 * bounds, comparing entries with Flags.compareEntries on a primary column and, on ties, an
 * optional secondary one. setSortMode calls ClientUtil.refresh(14) and then stores the new mode on
 * SortSettings.
 */
package app.scene;

import mapping.Descriptor;
import mapping.HashAnnotation;
import mapping.MemberAlias;

@MemberAlias("ep")
public enum PriorityLevel implements Prioritized {
    @MemberAlias("at")
    @Descriptor(
            descriptor = "Lep;"
    )
    SLOT_0(0),
    @MemberAlias("ah")
    @Descriptor(
            descriptor = "Lep;"
    )
    SLOT_1(1),
    @MemberAlias("ar")
    @Descriptor(
            descriptor = "Lep;"
    )
    SLOT_2(2),
    @MemberAlias("ao")
    @Descriptor(
            descriptor = "Lep;"
    )
    SLOT_3(3),
    @MemberAlias("ab")
    @Descriptor(
            descriptor = "Lep;"
    )
    SLOT_4(4);

    @MemberAlias("aa")
    @HashAnnotation(
            intValue = 1827207297
    )
    public final int priority;

    @MemberAlias("ac")
    public static boolean sorting;

    PriorityLevel(int priority) {
        this.priority = priority;
    }

    @Override
    @MemberAlias("ah")
    @Descriptor(
            descriptor = "(B)I"
    )
    public final int getId() {
        return this.priority;
    }

    @MemberAlias("ab")
    @Descriptor(
            descriptor = "(IIIZIZI)V"
    )
    public static void quickSort(int low, int high, int primaryColumn, boolean primaryDescending, int secondaryColumn, boolean secondaryDescending) {
        if (low < high) {
            int middle = (low + high) / 2;
            SortItem[] items = SizeTables.layers;
            SortItem pivot = items[middle];
            items[middle] = items[high];
            items[high] = pivot;
            int scan = low;
            int store = scan;
            for (; scan < high; scan++) {
                SortItem item = SizeTables.layers[scan];
                // Negating for descending columns keeps "result at or below zero" meaning "goes
                // before the pivot".
                int result = Flags.compareEntries(item, pivot, primaryColumn, primaryDescending);
                if (result != 0) {
                    if (primaryDescending) {
                        result = -result;
                    }
                } else if (secondaryColumn == -1) {
                    result = 0;
                } else {
                    // equal on the primary column: fall back to the secondary one
                    result = Flags.compareEntries(item, pivot, secondaryColumn, secondaryDescending);
                    if (secondaryDescending) {
                        result = -result;
                    }
                }

                if (result <= 0) {
                    SortItem[] current = SizeTables.layers;
                    SortItem swapped = current[scan];
                    current[scan] = current[store];
                    current[store] = swapped;
                    store++;
                }
            }

            SortItem[] current = SizeTables.layers;
            // Moves the first larger entry to high and places the pivot at store, its final
            // position.
            current[high] = current[store];
            current[store] = pivot;
            quickSort(low, store - 1, primaryColumn, primaryDescending, secondaryColumn, secondaryDescending);
            quickSort(store + 1, high, primaryColumn, primaryDescending, secondaryColumn, secondaryDescending);
        }
    }

    @MemberAlias("aw")
    @Descriptor(
            descriptor = "(II)V"
    )
    public static void setSortMode(int mode) {
        ClientUtil.refresh(14);
        SortSettings.mode = mode;
    }
}
