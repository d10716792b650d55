package app.scene;

@Obfuscation.MemberAlias("ab")
public final class SceneHolder {

    /**
     * A single shared Sink instance, stored in a static field.
     */
    @Obfuscation.MemberAlias("iy")
    @Obfuscation.Descriptor(descriptor = "Lro;")
    public static Sink instance;
}
