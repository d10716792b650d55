/*
 * Orders FileEntry objects by ascending checksum.
 */
package app.scene;

import java.util.Comparator;

@Obfuscation.MemberAlias("oa")
public final class ItemIdComparator implements Comparator {
    @Override
    public final boolean equals(Object thisObject) {
        return super.equals(thisObject);
    }

    @Override
    public final int compare(Object ha, Object hb) {
        FileEntry ha2 = (FileEntry) ha;
        FileEntry hb2 = (FileEntry) hb;
        long aValue = ha2.checksum;
        long bValue = hb2.checksum;
        // Explicit comparisons avoid the overflow that subtracting two longs and narrowing the
        // result to int could cause.
        return aValue < bValue ? -1 : aValue == bValue ? 0 : 1;
    }
}
