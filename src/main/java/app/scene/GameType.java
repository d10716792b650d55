/*
 * A fixed set of six game types, each pairing a directory name with a numeric id exposed through
 * Prioritized.getId.
 */
package app.scene;

/**
 * Which game the client runs (launch param 10); root is the directory name of its files. The
 * ids are the positions the activity looks them up by.
 */
public final class GameType implements Prioritized {
   /**
    * Ids do not follow the name suffixes: game5 has id 0 and game0 has id 4, so look types up by
    * id, not by name.
    */
   public static final GameType game5 = new GameType("game5", 0);
   public static final GameType game1 = new GameType("game1", 1);
   public static final GameType game2 = new GameType("game2", 2);
   public static final GameType game3 = new GameType("game3", 3);
   public static final GameType game0 = new GameType("game0", 4);
   public static final GameType game4 = new GameType("game4", 5);

   public final String root;
   public final int id;

   GameType(String root, int id) {
      this.root = root;
      this.id = id;
   }

   @Override
   public final int getId() {
      return this.id;
   }
}
