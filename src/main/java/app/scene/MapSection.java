/*
 * Holds one map section. read fills its identity fields and a list of layers from a ByteReader,
 * and the query methods then ask those layers about a point, in list order. layers is created only
 * by read, so read must run before any query. Two static helpers, a TextStyle lookup and a sprite
 * decoder, sit alongside a chat logger.
 */
package app.scene;

import app.annotation.Descriptor;
import app.annotation.HashAnnotation;
import app.annotation.MemberAlias;
import java.util.Iterator;
import java.util.LinkedList;

@MemberAlias("jv")
public class MapSection {

   @MemberAlias("at")
   @HashAnnotation(intValue = 1908118579)
   public int sectionId = -1;
   @MemberAlias("ah")
   public String name;
   @MemberAlias("ar")
   public String tag;
   @MemberAlias("ao")
   @HashAnnotation(intValue = 1078124901)
   public int revision = -1;
   /**
    * Keeps this default unless read is called with hasExtra true.
    */
   @MemberAlias("ab")
   @HashAnnotation(intValue = -1899922447)
   public int extra = -16777216;
   @MemberAlias("au")
   @HashAnnotation(intValue = 532177377)
   public int flags = -1;
   @MemberAlias("aa")
   @Descriptor(descriptor = "Lmh;")
   public PackedLocation region = null;
   /**
    * minX starts above maxX, and minY above maxY, so until the bounds are set isPassable rejects
    * every point.
    */
   @MemberAlias("ac")
   @HashAnnotation(intValue = 1218704017)
   public int minX = Integer.MAX_VALUE;
   @MemberAlias("al")
   @HashAnnotation(intValue = -729106127)
   public int maxX = 0;
   @MemberAlias("az")
   @HashAnnotation(intValue = -1755160877)
   public int minY = Integer.MAX_VALUE;
   @MemberAlias("ap")
   @HashAnnotation(intValue = -295283373)
   public int maxY = 0;
   @MemberAlias("av")
   public boolean visible = false;
   @MemberAlias("ax")
   public LinkedList layers;

   /**
    * Fields are read in a fixed order: two strings, the packed region int, revision, the optional
    * extra int, one ignored byte, then visible, flags and the layer count.
    */
   @MemberAlias("at")
   @Descriptor(descriptor = "(Luj;IZI)V")
   public final void read(ByteReader reader, int id, boolean hasExtra) {
      this.sectionId = id;
      this.name = reader.readString();
      this.tag = reader.readString();
      this.region = new PackedLocation(reader.readInt());
      this.revision = reader.readInt();
      if(hasExtra) {
         this.extra = reader.readInt();
      }

      reader.readByte();
      // Only a byte of exactly 1 means visible.
      this.visible = reader.readByte() == 1;
      this.flags = reader.readByte();
      int layerCount = reader.readByte();
      this.layers = new LinkedList();

      for(int index = 0; index < layerCount; ++index) {
         LinkedList list = this.layers;
         // The type byte is resolved by ArrayUtils.lookup over these four constants; a resolved
         // type code outside 0..3 throws IllegalStateException.
         MessageLog sectionType = (MessageLog)ArrayUtils.lookup(new MessageLog[]{MessageLog.WORLDMAPSECTIONTYPE3, MessageLog.WORLDMAPSECTIONTYPE1, MessageLog.WORLDMAPSECTIONTYPE0, MessageLog.WORLDMAPSECTIONTYPE2}, reader.readByte());
         WidgetHost layer;
         // the section type code selects the layer implementation
         switch(sectionType.type) {
         case 0:
            layer = new BasicLayer();
            break;
         case 1:
            layer = new SpriteLayer();
            break;
         case 2:
            layer = new RegionLayer();
            break;
         case 3:
            layer = new PolygonLayer();
            break;
         default:
            throw new IllegalStateException("");
         }

         ((WidgetHost)layer).readState(reader);
         list.add(layer);
      }

      // handleEvent runs on each layer only after all of them are read, so every callback sees the
      // complete layers list.
      for(Iterator iterator = this.layers.iterator(); iterator.hasNext(); ((WidgetHost)iterator.next()).handleEvent(this)) {
         ;
      }

   }

   /**
    * Searches three TextStyle constants by code in turn and returns null when none matches.
    */
   @MemberAlias("ah")
   @Descriptor(descriptor = "(II)Lun;")
   public static TextStyle findCategory(int code) {
      TextStyle[] styles = new TextStyle[]{TextStyle.STYLE_ITALIC, TextStyle.STYLE_PLAIN, TextStyle.STYLE_BOLD};

      for(int index = 0; index < 3; ++index) {
         TextStyle style = styles[index];
         if(code == style.code) {
            return style;
         }
      }

      return null;
   }

   @MemberAlias("ao")
   @Descriptor(descriptor = "(IIB)Z")
   public final boolean isPassable(int x, int y) {
      // Points are grouped into 64-unit regions for the bounds test; e.g. x 130 gives region 2. A
      // point inside the bounds is passable when any layer reports it visible.
      int regionX = x / 64;
      int regionY = y / 64;
      if(regionX >= this.minX && regionX <= this.maxX) {
         if(regionY >= this.minY && regionY <= this.maxY) {
            Iterator iterator = this.layers.iterator();

            WidgetHost layer;
            do {
               if(!iterator.hasNext()) {
                  return false;
               }

               layer = (WidgetHost)iterator.next();
            } while(!layer.isVisible(x, y));

            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Returns the component of the first visible layer at the point, or null; unlike isPassable it
    * skips the region bounds check.
    */
   @MemberAlias("au")
   @Descriptor(descriptor = "(III)Lmh;")
   public final PackedLocation regionAt(int x, int y) {
      Iterator iterator = this.layers.iterator();

      WidgetHost layer;
      do {
         if(!iterator.hasNext()) {
            return null;
         }

         layer = (WidgetHost)iterator.next();
      } while(!layer.isVisible(x, y));

      return layer.getComponent(x, y);
   }

   /**
    * True when any layer reports the plane and point as hovered.
    */
   @MemberAlias("ar")
   @Descriptor(descriptor = "(IIII)Z")
   public final boolean hasAnyLayerAt(int plane, int x, int y) {
      Iterator iterator = this.layers.iterator();

      WidgetHost layer;
      do {
         if(!iterator.hasNext()) {
            return false;
         }

         layer = (WidgetHost)iterator.next();
      } while(!layer.isHovered(plane, x, y));

      return true;
   }

   /**
    * Same search as hasAnyLayerAt, but returns the first hovered layer's getBounds result, or null
    * when no layer matches.
    */
   @MemberAlias("ab")
   @Descriptor(descriptor = "(IIIB)[I")
   public final int[] tilesAt(int plane, int x, int y) {
      Iterator iterator = this.layers.iterator();

      WidgetHost layer;
      do {
         if(!iterator.hasNext()) {
            return null;
         }

         layer = (WidgetHost)iterator.next();
      } while(!layer.isHovered(plane, x, y));

      return layer.getBounds(plane, x, y);
   }

   @MemberAlias("az")
   @Descriptor(descriptor = "([BB)Lpf;")
   public static ClippedBlitter decode(byte[] data) {
      // Null data gives null without building anything.
      if(data == null) {
         return null;
      } else {
         ClippedBlitter blitter = new ClippedBlitter(data, SpriteDecoder.xOffsets, SpriteDecoder.yOffsets, SpriteDecoder.widths, StackTraces.spriteHeights, SpriteDecoder.palette, SpriteDecoder.pixels);
         // Runs only after the blitter is built from the shared SpriteDecoder arrays and
         // StackTraces.spriteHeights.
         CacheCleaner.clearCaches();
         return blitter;
      }
   }

   @MemberAlias("al")
   @Descriptor(descriptor = "(Ljava/lang/String;B)V")
   public static final void logError(String message) {
      // Adds the message to ChatLog with type 30, an empty string and a null final argument.
      ChatLog.addMessage(30, "", message, null);
   }
}
