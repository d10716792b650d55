/*
 * Defines the fixed channel kinds, each with an id and the length of its per-slot curve row. Every
 * kind except DEFAULT uses ChannelComponent.COUNT, so any component id fits as a row index.
 */
package app.scene;

/**
 * What an animation channel drives: a bone, a vertex group, a texture, or a special/extra value.
 * {@link #size} is the length of a curve row for one slot; it holds every component id.
 */
public final class ChannelType implements Prioritized {
   /**
    * DEFAULT has a row length of 0, so it holds no component values.
    */
   public static final ChannelType DEFAULT = new ChannelType(0, 0);
   /**
    * A bone row has 17 entries; TEXTURE_ROTATION, id 16, takes the last one.
    */
   public static final ChannelType BONE = new ChannelType(1, ChannelComponent.COUNT);
   public static final ChannelType GROUP = new ChannelType(2, ChannelComponent.COUNT);
   public static final ChannelType TEXTURE = new ChannelType(3, ChannelComponent.COUNT);
   public static final ChannelType SPECIAL = new ChannelType(4, ChannelComponent.COUNT);
   public static final ChannelType EXTRA = new ChannelType(5, ChannelComponent.COUNT);

   public final int id;
   public final int size;

   ChannelType(int id, int size) {
      this.id = id;
      this.size = size;
   }

   @Override
   public final int getId() {
      return this.id;
   }
}
