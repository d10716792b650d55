/*
 * Tracks a bounds entry whose offset, size and overlay come from a loc type looked up by skillId.
 * refresh reads the child's mapSceneId into level, loads an overlay for that node through the
 * owner and takes the node's sprite size. The overridden getters return these stored values until
 * refresh runs again. A static setter writes a pending level to shared client state.
 */
package app.scene;

@Obfuscation.MemberAlias("jp")
public final class LevelTracker extends WidgetBounds {

   @Obfuscation.MemberAlias("ao")
   @Obfuscation.Descriptor(descriptor = "Ljk;")
   public ServerEntry tracker;

   @Obfuscation.HashAnnotation(intValue = -949927081)
   @Obfuscation.MemberAlias("ar")
   public int level;

   @Obfuscation.HashAnnotation(intValue = 819296275)
   @Obfuscation.MemberAlias("at")
   public final int skillId;

   @Obfuscation.HashAnnotation(intValue = -2079223453)
   @Obfuscation.MemberAlias("ab")
   public int exp;

   @Obfuscation.HashAnnotation(intValue = 331046403)
   @Obfuscation.MemberAlias("au")
   public int nextExp;

   @Obfuscation.MemberAlias("ah")
   @Obfuscation.Descriptor(descriptor = "Ljl;")
   public final LevelOwner owner;

   @Obfuscation.MemberAlias("wt")
   @Obfuscation.Descriptor(descriptor = "Ldl;")
   public static TableLookup table;

   @Obfuscation.Descriptor(descriptor = "(Lmh;Lmh;ILjl;)V")
   public LevelTracker(PackedLocation start, PackedLocation end, int skillId, LevelOwner skillNameTable) {
      super(start, end);
      this.skillId = skillId;
      this.owner = skillNameTable;
      // This call must come after owner is assigned, because refresh calls owner.load.
      this.refresh();
   }

   @Obfuscation.MemberAlias("at")
   @Obfuscation.Descriptor(
      descriptor = "(I)V"
   )
   public final void refresh() {
      this.level = ObjectLoader.getLocType(this.skillId).getChild().mapSceneId;
      this.tracker = this.owner.load(BitSetting.lookupNode(this.level));
      // The node is looked up again with the same level instead of reusing the earlier result.
      Sprite sprite = BitSetting.lookupNode(this.level).getModel();
      if (sprite != null) {
         // Sprite height goes into exp and width into nextExp; getHeight and getWidth read them
         // back in that same pairing.
         this.exp = sprite.height;
         this.nextExp = sprite.width;
      } else {
         // Without a sprite, the tracker reports a width and height of zero.
         this.nextExp = 0;
         this.exp = 0;
      }

   }

   @Obfuscation.MemberAlias("ox")
   @Obfuscation.Descriptor(
      descriptor = "(IB)V"
   )
   public static void setPendingLevel(int level) {
      ClientState2.pendingLevel = level;
   }

   @Override
   @Obfuscation.MemberAlias("ah")
   @Obfuscation.Descriptor(
      descriptor = "(I)I"
   )
   public final int getOffsetX() {
      return this.level;
   }

   @Override
   @Obfuscation.MemberAlias("ab")
   @Obfuscation.Descriptor(
      descriptor = "(I)I"
   )
   public final int getWidth() {
      return this.nextExp;
   }

   @Override
   @Obfuscation.MemberAlias("ao")
   @Obfuscation.Descriptor(
      descriptor = "(I)I"
   )
   public final int getHeight() {
      return this.exp;
   }

   @Override
   @Obfuscation.MemberAlias("ar")
   @Obfuscation.Descriptor(
      descriptor = "(B)Ljk;"
   )
   public final ServerEntry getOverlay() {
      return this.tracker;
   }
}
