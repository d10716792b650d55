/*
 * Sorts FileEntry objects by version in ascending order, and equal versions compare as 0. When
 * reversed is true, an entry whose version equals Client.sortKey is placed ahead of the other
 * entry.
 */
package app.scene;

import java.util.Comparator;

@Obfuscation.MemberAlias("cn")
public final class PriorityComparator implements Comparator {

    @Obfuscation.MemberAlias("fp") @Obfuscation.Descriptor(descriptor="Loh;") public static PieceRequest sortHelper;
    @Obfuscation.HashAnnotation(intValue=1308920245) @Obfuscation.MemberAlias("gc") public static int sortMode;
    @Obfuscation.MemberAlias("at") public boolean reversed;

    @Override
    public final int compare(Object a, Object b) {
        FileEntry entryA = (FileEntry) a;
        FileEntry entryB = (FileEntry) b;

        // The names are crossed: priorityA is b's version and priorityB is a's, so the last line
        // orders ascending; for example versions 2 and 5 return -1.
        int priorityA = entryB.version;
        int priorityB = entryA.version;

        if (priorityA == priorityB)
            return 0;
        if (reversed) {
            if (Client.sortKey == priorityB)
                return -1;
            if (priorityA == Client.sortKey)
                return 1;
        }
        return priorityB < priorityA ? -1 : 1;
    }

    @Override public final boolean equals(Object o) { return super.equals(o); }
}
