package app.scene;

import mapping.Descriptor;
import mapping.HashAnnotation;
import mapping.MemberAlias;

@MemberAlias("eg")
public final class GroupOrderComparator extends EntryComparator {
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
      // True when requests are pending, or when the first active channel exists and its track is
      // active; a null channel or track counts as idle.
      return !ChannelList.pendingRequests.isEmpty() ? true : (!ChannelList.activeChannels.isEmpty() && ChannelList.activeChannels.get(0) != null && (((Channel)ChannelList.activeChannels.get(0)).track != null ? ((Channel)ChannelList.activeChannels.get(0)).track.isActive() : false));
   }

   @Override
   public final int compare(Object o1, Object o2) {
      ListEntry lhs = (ListEntry)o1;
      ListEntry rhs = (ListEntry)o2;
      if(rhs.rank != lhs.rank) {
         // Subtraction may overflow for ranks far apart; descending puts the lower rank first.
         return this.descending?lhs.rank - rhs.rank:rhs.rank - lhs.rank;
      } else {
         return this.compareFallback(lhs, rhs);
      }
   }
}
