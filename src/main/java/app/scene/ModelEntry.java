/*
 * Holds a byte flag and an int id together with a Username reference.
 */
package app.scene;

@Obfuscation.MemberAlias("ft")
public final class ModelEntry {

    @Obfuscation.MemberAlias("at")
    public byte flag;

    @Obfuscation.MemberAlias("ah")
    @Obfuscation.HashAnnotation(intValue = 55866297)
    public int id;

    @Obfuscation.MemberAlias("ar")
    @Obfuscation.Descriptor(descriptor = "Lvj;")
    public Username model;
}
