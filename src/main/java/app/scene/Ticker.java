/*
 * Declares one no-argument update method for implementing classes to run.
 */
package app.scene;

@Obfuscation.MemberAlias("mc")
public interface Ticker {

   @Obfuscation.MemberAlias("at")
   @Obfuscation.Descriptor(
      descriptor = "(B)V"
   )
   void update();
}
