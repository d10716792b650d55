/*
 * Reads an enabled flag and four signed bytes from a ByteReader in execute, and copies them onto
 * an ObjectDef in apply. execute must run before apply for the def to get the values that were
 * read. A static helper returns an AsyncLoader for an id, creating and caching it only once
 * ThreadTask reports the page ready.
 */
package app.scene;

@Obfuscation.MemberAlias("fx")
public final class ExtraFlags extends game.Operation {

   @Obfuscation.MemberAlias("at")
   public boolean enabled;

   @Obfuscation.MemberAlias("ah")
   public byte flagA;

   @Obfuscation.MemberAlias("ar")
   public byte flagB;

   @Obfuscation.MemberAlias("ao")
   public byte flagC;

   @Obfuscation.MemberAlias("ab")
   public byte flagD;

   @Obfuscation.Descriptor(descriptor = "(Lfv;)V")
   public ExtraFlags() {

   }

   @Override
   @Obfuscation.MemberAlias("ah")
   @Obfuscation.Descriptor(descriptor = "(Lfc;I)V")
   public final void apply(ObjectDef def) {
      def.flagged = this.enabled;
      def.kindA = this.flagA;
      def.kindB = this.flagB;
      def.kindC = this.flagC;
      def.kindD = this.flagD;
   }

   @Override
   @Obfuscation.MemberAlias("at")
   @Obfuscation.Descriptor(descriptor = "(Luj;I)V")
   public final void execute(ByteReader buffer) {
      // Only the exact byte 1 sets enabled; 0 and any other value, such as 2, leave it false.
      this.enabled = buffer.readUnsignedByte() == 1;
      this.flagA = buffer.readByte();
      this.flagB = buffer.readByte();
      this.flagC = buffer.readByte();
      this.flagD = buffer.readByte();
   }

   @Obfuscation.MemberAlias("ak")
   @Obfuscation.Descriptor(descriptor = "(II)Lfo;")
   public static AsyncLoader lookupCached(int id) {
      // No loader is returned until every load of the page has finished (0).
      if (ThreadTask.isPageReady(id) != 0) {
         return null;
      } else {
         AsyncLoader loader = (AsyncLoader)FrameData2.loaderCache.get((long)id);
         // Only non-null loaders are cached, so a failed creation is tried again on the next call
         // with the same id.
         if (loader == null) {
            loader = LoginFields.createLoader(FrameData2.primarySource, FrameData2.secondarySource, id);
            if (loader != null) {
               FrameData2.loaderCache.put(loader, (long)id);
            }
         }

         return loader;
      }
   }
}
