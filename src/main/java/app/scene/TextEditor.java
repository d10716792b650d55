/*
 * Keeps an editable text field's state on top of a TextBuffer: caret and selection indices, a
 * scroll viewport, click and drag selection modes, and character filtering. Edits change textModel
 * and then call setSelection, which clamps the caret and scrolls it into view through
 * updateViewport. Most edits also call trimToMaxLength and notifyTextChanged, which fires
 * changeListener. Mouse input becomes a text index by adding the viewport offset and subtracting
 * getViewBounds before asking the model. While active is false, updateViewport and setSelection
 * only store their arguments and report no change.
 */
package app.scene;

import app.annotations.Descriptor;
import app.annotations.HashAnnotation;
import app.annotations.MemberAlias;

import java.util.ArrayList;
import java.util.Objects;

@MemberAlias("ni")
public final class TextEditor {

   @Descriptor(
      descriptor = "Lpv;"
   )
   @MemberAlias("am")
   public TextBuffer textModel = new TextBuffer();
   @Descriptor(
      descriptor = "Lpv;"
   )
   @MemberAlias("aq")
   public TextBuffer secondaryModel = new TextBuffer();
   /**
    * True only while setActive was last given true with editable set; handleDrag does nothing
    * without it.
    */
   @MemberAlias("ai")
   public boolean composing = false;
   @MemberAlias("aw")
   public boolean editable = true;
   @HashAnnotation(
      intValue = 851630373
   )
   @MemberAlias("ae")
   public int scrollOffsetX = 0;
   @Descriptor(
      descriptor = "Lmc;"
   )
   @MemberAlias("bw")
   public Ticker changeListener;
   @MemberAlias("an")
   public boolean active = false;
   @HashAnnotation(
      intValue = -1942411497
   )
   @MemberAlias("ag")
   public int preferredX = 0;
   /**
    * Selection granularity for dragging: 0 by character, 1 by word, 2 by line. handleClick sets it
    * and handleDrag reads it.
    */
   @HashAnnotation(
      intValue = 1687939343
   )
   @MemberAlias("ad")
   public int mode = 0;
   @HashAnnotation(
      intValue = 1973395103
   )
   @MemberAlias("af")
   public int filterMode = 0;
   /**
    * One end of the selection, and the end kept scrolled into view. cursorPos is the other end,
    * and equal ends mean no selection.
    */
   @HashAnnotation(
      intValue = -1057586769
   )
   @MemberAlias("be")
   public int selectionStart = 0;
   @Descriptor(
      descriptor = "Lmc;"
   )
   @MemberAlias("bj")
   public Ticker cursorListener;
   @MemberAlias("bd")
   @HashAnnotation(
      intValue = 2069229323
   )
   public int cursorPos = 0;
   /**
    * Index of the last plain or word click, kept as the fixed end when a later click or drag
    * extends by word or line.
    */
   @MemberAlias("bl")
   @HashAnnotation(
      intValue = -992449321
   )
   public int anchorPos = 0;
   /**
    * Set to 25 by every plain click. While it is above zero, another plain click at anchorPos
    * counts as a repeat.
    */
   @MemberAlias("bi")
   @HashAnnotation(
      intValue = 256491843
   )
   public int lastRepeat = 0;
   /**
    * Passed as the limit to TextBuffer.insert when typing, whereas trimToMaxLength cuts the text
    * to maxCharCount.
    */
   @HashAnnotation(
      intValue = 1326953207
   )
   @MemberAlias("bv")
   public int maxLength = Integer.MAX_VALUE;
   @HashAnnotation(
      intValue = 461569489
   )
   @MemberAlias("bf")
   public int maxCharCount = Integer.MAX_VALUE;
   /**
    * The scrolling code treats paddingLeft and paddingTop as the visible width and height; for
    * example, viewX + paddingLeft is taken as the right edge of the view.
    */
   @HashAnnotation(
      intValue = 498690491
   )
   @MemberAlias("bg")
   public int paddingLeft = 0;
   @HashAnnotation(
      intValue = 1961242281
   )
   @MemberAlias("ba")
   public int paddingTop = 0;
   @HashAnnotation(
      intValue = -921124497
   )
   @MemberAlias("bm")
   public int viewX = 0;
   @HashAnnotation(
      intValue = -609564537
   )
   @MemberAlias("bp")
   public int viewY = 0;

   @MemberAlias("ap")
   @Descriptor(
      descriptor = "(III)Z"
   )
   public final boolean updateViewport(int x, int y) {
      if(!this.active) {
         this.viewX = x;
         this.viewY = y;
         return false;
      } else {
         int oldViewX = this.viewX;
         int oldViewY = this.viewY;
         boolean changed = false;
         TextBuffer model = this.textModel;
         int contentWidth = 0;
         if(!model.cells.isEmpty() && model.lineCount() == 1) {
            if(model.cells.isEmpty()) {
               contentWidth = 0;
            } else {
               ArrayList cells = model.cells;
               contentWidth = ((CharCell)cells.get(cells.size() - 1)).advance;
               contentWidth += model.lineOffset();
            }
         } else {
            // Widest line, measured at the last cell of each line
            int lastLine = -1;
            int index = model.cells.size() - 1;

            while(true) {
               if(index < 0) {
                  break;
               }

               CharCell cell = (CharCell)model.cells.get(index);
               if(lastLine != cell.lineId) {
                  contentWidth = Math.max(model.lineOffsetOf(cell) + cell.advance, contentWidth);
                  lastLine = cell.lineId;
               }

               --index;
            }
         }

         // Scroll is clamped to [0, contentWidth - paddingLeft + 2]. For example, content 300 wide
         // in a view 200 wide allows viewX up to 102, so a request of 150 becomes 102.
         contentWidth = Math.max(0, contentWidth - this.paddingLeft + 2);
         int maxY = Math.max(0, this.textModel.contentHeight() - this.paddingTop + 1);
         this.viewX = Math.max(0, Math.min(contentWidth, x));
         this.viewY = Math.max(0, Math.min(maxY, y));
         if(oldViewX != this.viewX || oldViewY != this.viewY) {
            changed = true;
         }

         return changed;
      }
   }

   @MemberAlias("aq")
   @Descriptor(
      descriptor = "(II)Z"
   )
   public final void typeChar(int ch) {
      // Characters that acceptsChar rejects are dropped without any change or notification.
      if(this.acceptsChar(ch)) {
         // Deleting first collapses the selection, so the insert lands where the selection was and
         // replaces it.
         this.deleteSelection();
         TextBuffer model = this.textModel;
         String text = Character.toString((char)ch);
         int start = this.selectionStart;
         int limit = this.maxLength;
         Objects.requireNonNull(model);
         // The caret goes to the position insert returns. trimToMaxLength then applies
         // maxCharCount and the line limit.
         int position = model.insert(text, start, limit).position;
         this.setSelection(position, position);
         this.trimToMaxLength();
         this.notifyTextChanged();
      }
   }

   @MemberAlias("af")
   @Descriptor(
      descriptor = "(III)Z"
   )
   public final boolean setSelection(int cursor, int start) {
      if(!this.active) {
         this.cursorPos = cursor;
         this.selectionStart = start;
         return false;
      } else {
         // Both ends are capped at the text length before being compared. A request that clamps
         // back to the current values therefore reports no change.
         if(cursor > this.textModel.length()) {
            cursor = this.textModel.length();
         }

         if(start > this.textModel.length()) {
            start = this.textModel.length();
         }

         boolean changed = false;
         if(this.cursorPos != cursor || start != this.selectionStart) {
            changed = true;
         }

         this.cursorPos = cursor;
         // Only a change of selectionStart scrolls; moving cursorPos alone leaves the viewport as
         // it is.
         if(start != this.selectionStart) {
            this.selectionStart = start;
            this.scrollOffsetX = 0;
            // Scroll so that the caret stays inside the visible area
            Pair caret = this.textModel.slice(0, start).getCursor();
            int lineHeight = this.textModel.lineHeight;
            // The caret is padded to a box 20 wide and lineHeight + 6 tall. If it lies left of or
            // above the view, the view jumps to it; if it is past the right or bottom edge, the
            // view scrolls just enough. For example, with viewX 0, paddingLeft 100 and caret x
            // 105, left is 95 and right is 115 > 100, so newX is 15.
            int left = (Integer)caret.first - 10;
            int right = left + 20;
            int top = (Integer)caret.second - 3;
            int bottom = top + lineHeight + 6;
            int viewRight = this.viewX + this.paddingLeft;
            int viewBottom = this.viewY + this.paddingTop;
            int newX = left >= this.viewX?(right > viewRight?right - this.paddingLeft:this.viewX):left;
            int newY = top >= this.viewY?(bottom > viewBottom?bottom - this.paddingTop:this.viewY):top;
            this.updateViewport(newX, newY);
         }

         if(changed && this.cursorListener != null) {
            this.cursorListener.update();
         }

         return changed;
      }
   }

   @MemberAlias("bu")
   @Descriptor(
      descriptor = "(III)V"
   )
   public final void handleDrag(int x, int y) {
      // Pointer coordinates are view-relative. Adding the scroll offset and subtracting the text
      // origin gives the coordinates indexAt expects.
      if(this.active && this.composing) {
         x += this.viewX;
         y += this.viewY;
         Pair bounds = this.getViewBounds();
         int index = this.textModel.indexAt(x - ((Integer)bounds.first).intValue(), y - ((Integer)bounds.second).intValue());
         Pair anchorBounds;
         Pair indexBounds;
         switch(this.mode) {
         // Character mode keeps cursorPos fixed and moves selectionStart to the pointer. Word and
         // line modes snap both the anchor and the pointer to their enclosing word or line.
         case 0:
            this.setSelection(this.cursorPos, index);
            break;
         case 1:
            anchorBounds = this.findWordBounds(this.anchorPos);
            indexBounds = this.findWordBounds(index);
            this.selectRange(anchorBounds, indexBounds);
            break;
         case 2:
            anchorBounds = this.findLineBounds(this.anchorPos);
            indexBounds = this.findLineBounds(index);
            this.selectRange(anchorBounds, indexBounds);
            break;
         default:
            return;
         }
      }

   }

   @MemberAlias("cb")
   @Descriptor(
      descriptor = "(I)Z"
   )
   public final boolean trimToMaxLength() {
      if(!this.active) {
         return false;
      } else {
         boolean trimmed = false;
         int index;
         // Characters beyond maxCharCount are deleted from the end.
         if(this.textModel.length() > this.maxCharCount) {
            trimmed = true;
            this.textModel.deleteRange(this.maxCharCount, this.textModel.length());
         }

         if(this.textModel.lineCount() > this.textModel.maxLines) {
            trimmed = true;
            index = this.textModel.maxLines;
            // Deletion starts one before the index indexOfLine gives for maxLines, so the
            // character just before that point is removed too.
            index = this.textModel.indexOfLine(0, index) - 1;
            this.textModel.deleteRange(index, this.textModel.length());
         }

         // Re-applying the selection clamps both ends to the shortened text and fires
         // cursorListener if either end moved.
         if(trimmed) {
            int start = this.selectionStart;
            int cursor = this.cursorPos;
            start = Math.min(start, this.textModel.length());
            cursor = Math.min(cursor, this.textModel.length());
            this.setSelection(cursor, start);
         }

         return trimmed;
      }
   }

   public TextEditor() {
      this.textModel.configure(1);
      this.secondaryModel.configure(1);
   }

   @MemberAlias("ah")
   @Descriptor(
      descriptor = "(ZI)Z"
   )
   public final boolean setActive(boolean focused) {
      // Focus only sticks when the field is editable. The result reports whether composing
      // flipped, and losing focus collapses the selection onto selectionStart.
      focused = focused && this.editable;
      boolean changed = !(this.composing == focused);
      this.composing = focused;
      if(!this.composing) {
         int start = this.selectionStart;
         this.setSelection(start, start);
      }

      return changed;
   }

   @MemberAlias("cj")
   @Descriptor(
      descriptor = "(I)Z"
   )
   public final boolean hasSelection() {
      return this.selectionStart != this.cursorPos;
   }

   @MemberAlias("ao")
   @Descriptor(
      descriptor = "(Ljava/lang/String;B)Z"
   )
   public final boolean setText(String text) {
      // The unfiltered text is compared, so text that differs only in rejected characters still
      // counts as a change.
      if(!this.textModel.getText().equals(text)) {
         text = this.filterText(text);
         this.textModel.setText(text);
         // Re-setting the same selection and viewport clamps both to the new text's length and
         // size.
         this.setSelection(this.cursorPos, this.selectionStart);
         this.updateViewport(this.viewX, this.viewY);
         this.trimToMaxLength();
         this.notifyTextChanged();
         return true;
      } else {
         return false;
      }
   }

   @MemberAlias("bt")
   @Descriptor(
      descriptor = "(IIZZI)V"
   )
   public final void handleClick(int x, int y, boolean selectWord, boolean extend) {
      int index;
      if(!this.active) {
         index = 0;
      } else {
         x += this.viewX;
         y += this.viewY;
         Pair bounds = this.getViewBounds();
         index = this.textModel.indexAt(x - ((Integer)bounds.first).intValue(), y - ((Integer)bounds.second).intValue());
      }

      // Word clicks switch to word mode. With extend, the selection grows word by word from
      // anchorPos. Without it, the clicked word is selected and its start becomes the anchor.
      if(selectWord && extend) {
         this.mode = 1;
         Pair indexWord = this.findWordBounds(index);
         Pair anchorWord = this.findWordBounds(this.anchorPos);
         this.selectRange(anchorWord, indexWord);
      } else if(selectWord) {
         this.mode = 1;
         Pair word = this.findWordBounds(index);
         this.setSelection(((Integer)word.first).intValue(), ((Integer)word.second).intValue());
         this.anchorPos = ((Integer)word.first).intValue();
      } else if(extend) {
         // Extending moves cursorPos to anchorPos and selectionStart to the clicked index.
         this.setSelection(this.anchorPos, index);
      } else {
         // A repeated click on the same spot widens the selection: word, then line
         if(this.lastRepeat > 0 && index == this.anchorPos) {
            Pair range;
            if(this.cursorPos == this.selectionStart) {
               this.mode = 1;
               range = this.findWordBounds(index);
            } else {
               this.mode = 2;
               range = this.findLineBounds(index);
            }

            this.setSelection(((Integer)range.first).intValue(), ((Integer)range.second).intValue());
         } else {
            this.mode = 0;
            this.setSelection(index, index);
            this.anchorPos = index;
         }

         this.lastRepeat = 25;
      }

   }

   @MemberAlias("cg")
   @Descriptor(
      descriptor = "(B)Z"
   )
   public final boolean isEditable() {
      return this.editable;
   }

   @MemberAlias("ca")
   @Descriptor(
      descriptor = "(Ljava/lang/String;B)Ljava/lang/String;"
   )
   public final String filterText(String text) {
      // Keeps accepted characters in their order; with filterMode 2, "a1 b2" becomes "ab".
      StringBuilder builder = new StringBuilder(text.length());

      for(int i = 0; i < text.length(); ++i) {
         char ch = text.charAt(i);
         if(this.acceptsChar(ch)) {
            builder.append(ch);
         }
      }

      return builder.toString();
   }

   @MemberAlias("cc")
   @Descriptor(
      descriptor = "(Lti;Lti;I)V"
   )
   public final void selectRange(Pair from, Pair to) {
      // When the target word or line lies before the origin one, the selection runs from the
      // origin's end to the target's start, so the origin stays fully covered. For example, from
      // (4,9) and to (0,3) call setSelection(9, 0).
      if(((Integer)to.first).intValue() < ((Integer)from.first).intValue()) {
         this.setSelection(((Integer)from.second).intValue(), ((Integer)to.first).intValue());
      } else {
         this.setSelection(((Integer)from.first).intValue(), ((Integer)to.second).intValue());
      }

   }

   @MemberAlias("di")
   @Descriptor(
      descriptor = "(II)Z"
   )
   public final boolean acceptsChar(int ch) {
      // filterMode 0, and any value not listed, accepts every character.
      switch(this.filterMode) {
      case 1:
         return LetterCheck.isLetterOrDigit((char)ch);
      case 2: {
         char letter = (char)ch;
         return letter >= 'A' && letter <= 'Z' || letter >= 'a' && letter <= 'z';
      }
      case 3:
         return Navigator.isDigit((char)ch);
      case 4: {
         char suffix = (char)ch;
         if(Navigator.isDigit(suffix)) {
            return true;
         } else {
            // Digits are accepted, plus k, m or b in either case.
            return suffix == 'k' || suffix == 'K' || suffix == 'm' || suffix == 'M' || suffix == 'b' || suffix == 'B';
         }
      }
      default:
         return true;
      }
   }

   @MemberAlias("ch")
   @Descriptor(
      descriptor = "(II)Lti;"
   )
   public final Pair findLineBounds(int index) {
      // Start scans back to just after the previous newline, or to 0. End scans forward to the
      // next newline, which is excluded, or to the text length. For example, "ab\ncd" at index 4
      // gives (3, 5).
      int length = this.textModel.length();
      int start = index;

      while(true) {
         if(start <= 0) {
            start = 0;
            break;
         }

         if(this.textModel.cellAt(start - 1).character == '\n') {
            break;
         }

         --start;
      }

      int end = index;

      while(true) {
         if(end >= length) {
            end = length;
            break;
         }

         if(this.textModel.cellAt(end).character == '\n') {
            break;
         }

         ++end;
      }

      return new Pair(start, end);
   }

   @MemberAlias("ag")
   @Descriptor(
      descriptor = "(I)Z"
   )
   public final boolean deleteSelection() {
      if(!this.hasSelection()) {
         return false;
      } else {
         // deleteRange returns the index where the caret goes afterwards. changeListener hears of
         // the text change before the selection collapses there.
         int position = this.textModel.deleteRange(this.cursorPos, this.selectionStart);
         this.notifyTextChanged();
         this.setSelection(position, position);
         return true;
      }
   }

   @MemberAlias("cu")
   @Descriptor(
      descriptor = "(II)Lti;"
   )
   public final Pair findWordBounds(int index) {
      int length = this.textModel.length();
      int start = index;

      while(true) {
         if(start <= 0) {
            start = 0;
            break;
         }

         char before = this.textModel.cellAt(start - 1).character;
         // 32, 10 and 9 are space, newline and tab. For example, in "ab cd", index 1 gives (0, 2)
         // and index 3 gives (3, 5).
         if(before == 32 || before == 10 || before == 9) {
            break;
         }

         --start;
      }

      int end = index;

      while(true) {
         if(end >= length) {
            end = length;
            break;
         }

         char current = this.textModel.cellAt(end).character;
         if(current == 32 || current == 10 || current == 9) {
            break;
         }

         ++end;
      }

      return new Pair(start, end);
   }

   @MemberAlias("cz")
   @Descriptor(
      descriptor = "(IZI)V"
   )
   public final void moveCursor(int position, boolean extend) {
      // Extending keeps cursorPos fixed and moves selectionStart, which is the end scrolled into
      // view.
      if(extend) {
         this.setSelection(this.cursorPos, position);
      } else {
         this.setSelection(position, position);
      }

   }

   @MemberAlias("dk")
   @Descriptor(
      descriptor = "(I)Lti;"
   )
   public final Pair getViewBounds() {
      // Text origin inside the field, which click and drag subtract from pointer coordinates
      // before calling indexAt.
      int left = this.textModel.originX(this.paddingLeft);
      int top = this.textModel.originY(this.paddingTop);
      return new Pair(left, top);
   }

   @MemberAlias("dt")
   @Descriptor(
      descriptor = "(S)V"
   )
   public final void notifyTextChanged() {
      if(this.changeListener != null) {
         this.changeListener.update();
      }

   }

}
