/*
 * Callback with one no-argument execute method that implementers define.
 */
package app.scene;

import annotations.Descriptor;
import annotations.MemberAlias;

@MemberAlias("ua")
public interface Painter {
  @MemberAlias("at")
  @Descriptor(descriptor = "(Luj;B)V")
  void execute();
}
