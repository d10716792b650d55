package app.scene;

@Obfuscation.MemberAlias("ab")
public final class SceneHolder {

    /**
     * A single shared SocketStream instance, stored in a static field.
     */
    @Obfuscation.MemberAlias("iy")
    @Obfuscation.Descriptor(descriptor = "Lro;")
    public static SocketStream instance;
}
