/*
 * Pairs a fixed Object with a changeable int index; the static counter is shared by all instances
 * and is not set by the constructor.
 */
package app.scene;

@Obfuscation.MemberAlias("pw")
public final class IndexedValue {
    @Obfuscation.MemberAlias("at")
    public final Object value;
    @Obfuscation.HashAnnotation(intValue=-775774973)
    @Obfuscation.MemberAlias("ah")
    public int index;
    @Obfuscation.HashAnnotation(intValue=-1466470293)
    @Obfuscation.MemberAlias("al")
    public static int counter;

    public IndexedValue(Object value, int index) {
        this.value = value;
        this.index = index;
    }
}
