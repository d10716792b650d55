/*
 * Base for linked scene entities. height defaults to 1000, and getHandler returns null unless a
 * subclass overrides it. forward passes its arguments on to the handler after copying the
 * handler's height. Two static helpers sit here too: positionWidget works out a widget's two
 * position fields from its modes and the parent size, and loadDelayPresets refills a shared list.
 */
package app.scene;

@Obfuscation.MemberAlias("kt")
public abstract class SceneEntity extends LinkNode {

   @Obfuscation.HashAnnotation(
      intValue = -2146691913
   )
   @Obfuscation.MemberAlias("ek")
   public int height = 1000;

   @Obfuscation.Descriptor(
      descriptor = "(B)Lka;"
   )
   @Obfuscation.MemberAlias("ah")
   public LitModel getHandler() {
      return null;
   }

   /**
    * With no handler, nothing happens and height keeps its last value.
    */
   @Obfuscation.MemberAlias("dw")
   public void forward(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, long time) {
      LitModel handler = this.getHandler();
      if(handler != null) {
         this.height = handler.height;
         handler.forward(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, time);
      }

   }

   /**
    * Mode 0 uses sizeX as it is, and mode 1 measures from the far edge as parentWidth - sizeX.
    * Mode 2 takes a fraction in units of 1/16384: parentWidth 512 and sizeX 8192 give 256. Mode 4
    * copies the other axis after that axis has been computed. The second axis uses borderWidth and
    * sizeY in the same way. contentType 1337 makes this widget ClientState2.focusedWidget. For
    * type 12, the new values become the text editor's padding, and its viewport is refreshed at
    * the current view position. An event is queued only when notify is set, dataAd is non-null and
    * either value actually changed.
    */
   @Obfuscation.Descriptor(
      descriptor = "(Lnn;IIZB)V"
   )
   @Obfuscation.MemberAlias("ld")
   public static void positionWidget(Widget2 widget, int parentWidth, int parentHeight, boolean notify) {
      int oldX = widget.width;
      int oldY = widget.heightRatio;
      if(widget.borderSize == 0) {
         widget.width = widget.sizeX;
      } else if(widget.borderSize == 1) {
         widget.width = parentWidth - widget.sizeX;
      } else if(widget.borderSize == 2) {
         widget.width = parentWidth * widget.sizeX >> 14;
      }

      if(widget.borderWidth == 0) {
         widget.heightRatio = widget.sizeY;
      } else if(widget.borderWidth == 1) {
         widget.heightRatio = parentHeight - widget.sizeY;
      } else if(widget.borderWidth == 2) {
         widget.heightRatio = parentHeight * widget.sizeY >> 14;
      }

      if(widget.borderSize == 4) {
         widget.width = 1 * widget.heightRatio / 1;
      }

      if(widget.borderWidth == 4) {
         widget.heightRatio = 1 * widget.width / 1;
      }

      if(widget.contentType == 1337) {
         ClientState2.focusedWidget = widget;
      }

      if(widget.type == 12) {
         TextEditor editor = widget.getTextState();
         int x = widget.width;
         int y = widget.heightRatio;
         editor.paddingLeft = x;
         editor.paddingTop = y;
         editor.updateViewport(editor.viewX, editor.viewY);
      }

      if(notify && widget.dataAd != null && (oldX != widget.width || oldY != widget.heightRatio)) {
         ComponentData event = new ComponentData();
         event.parentLink = widget;
         event.elements = widget.dataAd;
         ClientState2.eventQueue.addLast(event);
      }

   }

   /**
    * Clearing first means repeated calls leave exactly the four values 100, 5000, 10000 and 30000,
    * in that order.
    */
   @Obfuscation.Descriptor(
      descriptor = "(I)V"
   )
   @Obfuscation.MemberAlias("ah")
   public static void loadDelayPresets() {
      TagKind.presets.clear();
      TagKind.presets.add(Integer.valueOf(100));
      TagKind.presets.add(Integer.valueOf(5000));
      TagKind.presets.add(Integer.valueOf(10000));
      TagKind.presets.add(Integer.valueOf(30000));
   }
}
