/*
 * Sizes the animation decoding work to the processor count, never below one task.
 */
package app.scene;

/** How many worker tasks animation decoding is split over. */
public final class ThreadConfig {
   public static int workerCount = Math.max(1, Runtime.getRuntime().availableProcessors());
}
