/*
 * Orders instances by ascending sortIndex. compareTo and compareWith compute the same difference.
 * Each casts its argument, so an argument that is not a SortNodeImpl throws ClassCastException.
 */
package app.scene;

import mapping.Descriptor;
import mapping.HashAnnotation;
import mapping.MemberAlias;

@MemberAlias("rr")
public final class SortNodeImpl extends BaseCommand {
   @HashAnnotation(
      intValue = 728477389
   )
   @MemberAlias("at")
   public int sortIndex;

   @Override
   public final int compareTo(Object other) {
      SortNodeImpl node = (SortNodeImpl)other;
      return this.sortIndex - node.sortIndex;
   }

   @Override
   @MemberAlias("ah")
   @Descriptor(descriptor = "(Lrf;B)I")
   public final int compareWith(BaseCommand other) {
      SortNodeImpl node = (SortNodeImpl)other;
      return this.sortIndex - node.sortIndex;
   }
}
