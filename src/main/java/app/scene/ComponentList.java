/*
 * Holds up to 100 PlayerEntry slots plus a count of how many leading slots are in use;
 * getComponentSlot checks count before indexing.
 */
package app.scene;

@Obfuscation.MemberAlias("dk")
public final class ComponentList {

    @Obfuscation.HashAnnotation(intValue = 2075244397)
    @Obfuscation.MemberAlias("ar")
    public int count;

    @Obfuscation.Descriptor(descriptor = "[Lco;")
    @Obfuscation.MemberAlias("ah")
    public PlayerEntry[] slots = new PlayerEntry[100];

    @Obfuscation.MemberAlias("al")
    public static int[] indexMap;
}
