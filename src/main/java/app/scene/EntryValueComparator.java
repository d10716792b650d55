/*
 * Orders Map.Entry objects by their Float values from largest to smallest.
 */
package app.scene;

import java.util.Comparator;
import java.util.Map;

@Obfuscation.MemberAlias("qx")
public final class EntryValueComparator implements Comparator {

    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "Lol;")
    public static Archive cache;

    @Obfuscation.Descriptor(descriptor = "(Lqf;)V")
    public EntryValueComparator() {
    }

    @Override
    public final int compare(Object p0, Object p1) {
        Map.Entry e1 = (Map.Entry) p0;
        Map.Entry e2 = (Map.Entry) p1;
        // Comparing e2 against e1 reverses the natural order, so values 3.0 and 1.0 sort 3.0
        // first; a non-Float value throws ClassCastException.
        return ((Float) e2.getValue()).compareTo((Float) e1.getValue());
    }

    @Override
    public final boolean equals(Object obj) {
        return super.equals(obj);
    }
}
