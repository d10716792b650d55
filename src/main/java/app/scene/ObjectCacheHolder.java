/*
 * Holds one static RecentCache, built with 64 when the class loads, for shared use.
 */
package app.scene;

import obfuscation.Descriptor;
import obfuscation.MemberAlias;

@MemberAlias("ho")
public final class ObjectCacheHolder extends LinkNode {

   @MemberAlias("at")
   @Descriptor(
      descriptor = "Llk;"
   )
   public static RecentCache objectCache = new RecentCache(64);
}
