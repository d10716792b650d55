/*
 * Holds four integers passed to the constructor in a cache node, plus a count that starts at 0 and
 * that only other code changes.
 */
package app.scene;

@Obfuscation.MemberAlias("vl")
public final class Bounds extends CacheNode {

   @Obfuscation.HashAnnotation(intValue = 1606792399)
   @Obfuscation.MemberAlias("ar")
   public int count = 0;

   @Obfuscation.HashAnnotation(intValue = 1727064211)
   @Obfuscation.MemberAlias("ah")
   public int depth;

   @Obfuscation.HashAnnotation(intValue = 1953475497)
   @Obfuscation.MemberAlias("ao")
   public int height;

   @Obfuscation.HashAnnotation(intValue = 777363253)
   @Obfuscation.MemberAlias("ab")
   public int width;

   @Obfuscation.HashAnnotation(intValue = 1947242189)
   @Obfuscation.MemberAlias("at")
   public int x;

   /**
    * The arguments are stored unchanged, in the order of the fields they fill, and nothing here
    * checks their values or their order relative to one another.
    */
   public Bounds(int x, int width, int height, int depth) {
      this.x = x;
      this.width = width;
      this.height = height;
      this.depth = depth;
   }
}
