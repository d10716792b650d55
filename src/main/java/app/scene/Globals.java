/*
 * Holds two static references shared across the program: the current game loop and an array of
 * scene load contexts.
 */
package app.scene;

@Obfuscation.MemberAlias("bf")
public final class Globals {

    @Obfuscation.MemberAlias("at")
    public static GameLoop currentScene;
    @Obfuscation.MemberAlias("kp")
    @Obfuscation.Descriptor(descriptor = "[Lup;")
    public static LoadContext[] scenes;
}
