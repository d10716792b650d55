/*
 * Holds only two shared static references, a RegionType and a String array, with no logic.
 */
package app.scene;

@Obfuscation.MemberAlias("dg")
public final class Tables {
  @Obfuscation.MemberAlias("ct")
  @Obfuscation.Descriptor(
    descriptor = "Lof;"
  )
  public static RegionType fonts;
  @Obfuscation.MemberAlias("am")
  public static String[] names;
}
