/*
 * Parses a list of FileEntry records from a ByteReader and reorders it on request. The header is
 * an unsigned short passed to every entry, then a flag byte, then an entry count. The entries
 * follow back to back on the same reader, so the reader must sit at the header. A count of 0 gives
 * an empty list.
 */
package app.scene;

import app.mapping.Descriptor;
import app.mapping.MemberAlias;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@MemberAlias("ov")
public final class EntryList {

    @MemberAlias("ah")
    public static ItemIdComparator modelCacheHolder;
    @MemberAlias("ar")
    public static ItemOrderComparator soundCacheHolder;
    @MemberAlias("ao")
    public static NameComparator textureCacheHolder;
    @MemberAlias("ab")
    public static OrderComparator animationCacheHolder;
    @MemberAlias("ak")
    @Descriptor(descriptor = "Lup;")
    public static LoadContext current;
    @MemberAlias("at")
    public final ArrayList items;

    static {
        modelCacheHolder = new ItemIdComparator();
        soundCacheHolder = new ItemOrderComparator();
        textureCacheHolder = new NameComparator();
        animationCacheHolder = new OrderComparator();
    }

    @Descriptor(descriptor = "(Luj;Z)V")
    public EntryList(ByteReader reader) {
        final int entryValue = reader.readUnsignedShort();
        final int flagValue = reader.readUnsignedByte();
        // Only the exact byte 1 sets the flag; 0, 2 or any other value leaves it clear.
        final boolean flagged = flagValue == 1;
        final int count = reader.readUnsignedShort();
        this.items = new ArrayList(count);

        for (int index = 0; index < count; ++index) {
            this.items.add(new FileEntry(reader, (byte) (flagged ? 1 : 0), entryValue));
        }

    }

    @MemberAlias("at")
    @Descriptor(descriptor = "(Ljava/util/Comparator;ZB)V")
    public final void sort(Comparator comparator, boolean ascending) {
        if (ascending) {
            Collections.sort(this.items, comparator);
        } else {
            final ArrayList list = this.items;
            // Collections.sort is stable, so under the reversed comparator equal entries still
            // keep their original relative order.
            final Comparator reversed = Collections.reverseOrder(comparator);
            Collections.sort(list, reversed);
        }
    }
}
