/*
 * Four distinct marker constants with no fields. They differ only by identity, and the implicit
 * public constructor allows further instances.
 */
package app.scene;

@Obfuscation.MemberAlias("ot")
public final class Marker {

    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "Lot;")
    public static final Marker TYPE_A = new Marker();
    @Obfuscation.MemberAlias("ah")
    @Obfuscation.Descriptor(descriptor = "Lot;")
    public static final Marker TYPE_B = new Marker();
    @Obfuscation.MemberAlias("ar")
    @Obfuscation.Descriptor(descriptor = "Lot;")
    public static final Marker TYPE_C = new Marker();
    @Obfuscation.MemberAlias("ao")
    @Obfuscation.Descriptor(descriptor = "Lot;")
    public static final Marker TYPE_D = new Marker();
}
