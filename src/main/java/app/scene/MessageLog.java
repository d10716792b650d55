/*
 * Defines four fixed section-type constants whose id is their type number, and groups static
 * helpers that need no instance. add forwards a menu entry to OrderComparator.enqueueOp. reset
 * signals the shared Compressor only when one has been assigned. clear builds a TAG_10 request on
 * the shared connection's buffer and queues it on that same connection.
 */
package app.scene;

/**
 * A world map section type (read by id). Its statics hold the cache network client
 * ({@link #compressor}) and add menu entries.
 */
public final class MessageLog implements Prioritized {
   public static final MessageLog WORLDMAPSECTIONTYPE0 = new MessageLog(0);
   public static final MessageLog WORLDMAPSECTIONTYPE1 = new MessageLog(1);
   public static final MessageLog WORLDMAPSECTIONTYPE2 = new MessageLog(2);
   public static final MessageLog WORLDMAPSECTIONTYPE3 = new MessageLog(3);
   public static Compressor compressor;

   public final int type;

   MessageLog(int type) {
      this.type = type;
   }

   @Override
   public final int getId() {
      return this.type;
   }

   // Adds a menu entry with no item and no shift-click.
   public static void add(String action, String target, int opcode, int arg0, int arg1, int arg2) {
      OrderComparator.enqueueOp(action, target, opcode, arg0, arg1, arg2, -1, false);
   }

   /**
    * The client has left the game (InstructionDecoder.flushCaches, which goes back to the login
    * screen, and ClientState3.resetState): the cache connection is told it is logged out.
    */
   public static void reset() {
      // reset does nothing while no compressor has been assigned.
      if (compressor != null) {
         compressor.writeHeader(false);
      }
   }

   /**
    * Script op 3620: leaves the chat channel (HttpResponse.defaultCache, ops 3611-3627): op 3619's
    * join request (TAG_10, a size byte then the name) sent with an empty name, which 3619 itself
    * never sends; the server's channel update then clears the list.
    */
   public static void clear() {
      ConnectionHandler connection = ClientState2.connection;
      // The request is built on the connection's own buffer, so it must be enqueued on that same
      // connection.
      TileInteraction request = HttpRequestHandler.newRequest(TagKind.TAG_10, connection.buffer);
      request.sprite.writeByte(1);
      request.sprite.writeString("");
      connection.enqueue(request);
   }
}
