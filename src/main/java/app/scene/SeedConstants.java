/*
 * Holds one shared static int, magicSeed, and has no logic of its own.
 */
package app.scene;

import mapping.HashAnnotation;
import mapping.MemberAlias;

@MemberAlias("rk")
public final class SeedConstants {
   @MemberAlias("jh")
   @HashAnnotation(
      intValue = 1536968685
   )
   public static int magicSeed;
}
