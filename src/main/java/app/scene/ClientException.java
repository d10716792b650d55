/*
 * Wraps a runtime exception as its chained cause, keeps its message in a field and starts with an
 * empty context note.
 */
package app.scene;

/**
 * A failure in the client, wrapped with a note of where it happened ({@link #context}).
 */
public final class ClientException extends RuntimeException {
   public static int writeTimeout;
   public String context;
   public String message;
   public Throwable cause;

   public ClientException(RuntimeException cause) {
      super(cause);
      this.cause = cause;
      // A null cause leaves message null.
      this.message = cause != null ? cause.getMessage() : null;
      this.context = "";
   }
}
