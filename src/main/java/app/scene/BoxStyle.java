/*
 * Defines a small set of style codes. Each instance is registered in the values table by its code
 * during class initialization. A static routine draws a text box near the top-left of the raster
 * and flags the root widgets it overlaps for repainting.
 */
package app.scene;

import app.paint.Painter;
import imaging.ImageBuffer;
import java.util.Objects;
import mapping.Descriptor;
import mapping.HashAnnotation;
import mapping.MemberAlias;
import app.canvas.ImagePainter;

@MemberAlias("lo")
public final class BoxStyle {
   @MemberAlias("at")
   @Descriptor(descriptor = "Llo;")
   public static final BoxStyle plain = new BoxStyle(14);
   @MemberAlias("ar")
   @Descriptor(descriptor = "Llo;")
   public static final BoxStyle bordered = new BoxStyle(16);
   @MemberAlias("ao")
   @Descriptor(descriptor = "Llo;")
   public static final BoxStyle shadowed = new BoxStyle(18);
   @MemberAlias("ab")
   @Descriptor(descriptor = "Llo;")
   public static final BoxStyle outlined = new BoxStyle(19);
   @MemberAlias("ac")
   @Descriptor(descriptor = "[Llo;")
   public static final BoxStyle[] values = new BoxStyle[32];
   @HashAnnotation(
      intValue = 1833504593
   )
   @MemberAlias("aa")
   public final int code;

   static {
      // These two styles have no named field and can be reached only through values.
      BoxStyle inner = new BoxStyle(15);
      BoxStyle extended = new BoxStyle(27);
      EntryList2 entries = MinimapRenderer.sharedBuffer;
      BoxStyle[] styles = new BoxStyle[]{bordered, shadowed, extended, inner, plain, outlined};
      BoxStyle[] all = styles;
      int index = 0;

      // index every style by its code
      for(int count = all.length; index < count; ++index) {
         BoxStyle style = all[index];
         values[style.code] = style;
      }

   }

   @MemberAlias("io")
   @Descriptor(descriptor = "(Ljava/lang/String;ZB)V")
   public static final void drawLabelBox(String text, boolean flush) {
      if(Client.labelBoxEnabled) {
         int width = ClientState.cursor.measureWidth(text, 250);
         int height = ClientState.cursor.countLines(text, 250) * 13;
         // The box is filled first and then outlined at the same position, (6, 6), so the outline
         // stays visible.
         RasterBuffers.fillRect(6, 6, width + 4 + 4, height + 4 + 4, 0);
         RasterBuffers.drawRect(6, 6, width + 4 + 4, height + 4 + 4, 16777215);
         ClientState.cursor.drawLines(text, 10, 10, width, height, 16777215, -1, 1, 0);
         int boxWidth = width + 4 + 4;
         int boxHeight = height + 4 + 4;

         // mark every region overlapping the box as dirty
         for(int region = 0; region < Client.rootWidgetCount; ++region) {
            // A widget is flagged when its right edge lies past x 6 and its left edge lies before
            // boxWidth + 6, with the same test applied vertically.
            if(Client.rootWidgetWidths[region] + Client.rootWidgetXs[region] > 6 && Client.rootWidgetXs[region] < boxWidth + 6 && Client.rootWidgetHeights[region] + Client.rootWidgetYs[region] > 6 && Client.rootWidgetYs[region] < boxHeight + 6) {
               Client.rootWidgetDirty[region] = true;
            }
         }

         // With flush set, the whole canvas is drawn to the target at once, and any exception from
         // drawing is discarded. Otherwise only the text area at (10, 10) is marked.
         if(flush) {
            RasterBuffer buffer = FrameBuffer.current;
            ImageBuffer target = buffer.target;
            // Throws NullPointerException when the current buffer has no target.
            Objects.requireNonNull(target);
            Painter painter = new ImagePainter(target);
            try {
               painter.drawImage(buffer.canvas);
            } catch (Exception ignored) {
            }
         } else {
            TaskRunner.markDirtyRegion(10, 10, width, height);
         }
      }

   }

   @Descriptor(descriptor = "(II)V")
   public BoxStyle(int code) {
      this.code = code;
   }
}
