/*
 * Compares BaseNode items by sortIndex when both have a nonzero world, and defers to compareNodes
 * otherwise. It also provides static helpers that strip a leading icon tag from a name and update
 * the login state.
 */
package app.scene;

import mapping.Descriptor;
import mapping.MemberAlias;

@MemberAlias("ei")
public final class NamePrefixFilter extends ComparatorChain {
   @Descriptor(descriptor = "Loh;")
   @MemberAlias("fw")
   public static PieceRequest nameCache;
   @MemberAlias("at")
   public final boolean descending;
   @MemberAlias("jd")
   public static int[] prefixIds;

   public NamePrefixFilter(boolean descending) {
      this.descending = descending;
   }

   @MemberAlias("ol")
   @Descriptor(descriptor = "(Ljava/lang/String;I)Ljava/lang/String;")
   public static String stripPrefix(String text) {
      PlayerType[] defs = RightsEntry.getPlayerTypes();

      // drop the first matching leading image tag
      for(int index = 0; index < 35; ++index) {
         PlayerType def = defs[index];
         if(def.iconId != -1 && text.startsWith(OverlayDef.imageTag(def.iconId))) {
            text = text.substring(Integer.toString(def.iconId).length() + 6);
            break;
         }
      }

      return text;
   }

   @MemberAlias("an")
   @Descriptor(descriptor = "(IB)V")
   public static void setActiveGroup(int group) {
      if(group != LoginFields.loginState) {
         LoginFields.loginState = group;
      }

   }

   @Override
   public final int compare(Object o1, Object o2) {
      BaseNode lhs = (BaseNode)o1;
      BaseNode rhs = (BaseNode)o2;
      // Orders by sortIndex only when both worlds are nonzero; otherwise compareNodes decides.
      return lhs.world != 0 && rhs.world != 0?(this.descending?lhs.sortIndex - rhs.sortIndex:rhs.sortIndex - lhs.sortIndex):this.compareNodes(lhs, rhs);
   }
}
