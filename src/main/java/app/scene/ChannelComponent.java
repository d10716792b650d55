/*
 * Defines the fixed set of animation channel components as constants with ids 0 to 16. An id is
 * exposed through Prioritized.getId. COUNT, the number of ids, sets the row size of every
 * ChannelType except DEFAULT, so component ids index those rows directly.
 */
package app.scene;

/** Which value of its target an animation channel changes (ids as read from the channel). */
public final class ChannelComponent implements Prioritized {
   /**
    * COUNT must stay one above the highest id: TEXTURE_ROTATION is 16, so a row needs 17 slots.
    */
   public static final int COUNT = 17;
   public static final ChannelComponent DEFAULT = new ChannelComponent(0);
   public static final ChannelComponent TRANSLATE_X = new ChannelComponent(1);
   public static final ChannelComponent TRANSLATE_Y = new ChannelComponent(2);
   public static final ChannelComponent TRANSLATE_Z = new ChannelComponent(3);
   public static final ChannelComponent ROTATE_X = new ChannelComponent(4);
   public static final ChannelComponent ROTATE_Y = new ChannelComponent(5);
   public static final ChannelComponent ROTATE_Z = new ChannelComponent(6);
   public static final ChannelComponent SCALE_X = new ChannelComponent(7);
   public static final ChannelComponent SCALE_Y = new ChannelComponent(8);
   public static final ChannelComponent SCALE_Z = new ChannelComponent(9);
   public static final ChannelComponent HUE = new ChannelComponent(10);
   public static final ChannelComponent SATURATION = new ChannelComponent(11);
   public static final ChannelComponent LIGHTNESS = new ChannelComponent(12);
   public static final ChannelComponent ALPHA = new ChannelComponent(13);
   public static final ChannelComponent TEXTURE_U = new ChannelComponent(14);
   public static final ChannelComponent TEXTURE_V = new ChannelComponent(15);
   public static final ChannelComponent TEXTURE_ROTATION = new ChannelComponent(16);

   public final int id;

   /**
    * The package-private constructor keeps new instances inside this package.
    */
   ChannelComponent(int id) {
      this.id = id;
   }

   @Override
   public final int getId() {
      return this.id;
   }
}
