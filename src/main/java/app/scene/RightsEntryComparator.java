/*
 * Orders RightsEntry objects by ascending key, using the difference of the two keys; equals keeps
 * the Object identity test.
 */
package app.scene;

import java.util.Comparator;

@Obfuscation.MemberAlias("mu")
public final class RightsEntryComparator implements Comparator {

    @Override
    public final int compare(Object a, Object b) {
        RightsEntry leftComponent = (RightsEntry)a;
        RightsEntry rightComponent = (RightsEntry)b;
        return leftComponent.key - rightComponent.key;
    }

    @Override
    public final boolean equals(Object other) {
        return super.equals(other);
    }
}
