/*
 * Holds one final Object reference, set at construction, as a CacheNode.
 */
package app.scene;

@Obfuscation.MemberAlias("sw")
public final class ObjectNode extends CacheNode {

   @Obfuscation.MemberAlias("at")
   public final Object value;

   public ObjectNode(Object value) {
      this.value = value;
   }
}
