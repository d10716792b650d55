/*
 * Swaps the first two fade states in SceneLists.tempListA once both of their streams are empty,
 * and returns byte buffers to pools. isReady makes the swap when it applies and returns true every
 * time. releaseBuffer, under ClientState3.lock, files a buffer into the first fixed-size pool that
 * matches its length and has room. Otherwise it uses the shared pool whose size in
 * BaseChannel.mixBuffer matches.
 */
package app.scene;

import java.util.ArrayList;

@Obfuscation.MemberAlias("pi")
public final class SwapSongTask extends Task {
  @Obfuscation.Descriptor(descriptor = "(Lql;)V")
  public SwapSongTask() {
    super(null);
    this.errorCode = "SwapSongTask";
  }

  @Override
  @Obfuscation.MemberAlias("at")
  @Obfuscation.Descriptor(descriptor = "(I)Z")
  public final boolean isReady() {
    // All checks must pass: at least two entries, both non-null, and both with empty streams;
    // otherwise the list is left as it is.
    if (SceneLists.tempListA.size() > 1 && SceneLists.tempListA.get(0) != null && ((FadeState) SceneLists.tempListA.get(0)).stream.isEmpty() && SceneLists.tempListA.get(1) != null && ((FadeState) SceneLists.tempListA.get(1)).stream.isEmpty()) {
      FadeState first = (FadeState) SceneLists.tempListA.get(0);
      ArrayList channels = SceneLists.tempListA;
      channels.set(0, channels.get(1));
      SceneLists.tempListA.set(1, first);
    }

    return true;
  }

  @Obfuscation.MemberAlias("ab")
  @Obfuscation.Descriptor(descriptor = "([BB)V")
  public static void releaseBuffer(byte[] buffer) {
    synchronized(ClientState3.lock) {
      // A buffer whose length matches no pool, or whose matching pool is full, falls through to
      // the shared pools and is not stored if none fits.
      if (buffer.length == 100 && ClientState3.largeBufferCount < 1000) {
        // The pre-increment minus 1 stores at the old count: with count 3 the buffer goes into
        // slot 3 and count becomes 4.
        ClientState3.largeBuffers[++ClientState3.largeBufferCount - 1] = buffer;
      } else if (buffer.length == 5000 && ClientState3.mediumBufferCount < 250) {
        ClientState3.mediumBuffers[++ClientState3.mediumBufferCount - 1] = buffer;
      } else if (buffer.length == 10000 && ClientState3.smallBufferCount < 100) {
        ClientState3.smallBuffers[++ClientState3.smallBufferCount - 1] = buffer;
      } else if (buffer.length == 30000 && ClientState3.tinyBufferCount < 50) {
        ClientState3.tinyBuffers[++ClientState3.tinyBufferCount - 1] = buffer;
      } else {
        if (WidgetTable.sharedBuffers != null) {
          for (int index = 0; index < BaseChannel.mixBuffer.length; ++index) {
            if (buffer.length == BaseChannel.mixBuffer[index] && BufferCounters.counts[index] < WidgetTable.sharedBuffers[index].length) {
              WidgetTable.sharedBuffers[index][BufferCounters.counts[index]++] = buffer;
              break;
            }
          }

        }
      }
    }
  }

  @Obfuscation.MemberAlias("ok")
  @Obfuscation.Descriptor(descriptor = "Lnn;")
  public static Widget2 widget;
}
