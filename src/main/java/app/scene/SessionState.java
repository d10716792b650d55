/*
 * Holds a per-instance width, height and dirty flag, alongside static title and debug fields and a
 * helper that hands out serial numbers from a shared counter.
 */
package app.scene;

@Obfuscation.MemberAlias("dc")
public final class SessionState extends CacheNode {

    @Obfuscation.MemberAlias("gd")
    public static String title;
    @Obfuscation.MemberAlias("ty")
    public static boolean debugMode;

    @Obfuscation.HashAnnotation(intValue = -2029858409)
    @Obfuscation.MemberAlias("at")
    public int width;
    @Obfuscation.HashAnnotation(intValue = 198246779)
    @Obfuscation.MemberAlias("ah")
    public int height;
    @Obfuscation.MemberAlias("ar")
    public boolean dirty;

    public SessionState() {
        this.dirty = false;
    }

    @Obfuscation.MemberAlias("ah")
    @Obfuscation.Descriptor(descriptor = "(I)I")
    public static int nextSerial() {
        // Returns the counter's value before incrementing it, so from a start of 0 successive
        // calls give 0, 1, 2.
        return ++InputDispatcher.serialCount - 1;
    }
}
