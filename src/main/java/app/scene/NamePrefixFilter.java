package app.scene;

import mapping.Descriptor;
import mapping.MemberAlias;

@MemberAlias("ei")
public final class NamePrefixFilter extends EntryComparator {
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
      // Assumes the registry holds at least 35 definitions.
      PlayerType[] defs = RightsEntry.getPlayerTypes();

      // drop the first matching leading image tag
      for(int index = 0; index < 35; ++index) {
         PlayerType def = defs[index];
         if(def.iconId != -1 && text.startsWith(OverlayDef.imageTag(def.iconId))) {
            // The cut length assumes the tag adds 6 characters around the id digits.
            text = text.substring(Integer.toString(def.iconId).length() + 6);
            break;
         }
      }

      return text;
   }

   @MemberAlias("an")
   @Descriptor(descriptor = "(IB)V")
   public static void setActiveGroup(int group) {
      // Assigns only when the group changes.
      if(group != SortSettings.activeGroup) {
         SortSettings.activeGroup = group;
      }

   }

   @Override
   public final int compare(Object o1, Object o2) {
      ListEntry lhs = (ListEntry)o1;
      ListEntry rhs = (ListEntry)o2;
      // Orders by order only when both statuses are nonzero; otherwise compareFallback decides.
      return lhs.status != 0 && rhs.status != 0?(this.descending?lhs.order - rhs.order:rhs.order - lhs.order):this.compareFallback(lhs, rhs);
   }
}
