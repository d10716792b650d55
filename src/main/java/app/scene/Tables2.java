/*
 * Holds one shared static int array, lookupTable, which is never initialised here.
 */
package app.scene;

import app.annotations.MemberAlias;

@MemberAlias("mz")
public final class Tables2 {

    @MemberAlias("az")
    public static int[] lookupTable;
}
