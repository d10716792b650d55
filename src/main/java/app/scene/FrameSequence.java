/*
 * Scene entity whose model comes from the definition loaded for sequenceId. When that definition's
 * modelIndex is not -1, frame data is fetched and getHandler builds the model for the current
 * cursor frame. Otherwise done is set and the model is built with frame -1.
 */
package app.scene;

import annotations.Descriptor;
import annotations.HashAnnotation;
import annotations.MemberAlias;

@MemberAlias("cu")
public final class FrameSequence extends SceneEntity {
  @HashAnnotation(intValue = 1889541897)
  @MemberAlias("ar")
  public int width;
  @HashAnnotation(intValue = 1464920783)
  @MemberAlias("ao")
  public int height;
  @HashAnnotation(intValue = -760217247)
  @MemberAlias("at")
  public int sequenceId;
  @MemberAlias("az")
  public boolean done;
  @HashAnnotation(intValue = 1223932003)
  @MemberAlias("al")
  public int delay;
  @HashAnnotation(intValue = -609987307)
  @MemberAlias("au")
  public int originY;
  @HashAnnotation(intValue = -202407843)
  @MemberAlias("ac")
  public int cursor;
  @MemberAlias("aa")
  @Descriptor(descriptor = "Lhx;")
  public FrameData2 frameData;
  @HashAnnotation(intValue = -1322973095)
  @MemberAlias("ah")
  public int index;
  @HashAnnotation(intValue = -1449357735)
  @MemberAlias("ab")
  public int originX;

  public FrameSequence(int seqId, int w, int h, int ox, int oy, int cur, int limit) {
    this.delay = 0;
    this.done = false;
    this.cursor = 0;
    this.sequenceId = seqId;
    this.width = w;
    this.height = h;
    this.originX = ox;
    this.originY = oy;
    // index is stored as the sum limit + cur.
    this.index = limit + cur;
    int modelId = CacheLoader.loadItem(this.sequenceId).modelIndex;
    if (modelId != -1) {
      this.done = false;
      this.frameData = ModelCache2.getFrameData(modelId);
    } else {
      this.done = true;
    }

  }

  /**
   * Tests bit bit + 1 of flags, because shift binds before & here. Example: flags 4 and bit 1 give
   * (4 >> 2) & 1 = 1, so the result is true.
   */
  @MemberAlias("at")
  @Descriptor(descriptor = "(IIB)Z")
  public static boolean testBit(int flags, int bit) {
    return (flags >> bit + 1 & 1) != 0;
  }

  @Override
  @MemberAlias("ah")
  @Descriptor(descriptor = "(B)Lka;")
  public final LitModel getHandler() {
    return CacheLoader.loadItem(this.sequenceId).buildFrameModel(!this.done ? this.cursor : -1);
  }
}
