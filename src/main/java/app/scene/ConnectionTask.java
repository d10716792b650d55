/*
 * Waits on a worker thread for an HttpRequest to finish connecting, then turns it into an
 * HttpResponse. Each failure path returns an empty HttpResponse instead of throwing: an
 * IOException while waiting, no connection, a response code of -1, or an error while building the
 * response. Once a response has been built or has failed to build, the underlying HTTPS connection
 * is disconnected.
 */
package app.scene;

import app.annotations.Descriptor;
import app.annotations.MemberAlias;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

@MemberAlias("ai")
public final class ConnectionTask implements Callable {

   @MemberAlias("eu")
   public static boolean debugEnabled = false;
   @Descriptor(
      descriptor = "Loh;"
   )
   @MemberAlias("fv")
   public static PieceRequest logger;
   @Descriptor(
      descriptor = "Lap;"
   )
   @MemberAlias("at")
   public final HttpRequest connection;

   @Override
   public final Object call() {
      try {
         // Polls every 10 ms, so call blocks the calling thread until the request stops pending.
         while(this.connection.isPending()) {
            Throttle.pause(10L);
         }
      } catch (IOException e) {
         e.getMessage();
         return new HttpResponse();
      }

      HttpRequest request = this.connection;
      Objects.requireNonNull(request);

      try {
         // HttpURLConnection.getResponseCode returns -1 when the reply is not valid HTTP, which is
         // treated like no connection.
         if(!request.connected || request.urlConnection.getResponseCode() == -1) {
            return new HttpResponse();
         }
      } catch (IOException e) {
         request.urlConnection.disconnect();
         e.getMessage();
         return new HttpResponse();
      }

      try {
         HttpsURLConnection urlConnection = request.urlConnection;
         HttpResponse response = new HttpResponse(urlConnection);
         return response;
      } catch (IOException e) {
         e.getMessage();
         return new HttpResponse();
      } finally {
         request.urlConnection.disconnect();
      }
   }

   @Descriptor(
      descriptor = "(Lay;Lap;)V"
   )
   public ConnectionTask(HttpRequest connection) {
      this.connection = connection;
   }

   @MemberAlias("oq")
   @Descriptor(
      descriptor = "(II)V"
   )
   public static void setMode(int mode) {
      // Writes the shared Client.mode only when the requested value differs from it.
      if (mode != Client.mode) {
         Client.mode = mode;
      }

   }

}
