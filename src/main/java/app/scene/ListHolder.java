/*
 * Holds a static raw List of entries and a static int limit.
 */
package app.scene;

import java.util.List;

@Obfuscation.MemberAlias("an")
public final class ListHolder {

    @Obfuscation.MemberAlias("wu")
    public static List entries;
    @Obfuscation.HashAnnotation(intValue = 294736235)
    @Obfuscation.MemberAlias("cl")
    public static int limit;
}
