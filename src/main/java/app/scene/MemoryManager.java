package app.scene;

public final class MemoryManager {
   // Called after the caches are flushed.
   public static void trim(int a, int b) {
      // No file shows what this does: its one caller (InstructionDecoder.flushCaches, reached by
      // ConnectionHandler.showDisconnectMessage when the game connection is lost) passes 0, 0
      // after System.gc(). Until it is known, a lost connection ends here.
      throw new UnsupportedOperationException("TODO client");
   }
}
