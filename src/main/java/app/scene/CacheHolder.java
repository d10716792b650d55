/*
 * Creates one static RecentCache, built with the argument 64 when the class loads, for all code
 * that reads this field.
 */
package app.scene;

@Obfuscation.MemberAlias("hj")
public final class CacheHolder extends LinkNode {

   @Obfuscation.MemberAlias("at")
   @Obfuscation.Descriptor(descriptor = "Llk;")
   public static RecentCache cache = new RecentCache(64);
}
