package app.scene;

@Obfuscation.MemberAlias("kt")
public abstract class SceneEntity extends LinkNode {

   @Obfuscation.HashAnnotation(
      intValue = -2146691913
   )
   @Obfuscation.MemberAlias("ek")
   public int timeout = 1000;

   @Obfuscation.Descriptor(
      descriptor = "(B)Lka;"
   )
   @Obfuscation.MemberAlias("ah")
   public AnimationFrame getHandler() {
      return null;
   }

   @Obfuscation.MemberAlias("dw")
   public void forward(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, long time) {
      AnimationFrame handler = this.getHandler();
      if(handler != null) {
         this.timeout = handler.timeout;
         handler.forward(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, time);
      }

   }

   @Obfuscation.Descriptor(
      descriptor = "(Lnn;IIZB)V"
   )
   @Obfuscation.MemberAlias("ld")
   public static void positionWidget(Widget2 widget, int parentWidth, int parentHeight, boolean notify) {
      int oldX = widget.getTextInput;
      int oldY = widget.heightRatio;
      if(widget.formatText == 0) {
         widget.getTextInput = widget.borderType;
      } else if(widget.formatText == 1) {
         widget.getTextInput = parentWidth - widget.borderType;
      } else if(widget.formatText == 2) {
         widget.getTextInput = parentWidth * widget.borderType >> 14;
      }

      if(widget.getVarValues == 0) {
         widget.heightRatio = widget.applyText;
      } else if(widget.getVarValues == 1) {
         widget.heightRatio = parentHeight - widget.applyText;
      } else if(widget.getVarValues == 2) {
         widget.heightRatio = parentHeight * widget.applyText >> 14;
      }

      // Mode 4 copies the other axis's value; it reads the value as already computed above.
      if(widget.formatText == 4) {
         widget.getTextInput = 1 * widget.heightRatio / 1;
      }

      if(widget.getVarValues == 4) {
         widget.heightRatio = 1 * widget.getTextInput / 1;
      }

      if(widget.initMaps == 1337) {
         ClientState2.focusedWidget = widget;
      }

      if(widget.buildHitMask == 12) {
         TextEditor editor = widget.getTextState();
         int x = widget.getTextInput;
         int y = widget.heightRatio;
         editor.paddingLeft = x;
         editor.paddingTop = y;
         editor.updateViewport(editor.viewX, editor.viewY);
      }

      // An event is queued only when requested, when the widget has a listener, and when the
      // position actually changed.
      if(notify && widget.dataAd != null && (oldX != widget.getTextInput || oldY != widget.heightRatio)) {
         ComponentData event = new ComponentData();
         event.parentLink = widget;
         event.elements = widget.dataAd;
         ClientState2.eventQueue.enqueue(event);
      }

   }

   @Obfuscation.Descriptor(
      descriptor = "(I)V"
   )
   @Obfuscation.MemberAlias("ah")
   public static void loadDelayPresets() {
      // Clears the presets before adding them, so repeated calls leave exactly four entries.
      Config.presets.clear();
      Config.presets.add(Integer.valueOf(100));
      Config.presets.add(Integer.valueOf(5000));
      Config.presets.add(Integer.valueOf(10000));
      Config.presets.add(Integer.valueOf(30000));
   }
}
