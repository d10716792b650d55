package app.scene;

/**
 * An animated location in the scene: the location id, its shape type, rotation, level and tile,
 * and the animation it plays. Its statics hold the pointer position where a widget drag started
 * and the lookup of animation (sequence) definitions.
 */
public final class ModelCache2 extends SceneEntity {
   public static int mouseX;
   public static int mouseY;
   public final int id;
   public final int type;
   public final int orientation;
   public final int level;
   public final int x;
   public final int y;
   public final int animationId;
   public final boolean randomStart;
   public final SceneEntity previous;

   public ModelCache2(int id, int type, int orientation, int level, int x, int y, int animationId, boolean randomStart, SceneEntity previous) {
      this.id = id;
      this.type = type;
      this.orientation = orientation;
      this.level = level;
      this.x = x;
      this.y = y;
      this.animationId = animationId;
      this.randomStart = randomStart;
      this.previous = previous;
   }

   // The animation definition with the given id.
   public static FrameData2 getFrameData(int id) {
      throw new UnsupportedOperationException("TODO scene");
   }
}
