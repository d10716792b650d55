/*
 * Holds one static RecentCache, constructed with 64 when the class is initialized.
 */
package app.scene;

@Obfuscation.MemberAlias("hh")
public final class DefinitionCache extends LinkNode {
   @Obfuscation.MemberAlias("at")
   @Obfuscation.Descriptor(
      descriptor = "Llk;"
   )
   public static RecentCache cache = new RecentCache(64);
}
