/*
 * Abstract base for a sample source: subclasses return a sample for a position and reset
 * themselves, and two statics hold a shared long sample count and an int mix buffer.
 */
package app.scene;

import annotations.Descriptor;
import annotations.HashAnnotation;
import annotations.MemberAlias;

@MemberAlias("iu")
public abstract class BaseChannel {
  @HashAnnotation
  @MemberAlias("iw")
  public static long sampleCount;

  @MemberAlias("am")
  public static int[] mixBuffer;

  @MemberAlias("ah")
  @Descriptor(descriptor = "(III)I")
  public abstract int readSample(int position);

  @MemberAlias("at")
  @Descriptor(descriptor = "(I)V")
  public abstract void reset();
}
