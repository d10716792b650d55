/*
 * Holds a shared AudioResampler reference and a shared count that starts at zero.
 */
package app.scene;

@Obfuscation.MemberAlias("ue")
public final class SpriteSettings {

   @Obfuscation.MemberAlias("um")
   @Obfuscation.Descriptor(descriptor = "Lce;")
   public static AudioResampler resampler;

   @Obfuscation.MemberAlias("ak")
   @Obfuscation.HashAnnotation(intValue = 479235517)
   public static int maxCount = 0;
}
