/*
 * Orders BaseNode items by rank, in the direction chosen by the descending flag, and falls back to
 * compareNodes when ranks are equal. It also holds a static check on the scene request lists.
 */
package app.scene;

import mapping.Descriptor;
import mapping.HashAnnotation;
import mapping.MemberAlias;

@MemberAlias("eg")
public final class GroupOrderComparator extends ComparatorChain {
   @Descriptor(descriptor = "Loh;")
   @MemberAlias("gw")
   public static PieceRequest cachedSettings;
   @HashAnnotation(
      intValue = -1052831761
   )
   @MemberAlias("wz")
   public static int cycleCounter;
   @MemberAlias("at")
   public final boolean descending;

   public GroupOrderComparator(boolean descending) {
      this.descending = descending;
   }

   @MemberAlias("ab")
   @Descriptor(descriptor = "(I)Z")
   public static boolean hasQueuedItems() {
      // True when requestQueue has entries, or when the first entry of tempListA is non-null and
      // its synth exists and reports ready.
      return !SceneLists.requestQueue.isEmpty() ? true : (!SceneLists.tempListA.isEmpty() && SceneLists.tempListA.get(0) != null && (((FadeState)SceneLists.tempListA.get(0)).synth != null ? ((FadeState)SceneLists.tempListA.get(0)).synth.isReady() : false));
   }

   @Override
   public final int compare(Object o1, Object o2) {
      BaseNode lhs = (BaseNode)o1;
      BaseNode rhs = (BaseNode)o2;
      if(rhs.rank != lhs.rank) {
         // The ranks are subtracted directly, so the sign of the result gives the order.
         return this.descending?lhs.rank - rhs.rank:rhs.rank - lhs.rank;
      } else {
         return this.compareNodes(lhs, rhs);
      }
   }
}
