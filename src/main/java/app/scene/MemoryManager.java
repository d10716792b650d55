package app.scene;

public final class MemoryManager {
   // Called after the caches are flushed.
   public static void trim(int a, int b) {
      throw new UnsupportedOperationException("TODO client");
   }
}
