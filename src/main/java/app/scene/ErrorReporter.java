/*
 * Writes an optional message line to standard error, then an optional stack trace; either argument
 * may be null.
 */
package app.scene;

/** Logs the client's errors. */
public final class ErrorReporter {
   public static void report(String message, Exception e) {
      if (message != null) {
         System.err.println("error: " + message);
      }

      if (e != null) {
         e.printStackTrace();
      }
   }
}
