/*
 * A linked record: next chains TaskNodes, and count, hash and payload hold plain values. state and
 * pending are volatile, so a write from one thread is seen by others.
 */
package app.scene;

@Obfuscation.MemberAlias("iq")
public final class TaskNode {

   @Obfuscation.MemberAlias("au")
   public int count;
   @Obfuscation.Descriptor(
      descriptor = "Liq;"
   )
   @Obfuscation.MemberAlias("at")
   public TaskNode next;
   @Obfuscation.MemberAlias("ao")
   public volatile int state = 0;
   @Obfuscation.HashAnnotation(
      intValue = 671081225
   )
   @Obfuscation.MemberAlias("ab")
   public int hash;
   @Obfuscation.MemberAlias("aa")
   public Object payload;
   @Obfuscation.MemberAlias("ac")
   public volatile Object pending;
}
