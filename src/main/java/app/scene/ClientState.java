/*
 * Holds client-wide static values (title, cursor, font, timer, cache directory) together with
 * per-instance rectangle coordinates, three SceneEntity references and a long stamp.
 */
package app.scene;

@Obfuscation.MemberAlias("kj")
public final class ClientState {

    @Obfuscation.MemberAlias("ht")
    public static String title;

    @Obfuscation.MemberAlias("jv")
    @Obfuscation.Descriptor(descriptor = "Lpf;")
    public static ClippedBlitter cursor;

    @Obfuscation.MemberAlias("kr")
    @Obfuscation.Descriptor(descriptor = "Luz;")
    public static Sprite font;

    @Obfuscation.MemberAlias("mr")
    @Obfuscation.HashAnnotation(intValue = -825074063)
    public static int timer;

    // The directory the cache files are opened in.
    public static java.io.File cacheRoot;

    /**
     * The instance fields below belong to each object, while the static fields above are shared by
     * every instance.
     */
    @Obfuscation.MemberAlias("at")
    @Obfuscation.HashAnnotation(intValue = -162293575)
    public int x;

    @Obfuscation.MemberAlias("ah")
    @Obfuscation.HashAnnotation(intValue = 195005795)
    public int y;

    @Obfuscation.MemberAlias("ar")
    @Obfuscation.HashAnnotation(intValue = 1998503025)
    public int width;

    /**
     * These three references are independent. Nothing in this class links them or requires them to
     * be set.
     */
    @Obfuscation.MemberAlias("ao")
    @Obfuscation.Descriptor(descriptor = "Lkt;")
    public SceneEntity first;

    @Obfuscation.MemberAlias("ab")
    @Obfuscation.Descriptor(descriptor = "Lkt;")
    public SceneEntity second;

    @Obfuscation.MemberAlias("au")
    @Obfuscation.Descriptor(descriptor = "Lkt;")
    public SceneEntity third;

    @Obfuscation.MemberAlias("aa")
    @Obfuscation.HashAnnotation
    public long stamp;

    @Obfuscation.MemberAlias("ac")
    @Obfuscation.HashAnnotation(intValue = -1481862157)
    public int height;
}
