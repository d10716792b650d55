/*
 * Orders FileEntry objects by their name fields with String.compareTo, so ordering is
 * case-sensitive; any other type throws ClassCastException.
 */
package app.scene;

import java.util.Comparator;

@Obfuscation.MemberAlias("oo")
public final class NameComparator implements Comparator {
    public final boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public final int compare(Object a, Object b) {
        FileEntry lhs = (FileEntry) a;
        FileEntry rhs = (FileEntry) b;
        return lhs.name.compareTo(rhs.name);
    }
}
