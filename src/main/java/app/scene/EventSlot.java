/*
 * Plain holder that ties a scene entity owner to a long timestamp and four int fields (key,
 * offset, size, flags), with a static int instance counter; it has no methods.
 */
package app.scene;

import annotations.Descriptor;
import annotations.HashAnnotation;
import annotations.MemberAlias;

@MemberAlias("km")
public final class EventSlot {
  @HashAnnotation(intValue = -1764906591)
  @MemberAlias("aa")
  public static int instanceCount;

  @MemberAlias("ao")
  @Descriptor(descriptor = "Lkt;")
  public SceneEntity owner;
  @HashAnnotation
  @MemberAlias("ab")
  public long timestamp;
  @HashAnnotation(intValue = 1858852897)
  @MemberAlias("at")
  public int key;
  @HashAnnotation(intValue = 1647703591)
  @MemberAlias("ah")
  public int offset;
  @HashAnnotation(intValue = -880112075)
  @MemberAlias("ar")
  public int size;
  @HashAnnotation(intValue = 342494541)
  @MemberAlias("au")
  public int flags;
}
