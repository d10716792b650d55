/*
 * Holds a bit-field write that is read from a byte stream and merged into an object definition's
 * parameter table, plus several static helpers. `execute` fills the four fields, and `apply` then
 * uses them to set bits `startBit..endBit` of one integer parameter, so `execute` must run before
 * `apply`. `executeOpcode` dispatches script opcodes by numeric range and works on an int stack
 * (`SceneLoader.indexBuffer`, pointer `WidgetCache.stackPointer`) and a string stack
 * (`SceneLoader.labelTable`, pointer `ViewState.cameraX`). Two decoders turn archive files into
 * cached definitions through a zero-terminated opcode stream, and `showLoginError` maps a login
 * response code to message lines and login-screen state.
 */
package app.scene;

@Obfuscation.MemberAlias("fk")
public final class VarBitDefinition extends game.Operation
{
   /**
    * Key in the definition's parameter list whose integer value `apply` edits; read first by
    * `execute`.
    */
   @Obfuscation.HashAnnotation(intValue = 1032151659)
   @Obfuscation.MemberAlias("at")
   public int   varpIndex;
   /**
    * Lowest bit of the target range, counted from bit 0; the value is shifted left by this amount
    * before masking.
    */
   @Obfuscation.HashAnnotation(intValue = -872808131)
   @Obfuscation.MemberAlias("ah")
   public int   startBit;
   /**
    * Highest bit of the target range, inclusive. 31 means the range runs to the sign bit, which
    * `apply` handles separately.
    */
   @Obfuscation.HashAnnotation(intValue = 1260682791)
   @Obfuscation.MemberAlias("ar")
   public int   endBit;
   /**
    * Raw value to store. Only its low `endBit - startBit + 1` bits survive the mask, so with range
    * 4..7 a value of 0x1F is stored as 0xF0.
    */
   @Obfuscation.HashAnnotation(intValue = 601087697)
   @Obfuscation.MemberAlias("ao")
   public int   value;

   @Obfuscation.Descriptor(descriptor = "(Lfv;)V")
   public VarBitDefinition()
   {
   }


   /**
    * Writes `value` into bits `startBit..endBit` of the integer parameter keyed by `varpIndex`,
    * leaving the parameter's other bits alone. Example with startBit 4, endBit 7, value 0xA: mask
    * = 0xFF ^ 0x0F = 0xF0, shifted = 0xA0, and an existing 0x1234 becomes (0x1234 & ~0xF0) | 0xA0
    * = 0x12A4. The special case for 31 exists because Java masks shift counts to five bits, so `1
    * << 32` would give 1 rather than an all-ones mask.
    */
   @Obfuscation.MemberAlias("ah")
   @Obfuscation.Descriptor(descriptor = "(Lfc;I)V")
   @Override
   public final void apply(final ObjectDef definition)
   {
      // mask covers the bits startBit..endBit, shifted is the value moved into that range
      final int index = this.varpIndex, newValue = this.value, low = this.startBit, high = this.endBit, mask = (high == 31 ? -1 : (1 << high + 1) - 1) ^ (1 << low) - 1, shifted = newValue << low & mask;
      // A definition with no parameter list yet gets a new one, sized 4, in the else branch, and
      // then receives a fresh node.
      if (definition.params != null)
      {
         // Any existing entry is looked up by the same key the new node will be stored under, so
         // there is at most one entry per key.
         final CacheNode existing = definition.params.get(index);
         if (existing != null)
         {
            if (existing instanceof IntNode)
            {
               final IntNode intNode = (IntNode)existing;
               final int current = intNode.value;
               // If the masked bits already hold the wanted value, the node is left untouched and
               // nothing is replaced.
               if ((current & mask) == shifted)
               {
                  return;
               }

               // Clearing the masked bits first and then OR-ing keeps every bit outside the range,
               // and drops whatever the range held before.
               intNode.value = current & ~mask | shifted;
               return;
            }

            // An entry of another node type can't hold bits, so it is unlinked and replaced below
            // by an integer node whose bits outside the range are all zero.
            existing.unlink();
         }
      }
      else
      {
         definition.params = new LinkList(4);
      }

      // A new node holds only the shifted value, so bits outside the range start at zero; for the
      // example above it stores 0xA0.
      definition.params.put(new IntNode(shifted), index);
   }

   /**
    * Reads the four fields in stream order: parameter key, value, start bit, end bit. The two bit
    * positions are single unsigned bytes (0..255), and `apply` expects them to lie within 0..31
    * with start not above end.
    */
   @Obfuscation.MemberAlias("at")
   @Obfuscation.Descriptor(descriptor = "(Luj;I)V")
   @Override
   public final void execute(final ByteReader buffer)
   {
      this.varpIndex = buffer.readShort();
      this.value = buffer.readShort();
      this.startBit = buffer.readUnsignedByte();
      this.endBit = buffer.readUnsignedByte();
   }

   /**
    * Runs one script opcode and returns the handler's result code. Cases handled here return 1,
    * and opcodes with no case in a handled range return 2. Other ranges go to other classes and
    * return whatever those return, and some ranges (3700-3799, 6900-7099, 7200-7299, 7600-7699,
    * 8100 and up) always return 2. When `useActive` is true the "current widget" slot is
    * `SceneLoader.loadQueueA`, otherwise `WidgetEntryList.lastWidget`. Many opcode pairs differ by
    * 1000: the lower one acts on that current slot, and the higher one pops a widget id off the
    * int stack.
    */
   @Obfuscation.MemberAlias("ao")
   @Obfuscation.Descriptor(descriptor = "(ILdt;ZI)I")
   public static int executeOpcode(final int opcode, final ModelTemplate shape, final boolean useActive)
   {
      int result = 1;
      Widget2 widget;
      if (opcode < 1000)
      {
         if (opcode == 100)
         {
            // Pops three ints at once. The parent id was pushed first and the child index last, so
            // the child index is on top.
            WidgetCache.stackPointer -= 3;
            final int parentId = SceneLoader.indexBuffer[WidgetCache.stackPointer];
            final int childType = SceneLoader.indexBuffer[WidgetCache.stackPointer + 1];
            final int childIndex = SceneLoader.indexBuffer[WidgetCache.stackPointer + 2];
            if (childType == 0)
            {
               // A child type of 0 is rejected before the parent is even looked up.
               throw new RuntimeException();
            }

            widget = Interfaces.loader.getWidget(parentId);
            if (widget.children == null)
            {
               // A parent with no child array gets one exactly large enough for this index, so the
               // growth check below does nothing in that case.
               widget.children = new Widget2[childIndex + 1];
            }

            if (widget.children.length <= childIndex)
            {
               // Grows the array to `childIndex + 1` and copies the old slots across in order.
               // Slots past the old length start as null.
               final Widget2[] grown = new Widget2[childIndex + 1];
               for (int index = 0; index < widget.children.length; ++index)
               {
                  grown[index] = widget.children[index];
               }

               widget.children = grown;
            }

            // Children must be created without gaps: the slot before the target must already be
            // filled. Example: with children [a, b], index 2 is accepted, but index 3 fails
            // because slot 2 is null. Index 0 is always accepted, and an occupied slot is simply
            // overwritten.
            if (childIndex > 0 && widget.children[childIndex - 1] == null)
            {
               final int previousIndex = childIndex - 1;
               throw new RuntimeException(androidx.appcompat.widget.e0_2.b("", previousIndex));
            } else
            {
               final Widget2 child = new Widget2();
               child.type = childType;
               // Both `alignment` and `widgetId` of the child are set to the parent's id, and
               // `linkId` records the slot. Opcode 101 relies on these two fields to find the
               // child's slot in its parent again.
               child.alignment = child.widgetId = widget.widgetId;
               child.linkId = childIndex;
               child.hidden = true;
               if (childType == 12)
               {
                  child.stateHolder = new Bootstrap();

                  for (int key = 1; key <= 12; ++key)
                  {
                     child.stateHolder.keyBindings.setKeyCode(key, 0);
                  }

                  for (int key = 0; key < 32; ++key)
                  {
                     child.stateHolder.keyBindings.setKeyChar((char)key, 0);
                  }

                  child.stateHolder.keyBindings.setKeyChar('\u0080', 0);
                  child.stateHolder.keyBindings.setKeyCode(82, 2);
                  child.stateHolder.keyBindings.setKeyCode(81, 2);
                  child.stateHolder.keyBindings.setKeyCode(86, 2);
                  child.getTextState().cursorListener = new RenderJob(child);
                  child.getTextState().changeListener = new game.WidgetTrigger(child);
               }

               widget.children[childIndex] = child;
               // The new child becomes the current widget in the slot chosen by `useActive`, so
               // later 1xxx opcodes act on it.
               if (useActive)
               {
                  SceneLoader.loadQueueA = child;
               } else
               {
                  WidgetEntryList.lastWidget = child;
               }
            }

            // The parent is invalidated, not the child, because the parent's child array changed.
            Redraw.invalidate(widget);
         } else if (opcode == 101)
         {
            // Removes the current widget from its parent by clearing the slot named by its
            // `linkId`. The array keeps its length, so the slot can be refilled by opcode 100
            // later.
            if (useActive)
            {
               widget = SceneLoader.loadQueueA;
            } else
            {
               widget = WidgetEntryList.lastWidget;
            }

            final Widget2 parent = Interfaces.loader.getWidget(widget.widgetId);
            parent.children[widget.linkId] = null;
            Redraw.invalidate(parent);
         } else if (opcode == 102)
         {
            // Pops a widget id and drops all of its children by nulling the array. Opcode 100
            // rebuilds the array from scratch after this.
            WidgetCache.stackPointer -= 1;
            widget = Interfaces.loader.getWidget(SceneLoader.indexBuffer[WidgetCache.stackPointer]);
            widget.children = null;
            Redraw.invalidate(widget);
         } else if (opcode == 200)
         {
            // Pops a parent id and a child index, with the index on top. It pushes 1 and makes the
            // child current when the lookup succeeds, and pushes 0 otherwise. An index of -1
            // always yields 0.
            WidgetCache.stackPointer -= 2;
            final int parentId = SceneLoader.indexBuffer[WidgetCache.stackPointer];
            final int childIndex = SceneLoader.indexBuffer[1 + WidgetCache.stackPointer];
            final Widget2 found = Interfaces.loader.getChild(parentId, childIndex);
            if (found == null || childIndex == -1)
            {
               SceneLoader.indexBuffer[WidgetCache.stackPointer++] = 0;
            } else
            {
               SceneLoader.indexBuffer[WidgetCache.stackPointer++] = 1;
               if (useActive)
               {
                  SceneLoader.loadQueueA = found;
               } else
               {
                  WidgetEntryList.lastWidget = found;
               }
            }
         } else if (opcode == 201)
         {
            // Pops a widget id and pushes 1 or 0 depending on whether the loader returned a
            // widget. Only on 1 does the found widget become current, so a failed lookup leaves
            // the previous current widget in place.
            widget = Interfaces.loader.getWidget(SceneLoader.indexBuffer[--WidgetCache.stackPointer]);
            if (widget == null)
            {
               SceneLoader.indexBuffer[WidgetCache.stackPointer++] = 0;
            } else
            {
               SceneLoader.indexBuffer[WidgetCache.stackPointer++] = 1;
               if (useActive)
               {
                  SceneLoader.loadQueueA = widget;
               } else
               {
                  WidgetEntryList.lastWidget = widget;
               }
            }
         } else
         {
            result = 2;
         }

         return result;
      } else if (opcode >= 1000 && opcode < 1100)
      {
         // Ranges from 1000 to 1499 and from 2000 to 2499 go to the same five handlers. Each gets
         // the raw opcode and `useActive`, so the handler can tell the two families apart.
         return WidgetLoader.executeScriptOp(opcode, useActive);
      } else if (opcode >= 1100 && opcode < 1200)
      {
         return Opcodes1100.runOp(opcode, useActive);
      } else if (opcode >= 1200 && opcode < 1300)
      {
         return ScriptWidgetOps.executeWidgetOp(opcode, useActive);
      } else if (opcode >= 1300 && opcode < 1400)
      {
         return AudioFlags.runWidgetOp(opcode, useActive);
      } else if (opcode >= 1400 && opcode < 1500)
      {
         return WidgetTable.applyParameter(opcode, useActive);
      } else if (opcode >= 1500 && opcode < 1600)
      {
         // Opcodes 1500-1505 push layout values of the current widget. The boolean `clipped` is
         // pushed as 1 or 0.
         if (useActive)
         {
            widget = SceneLoader.loadQueueA;
         } else
         {
            widget = WidgetEntryList.lastWidget;
         }

         if (opcode == 1500)
         {
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = widget.marginLeft;
         } else if (opcode == 1501)
         {
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = widget.marginTop;
         } else if (opcode == 1502)
         {
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = widget.width;
         } else if (opcode == 1503)
         {
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = widget.heightRatio;
         } else if (opcode == 1504)
         {
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = widget.clipped ? 1 : 0;
         } else if (opcode == 1505)
         {
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = widget.alignment;
         } else
         {
            result = 2;
         }

         return result;
      } else if (opcode >= 1600 && opcode < 1700)
      {
         if (useActive)
         {
            widget = SceneLoader.loadQueueA;
         } else
         {
            widget = WidgetEntryList.lastWidget;
         }

         if (opcode == 1600)
         {
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = widget.paddingX;
         } else if (opcode == 1601)
         {
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = widget.paddingY;
         } else if (opcode == 1602)
         {
            // For a type 12 widget with a text editor, the editor's live text is pushed, and the
            // method returns at once with 1. Every other widget, or a type 12 widget without an
            // editor, falls through to push `textBefore` on the string stack.
            if (widget.type == 12)
            {
               final TextEditor editor = widget.getTextState();
               if (editor != null)
               {
                  SceneLoader.labelTable[ViewState.cameraX++] = editor.textModel.getText();
                  return result;
               }
            }

            SceneLoader.labelTable[ViewState.cameraX++] = widget.textBefore;
         } else if (opcode == 1603)
         {
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = widget.opacity;
         } else if (opcode == 1604)
         {
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = widget.colorA;
         } else if (opcode == 1605)
         {
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = widget.alpha;
         } else if (opcode == 1606)
         {
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = widget.dragY;
         } else if (opcode == 1607)
         {
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = widget.dragTolerance;
         } else if (opcode == 1608)
         {
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = widget.dragDelay;
         } else if (opcode == 1609)
         {
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = widget.spacingX;
         } else if (opcode == 1610)
         {
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = widget.spacingY;
         } else if (opcode == 1611)
         {
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = widget.colorB;
         } else if (opcode == 1612)
         {
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = widget.colorC;
         } else if (opcode == 1613)
         {
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = widget.fillMode.value;
         } else if (opcode == 1614)
         {
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = widget.hoverable ? 1 : 0;
         } else
         {
            // Opcodes 1615 and 1616 have no case and reach the final else, so they return 2.
            CameraController camera;
            if (opcode == 1617)
            {
               camera = widget.getTextInput();
               // Opcodes 1617, 1618 and 1620 push 0 when the widget has no camera controller, so
               // scripts always get exactly one int back.
               SceneLoader.indexBuffer[WidgetCache.stackPointer++] = camera != null ? camera.yaw : 0;
            }

            else if (opcode == 1618)
            {
               camera = widget.getTextInput();
               SceneLoader.indexBuffer[WidgetCache.stackPointer++] = camera != null ? camera.pitch : 0;
            } else if (opcode == 1619)
            {
               final TextEditor editor = widget.getTextState();
               // Editor-backed queries push a neutral default when the widget has no editor: "" on
               // the string stack or 0 on the int stack. This keeps each opcode's stack effect
               // fixed.
               SceneLoader.labelTable[ViewState.cameraX++] = editor != null ? editor.secondaryModel.getText() : "";
            } else if (opcode == 1620)
            {
               camera = widget.getTextInput();
               SceneLoader.indexBuffer[WidgetCache.stackPointer++] = camera != null ? camera.zoom : 0;
            } else if (opcode == 1621)
            {
               final TextEditor editor = widget.getTextState();
               SceneLoader.indexBuffer[WidgetCache.stackPointer++] = editor != null ? editor.textModel.mode : 0;
            } else if (opcode == 1622)
            {
               final TextEditor editor = widget.getTextState();
               SceneLoader.indexBuffer[WidgetCache.stackPointer++] = editor != null ? editor.textModel.flags : 0;
            } else if (opcode == 1623)
            {
               final TextEditor editor = widget.getTextState();
               SceneLoader.indexBuffer[WidgetCache.stackPointer++] = editor != null ? editor.textModel.lineHeight : 0;
            } else if (opcode == 1624)
            {
               final TextEditor editor = widget.getTextState();
               SceneLoader.indexBuffer[WidgetCache.stackPointer++] = editor != null && editor.editable ? 1 : 0;
            } else
            {
               if (opcode == 1625)
               {
                  final TextEditor editor = widget.getTextState();
                  int focused = 0;
                  if (editor != null && editor.composing)
                  {
                     focused = 1;
                  }

                  SceneLoader.indexBuffer[WidgetCache.stackPointer++] = focused;
               } else if (opcode == 1626)
               {
                  final TextEditor editor = widget.getTextState();
                  // Pushes the text between `selectionStart` and `cursorPos` as given to `slice`,
                  // in that order, without reordering the two ends.
                  SceneLoader.labelTable[ViewState.cameraX++] = editor != null ? editor.textModel.slice(editor.selectionStart, editor.cursorPos).getText() : "";
               } else if (opcode == 1627)
               {
                  final TextEditor editor = widget.getTextState();
                  // Pushes two ints, smaller first, so the selection comes out ordered whichever
                  // way it was made. Example: start 7, cursor 3 pushes 3 and then 7, leaving 7 on
                  // top. Without an editor it pushes 0 and 0.
                  final int start = editor != null ? editor.selectionStart : 0;
                  final int end = editor != null ? editor.cursorPos : 0;
                  SceneLoader.indexBuffer[WidgetCache.stackPointer++] = Math.min(start, end);
                  SceneLoader.indexBuffer[WidgetCache.stackPointer++] = Math.max(start, end);
               } else if (opcode == 1628)
               {
                  final TextEditor editor = widget.getTextState();
                  SceneLoader.indexBuffer[WidgetCache.stackPointer++] = editor != null ? editor.cursorPos : 0;
               } else if (opcode == 1629)
               {
                  final TextEditor editor = widget.getTextState();
                  SceneLoader.indexBuffer[WidgetCache.stackPointer++] = editor != null ? editor.textModel.limit : 0;
               } else if (opcode == 1630)
               {
                  final TextEditor editor = widget.getTextState();
                  SceneLoader.indexBuffer[WidgetCache.stackPointer++] = editor != null ? editor.viewX : 0;
               } else if (opcode == 1631)
               {
                  final TextEditor editor = widget.getTextState();
                  SceneLoader.indexBuffer[WidgetCache.stackPointer++] = editor != null ? editor.viewY : 0;
               } else if (opcode == 1632)
               {
                  final TextEditor editor = widget.getTextState();
                  SceneLoader.indexBuffer[WidgetCache.stackPointer++] = editor != null ? editor.textModel.style : 0;
               } else
               {
                  if (opcode == 1633)
                  {
                     // replaces the key on top of the int stack with its bound value
                     final KeyBindings bindings = widget.getKeyBindings();
                     int bound = 0;
                     if (bindings != null)
                     {
                        // Reads the top of the int stack without popping it. The stack depth stays
                        // the same, and an out-of-range key or a missing bindings object yields 0.
                        final int key = SceneLoader.indexBuffer[WidgetCache.stackPointer - 1];
                        if (bindings.isValidKeyCode(key))
                        {
                           bound = bindings.keyCodes[key];
                        }
                     }

                     SceneLoader.indexBuffer[WidgetCache.stackPointer - 1] = bound;
                  } else if (opcode == 1634)
                  {
                     // Same in-place replacement as 1633, but the top value is cast to a char and
                     // looked up in the character table instead of the key-code table.
                     final KeyBindings bindings = widget.getKeyBindings();
                     int bound = 0;
                     if (bindings != null)
                     {
                        final char character = (char)SceneLoader.indexBuffer[WidgetCache.stackPointer - 1];
                        if (bindings.isValidChar(character))
                        {
                           bound = bindings.keyChars[character];
                        }
                     }

                     SceneLoader.indexBuffer[WidgetCache.stackPointer - 1] = bound;
                  } else
                  {
                     result = 2;
                  }
               }
            }
         }

         return result;
      } else if (opcode >= 1700 && opcode < 1800)
      {
         // Opcodes 1700-1709 act on the current widget. 1701 pushes the sound delay only when a
         // sound is set (`soundId` not -1) and 0 otherwise, and 1708 and 1709 hand the widget to
         // other classes without pushing anything here.
         final Archive archive = Bytes.node;
         if (useActive)
         {
            widget = SceneLoader.loadQueueA;
         } else
         {
            widget = WidgetEntryList.lastWidget;
         }

         if (opcode == 1700)
         {
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = widget.soundId;
         } else if (opcode == 1701)
         {
            if (widget.soundId != -1)
            {
               SceneLoader.indexBuffer[WidgetCache.stackPointer++] = widget.soundDelay;
            } else
            {
               SceneLoader.indexBuffer[WidgetCache.stackPointer++] = 0;
            }
         } else if (opcode == 1702)
         {
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = widget.linkId;
         } else if (opcode == 1707)
         {
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = widget.isToggled() ? 1 : 0;
         } else if (opcode == 1708)
         {
            ScriptVarLookup.resolveLocalSlot(widget);
         } else if (opcode == 1709)
         {
            OrderComparator.handleStringOp(widget);
         } else
         {
            result = 2;
         }

         return result;
      } else if (opcode >= 1800 && opcode < 1900)
      {
         final Archive archive = ItemDef.modelArchive;
         if (useActive)
         {
            widget = SceneLoader.loadQueueA;
         } else
         {
            widget = WidgetEntryList.lastWidget;
         }

         if (opcode == 1800)
         {
            // Pushes the 6-bit field at bits 11..16 of the render depth. Example: 0x5800 >> 11 =
            // 11, and 11 & 63 = 11.
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = SizeTables.getRenderDepth(widget) >> 11 & 63;
         } else if (opcode == 1801)
         {
            // The popped index is 1-based: script index 1 reads `strings[0]`. A missing array, an
            // index past the end or a null entry pushes "".
            int index = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
            --index;
            final String[] strings = widget.strings;
            if (strings != null && index < strings.length && strings[index] != null)
            {
               SceneLoader.labelTable[ViewState.cameraX++] = strings[index];
            } else
            {
               SceneLoader.labelTable[ViewState.cameraX++] = "";
            }
         } else if (opcode == 1802)
         {
            // A null name is pushed as "", so the string stack always grows by one.
            final String text = widget.name;
            if (text == null)
            {
               SceneLoader.labelTable[ViewState.cameraX++] = "";
            } else
            {
               SceneLoader.labelTable[ViewState.cameraX++] = text;
            }
         } else
         {
            result = 2;
         }

         return result;
      } else if (opcode >= 1900 && opcode < 2000)
      {
         return Opcodes1900.runOp(opcode, useActive);
      } else if (opcode >= 2000 && opcode < 2100)
      {
         return WidgetLoader.executeScriptOp(opcode, useActive);
      } else if (opcode >= 2100 && opcode < 2200)
      {
         return Opcodes1100.runOp(opcode, useActive);
      } else if (opcode >= 2200 && opcode < 2300)
      {
         return ScriptWidgetOps.executeWidgetOp(opcode, useActive);
      } else if (opcode >= 2300 && opcode < 2400)
      {
         return AudioFlags.runWidgetOp(opcode, useActive);
      } else if (opcode >= 2400 && opcode < 2500)
      {
         return WidgetTable.applyParameter(opcode, useActive);
      } else if (opcode >= 2500 && opcode < 2600)
      {
         // Pops the widget id first and then pushes the same layout values as opcodes 1500-1505,
         // so each 25xx opcode leaves the stack depth unchanged.
         widget = Interfaces.loader.getWidget(SceneLoader.indexBuffer[--WidgetCache.stackPointer]);
         if (opcode == 2500)
         {
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = widget.marginLeft;
         } else if (opcode == 2501)
         {
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = widget.marginTop;
         } else if (opcode == 2502)
         {
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = widget.width;
         } else if (opcode == 2503)
         {
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = widget.heightRatio;
         } else if (opcode == 2504)
         {
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = widget.clipped ? 1 : 0;
         } else if (opcode == 2505)
         {
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = widget.alignment;
         } else
         {
            result = 2;
         }

         return result;
      } else if (opcode >= 2600 && opcode < 2700)
      {
         // Unlike the widget ranges, this handler and most later ones receive only the opcode, not
         // the `useActive` flag.
         return Opcodes2600.runOp(opcode);
      } else if (opcode >= 2700 && opcode < 2800)
      {
         final Archive archive = ScriptTables.node;
         if (opcode == 2700)
         {
            widget = Interfaces.loader.getWidget(SceneLoader.indexBuffer[--WidgetCache.stackPointer]);
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = widget.soundId;
         } else if (opcode == 2701)
         {
            widget = Interfaces.loader.getWidget(SceneLoader.indexBuffer[--WidgetCache.stackPointer]);
            if (widget.soundId != -1)
            {
               SceneLoader.indexBuffer[WidgetCache.stackPointer++] = widget.soundDelay;
            } else
            {
               SceneLoader.indexBuffer[WidgetCache.stackPointer++] = 0;
            }
         } else if (opcode == 2702)
         {
            // Pushes 1 when `ClientState2.interfaceParents` has an entry for the popped id, and 0
            // otherwise.
            final int id = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
            if (ClientState2.interfaceParents.get(id) != null)
            {
               SceneLoader.indexBuffer[WidgetCache.stackPointer++] = 1;
            } else
            {
               SceneLoader.indexBuffer[WidgetCache.stackPointer++] = 0;
            }
         } else if (opcode == 2706)
         {
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = ClientState2.activeCount;
         } else if (opcode == 2707)
         {
            widget = Interfaces.loader.getWidget(SceneLoader.indexBuffer[--WidgetCache.stackPointer]);
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = widget.isToggled() ? 1 : 0;
         } else if (opcode == 2708)
         {
            ScriptVarLookup.resolveLocalSlot(Interfaces.loader.getWidget(SceneLoader.indexBuffer[--WidgetCache.stackPointer]));
         } else if (opcode == 2709)
         {
            OrderComparator.handleStringOp(Interfaces.loader.getWidget(SceneLoader.indexBuffer[--WidgetCache.stackPointer]));
         } else
         {
            result = 2;
         }

         return result;
      } else if (opcode >= 2800 && opcode < 2900)
      {
         // The widget id is popped before the opcode is examined, so for 2801 the id must sit
         // above the string index on the stack. Opcodes with no case still consume that id and
         // return 2.
         widget = Interfaces.loader.getWidget(SceneLoader.indexBuffer[--WidgetCache.stackPointer]);
         if (opcode == 2800)
         {
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = SizeTables.getRenderDepth(widget) >> 11 & 63;
         } else if (opcode == 2801)
         {
            int index = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
            --index;
            final String[] strings = widget.strings;
            if (strings != null && index < strings.length && strings[index] != null)
            {
               SceneLoader.labelTable[ViewState.cameraX++] = strings[index];
            } else
            {
               SceneLoader.labelTable[ViewState.cameraX++] = "";
            }
         } else if (opcode == 2802)
         {
            final String text = widget.name;
            if (text == null)
            {
               SceneLoader.labelTable[ViewState.cameraX++] = "";
            } else
            {
               SceneLoader.labelTable[ViewState.cameraX++] = text;
            }
         } else
         {
            result = 2;
         }

         return result;
      } else if (opcode >= 2900 && opcode < 3000)
      {
         return Opcodes1900.runOp(opcode, useActive);
      } else if (opcode >= 3000 && opcode < 3200)
      {
         return SortItem.runOp(opcode, useActive);
      } else if (opcode >= 3200 && opcode < 3300)
      {
         return Redraw.runOp(opcode);
      } else if (opcode >= 3300 && opcode < 3400)
      {
         return ScriptOpcodes3.executeOpcode(opcode);
      } else if (opcode >= 3400 && opcode < 3500)
      {
         if (opcode == 3400)
         {
            // Pops an enum id and a key, with the key on top, and scans the definition's `values`
            // linearly. The first match pushes the name at the same position. With no match,
            // `label` is pushed as the default, so exactly one string is always pushed.
            WidgetCache.stackPointer -= 2;
            final int enumId = SceneLoader.indexBuffer[WidgetCache.stackPointer];
            final int key = SceneLoader.indexBuffer[WidgetCache.stackPointer + 1];
            final ViewportEntry definition = LocType.loadDefinition(enumId);

            boolean found = false;
            for (int index = 0; index < definition.count; ++index)
            {
               if (key == definition.values[index])
               {
                  SceneLoader.labelTable[ViewState.cameraX++] = definition.names[index];
                  found = true;
                  break;
               }
            }

            if (!found)
            {
               SceneLoader.labelTable[ViewState.cameraX++] = definition.label;
            }
         } else if (opcode == 3408)
         {
            // Pops four ints: key type, value type, enum id and key, with the key on top. When the
            // requested types don't match the definition's `first` and `second`, a placeholder is
            // pushed on the stack the value type selects. Otherwise the first matching key pushes
            // its name or its `indexes` entry, and a miss pushes `label` or `limit`.
            WidgetCache.stackPointer -= 4;
            final int keyType = SceneLoader.indexBuffer[WidgetCache.stackPointer];
            final int valueType = SceneLoader.indexBuffer[WidgetCache.stackPointer + 1];
            final int enumId = SceneLoader.indexBuffer[WidgetCache.stackPointer + 2];
            final int key = SceneLoader.indexBuffer[WidgetCache.stackPointer + 3];
            final ViewportEntry definition = LocType.loadDefinition(enumId);
            if (keyType != definition.first || valueType != definition.second)
            {
               // 115 is the string value type
               if (valueType == 115)
               {
                  SceneLoader.labelTable[ViewState.cameraX++] = "null";
               } else
               {
                  SceneLoader.indexBuffer[WidgetCache.stackPointer++] = 0;
               }
            } else
            {
               int index = 0;

               while (true)
               {
                  if (index >= definition.count)
                  {
                     if (valueType == 115)
                     {
                        SceneLoader.labelTable[ViewState.cameraX++] = definition.label;
                     } else
                     {
                        SceneLoader.indexBuffer[WidgetCache.stackPointer++] = definition.limit;
                     }
                     break;
                  }

                  if (key == definition.values[index])
                  {
                     if (valueType == 115)
                     {
                        SceneLoader.labelTable[ViewState.cameraX++] = definition.names[index];
                     } else
                     {
                        SceneLoader.indexBuffer[WidgetCache.stackPointer++] = definition.indexes[index];
                     }
                     break;
                  }

                  ++index;
               }
            }
         } else if (opcode == 3411)
         {
            // Pops an enum id and pushes the definition's entry count.
            final ViewportEntry definition = LocType.loadDefinition(SceneLoader.indexBuffer[--WidgetCache.stackPointer]);
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = definition.count;
         } else
         {
            result = 2;
         }

         return result;
      } else if (opcode >= 3500 && opcode < 3600)
      {
         return Opcodes3500.runOp(opcode);
      } else if (opcode >= 3600 && opcode < 3700)
      {
         return ScriptCommands.runCommand(opcode);
      } else if (opcode >= 3700 && opcode < 3800)
      {
         final Archive archive = FrameData2.node;
         return 2;
      } else if (opcode >= 3800 && opcode < 3900)
      {
         return AudioFlags.runOp(opcode);
      } else if (opcode >= 3900 && opcode < 4000)
      {
         return Actor.runOp(opcode);
      } else if (opcode >= 4000 && opcode < 4100)
      {
         return Opcodes4000.runOp(opcode);
      } else if (opcode >= 4100 && opcode < 4200)
      {
         return ScriptOpcodes2.executeOp(opcode);
      } else if (opcode >= 4200 && opcode < 4300)
      {
         return Opcodes4200.runOp(opcode);
      } else if (opcode >= 4300 && opcode < 5100)
      {
         return ArrayUtils.runOp(opcode);
      } else if (opcode >= 5100 && opcode < 5400)
      {
         return ScriptOps.runOpcode(opcode);
      } else if (opcode >= 5400 && opcode < 5600)
      {
         return TaskRunner.handleScriptOp(opcode);
      } else if (opcode >= 5600 && opcode < 5700)
      {
         if (opcode == 5630)
         {
            // Opcode 5630 only sets `ClientState2.timerValue` to 250 and pushes nothing; every
            // other opcode in 5600-5699 returns 2.
            ClientState2.timerValue = 250;
         } else
         {
            result = 2;
         }

         return result;
      } else if (opcode >= 5700 && opcode < 6300)
      {
         return Opcodes5700.runOp(opcode);
      } else if (opcode >= 6300 && opcode < 6600)
      {
         return DecodeTask.executeOp(opcode);
      } else if (opcode >= 6600 && opcode < 6700)
      {
         return ScriptOpcodes.runOpcode(opcode);
      } else if (opcode >= 6700 && opcode < 6800)
      {
         return Settings.runOp(opcode);
      } else if (opcode >= 6800 && opcode < 6900)
      {
         return ClipRenderer.runOp(opcode);
      } else if (opcode >= 6900 && opcode < 7100)
      {
         return 2;
      } else if (opcode >= 7100 && opcode < 7200)
      {
         if (opcode == 7108)
         {
            // Pushes `ClientState2.featureEnabled` as 1 or 0.
            SceneLoader.indexBuffer[WidgetCache.stackPointer++] = ClientState2.featureEnabled ? 1 : 0;
         } else
         {
            result = 2;
         }

         return result;
      } else if (opcode >= 7200 && opcode < 7300)
      {
         return 2;
      } else if (opcode >= 7300 && opcode < 7500)
      {
         return TileDrawer.runOp(opcode);
      } else if (opcode >= 7500 && opcode < 7600)
      {
         return TupleStack.runOpcode(opcode);
      } else if (opcode >= 7600 && opcode < 7700)
      {
         final DataRef shared = ArrayUtils.shared;
         return 2;
      } else if (opcode >= 7700 && opcode < 8100)
      {
         return ArrayOps.runArrayOp(opcode);
      } else
      {
         return 2;
      }
   }

   /**
    * The timed actor overlay definition with the given id (EntityOverlayRenderer), loaded and
    * cached (NpcOverheadInfo.cache) on first use: config archive (Settings.configArchive) group
    * {@link NpcOverheadInfo#GROUP}, file = the id; a missing file gives the defaults. The layout (no
    * file of the first commit shows one; the plain opcode stream of getConfigDefinition, DefLookup
    * and LoginController): an unsigned byte opcode, its payload, until opcode 0.
    * <pre>
    *  1 id fontId              2 medium colour (0xRRGGBB)
    *  3 id leftSprite          4 id topSprite (the middle)   5 id rightSprite   6 id bottomSprite
    *  7 short startX           8 string format ("%1" = the value)
    *  9 unsigned short duration (client cycles)            10 short startY
    * 11 unsigned short fadeStart (cycles shown before fading starts)
    * 12 short baseOffset (text baseline below the sprites' top, beyond 15)
    * 17, 18 the transform, as getConfigDefinition's 17 / 18: id transformVarbit, id transformVarp,
    *    (18 only: id fallback), unsigned byte last, last + 1 x id; the fallback (or -1) is put
    *    after them as the default
    * </pre>
    * "id" is an unsigned short with 65535 for none (-1, ByteReader.readNullableId), "short" signed
    * 16-bit; an unknown opcode reads no payload.
    */
   public static NpcOverheadInfo loadDefinition(final int id)
   {
      // The cache is checked first, so each id is decoded at most once until the cache drops it.
      NpcOverheadInfo definition = (NpcOverheadInfo) NpcOverheadInfo.cache.get(id);
      if (definition != null)
      {
         return definition;
      }

      // A null config archive is treated like a missing file: the new definition keeps its
      // defaults and is still cached.
      final byte[] data = Settings.configArchive == null ? null : Settings.configArchive.getFile(NpcOverheadInfo.GROUP, id, null);
      definition = new NpcOverheadInfo();
      if (data != null)
      {
         final ByteReader in = new ByteReader(data);
         for (int opcode = in.readUnsignedByte(); opcode != 0; opcode = in.readUnsignedByte())
         {
            if (opcode == 1)
            {
               definition.fontId = in.readNullableId();
            } else if (opcode == 2)
            {
               definition.color = in.readMedium();
            } else if (opcode == 3)
            {
               definition.leftSprite = in.readNullableId();
            } else if (opcode == 4)
            {
               definition.topSprite = in.readNullableId();
            } else if (opcode == 5)
            {
               definition.rightSprite = in.readNullableId();
            } else if (opcode == 6)
            {
               definition.bottomSprite = in.readNullableId();
            } else if (opcode == 7)
            {
               definition.startX = in.readShort();
            } else if (opcode == 8)
            {
               definition.format = in.readString();
            } else if (opcode == 9)
            {
               definition.duration = in.readUnsignedShort();
            } else if (opcode == 10)
            {
               definition.startY = in.readShort();
            } else if (opcode == 11)
            {
               definition.fadeStart = in.readUnsignedShort();
            } else if (opcode == 12)
            {
               definition.baseOffset = in.readShort();
            } else if (opcode == 17 || opcode == 18)
            {
               definition.transformVarbit = in.readNullableId();
               definition.transformVarp = in.readNullableId();
               final int fallback = opcode == 18 ? in.readNullableId() : -1;
               final int last = in.readUnsignedByte();
               // The array holds `last + 1` decoded ids plus one trailing slot for the fallback.
               // Example: last = 2 gives length 4, with ids in slots 0..2 and the fallback in slot
               // 3.
               definition.transform = new int[last + 2];
               for (int index = 0; index <= last; ++index)
               {
                  definition.transform[index] = in.readNullableId();
               }

               definition.transform[last + 1] = fallback;
            }
         }
      }

      // The definition is stored even when no file was found, so a missing id isn't looked up in
      // the archive again.
      NpcOverheadInfo.cache.put(definition, id);
      return definition;
   }

   @Obfuscation.MemberAlias("at")
   @Obfuscation.Descriptor(descriptor = "(II)Lhz;")
   public static ConfigDefinition getConfigDefinition(final int id)
   {
      // Cache-first lookup keyed by the id widened to long. A miss decodes the file from
      // `ConfigDefinition.archive` (group 32) and caches the result, defaults included.
      final RecentCache cache = ConfigDefinition.cache;
      final long key = id;
      final ConfigDefinition cached = (ConfigDefinition)cache.get(key);
      if (cached != null)
      {
         return cached;
      }

      final byte[] data = ConfigDefinition.archive.getFile(32, id, null);
      final ConfigDefinition definition = new ConfigDefinition();
      if (data != null)
      {
         final ByteReader buffer = new ByteReader(data);
         while (true)
         {
            // Each attribute is one unsigned byte followed by its payload. An attribute with no
            // case consumes nothing further, so the next byte is read as the next attribute.
            final int attribute = buffer.readUnsignedByte();
            if (attribute == 0)
            {
               break;
            }

            if (attribute == 1)
            {
               definition.spriteId = buffer.readInt();
            } else if (attribute == 2)
            {
               definition.name = buffer.readString();
            } else if (attribute == 3)
            {
               definition.width = buffer.readInt();
            } else if (attribute == 4)
            {
               definition.height = buffer.readInt();
            } else if (attribute == 5)
            {
               definition.offsetX = buffer.readInt();
            } else if (attribute == 6)
            {
               definition.offsetY = buffer.readInt();
            } else if (attribute == 7)
            {
               definition.mirrored = buffer.readBoolean();
            } else if (attribute == 8)
            {
               // Attribute 8 is read as a single signed byte, unlike the 4-byte fields around it.
               definition.scale = buffer.readByte();
            } else if (attribute == 9)
            {
               definition.textColor = buffer.readUnsignedShort();
            } else if (attribute == 10)
            {
               definition.rotated = buffer.readBoolean();
            } else if (attribute == 11)
            {
               // Attribute 11 carries no payload and only resets `shadowColor` to 0. Attribute 14
               // sets it from the stream, and whichever of the two comes later wins.
               definition.shadowColor = 0;
            } else if (attribute == 12)
            {
               definition.fontId = buffer.readUnsignedByte();
            } else if (attribute == 13)
            {
               definition.flipped = buffer.readBoolean();
            } else if (attribute == 14)
            {
               definition.shadowColor = buffer.readUnsignedShort();
            } else if (attribute == 17 || attribute == 18)
            {
               // 65535 marks an absent id; 18 also carries a fallback transform stored last
               definition.varbitId = buffer.readUnsignedShort();
               if (definition.varbitId == 65535)
               {
                  definition.varbitId = -1;
               }

               definition.varpId = buffer.readUnsignedShort();
               if (definition.varpId == 65535)
               {
                  definition.varpId = -1;
               }

               int fallback = -1;
               if (attribute == 18)
               {
                  fallback = buffer.readUnsignedShort();
                  if (fallback == 65535)
                  {
                     fallback = -1;
                  }
               }

               final int last = buffer.readUnsignedByte();
               // Sized `last + 2`, like the timed-overlay decoder: `last + 1` ids are read and the
               // fallback fills the final slot. With last = 0 the array is [id, fallback].
               definition.transforms = new int[last + 2];
               for (int index = 0; index <= last; ++index)
               {
                  definition.transforms[index] = buffer.readUnsignedShort();
                  if (definition.transforms[index] == 65535)
                  {
                     definition.transforms[index] = -1;
                  }
               }

               definition.transforms[last + 1] = fallback;
            }
         }
      }

      ConfigDefinition.cache.put(definition, key);
      return definition;
   }

   @Obfuscation.MemberAlias("hr")
   @Obfuscation.Descriptor(descriptor = "(II)V")
   public static void showLoginError(final int code)
   {
      // `loginState` is captured before any branch runs so the end of the method can tell whether
      // this call changed it.
      final int previousState = LoginFields.loginState;
      boolean stateChanged = false;
      // The default second line, "Please try using a different world.", is what codes -3, -2, -1,
      // 13 and 20 show, since they only replace the first line.
      String line2 = "Please try using a different world.";
      String line3 = "";
      String line1;
      if (code == -3)
      {
         line1 = "Connection timed out.";
         AsyncLoader.setBuildInfo(line1, line2, line3);
      } else if (code == -2)
      {
         line1 = "Error connecting to server.";
         AsyncLoader.setBuildInfo(line1, line2, line3);
      } else if (code == -1)
      {
         line1 = "No response from server.";
         AsyncLoader.setBuildInfo(line1, line2, line3);
      } else if (code == 3)
      {
         // Codes 3, 4, 18, 32, 55 and 72 show no message lines themselves. They only switch a
         // group, a retry mode or a sort mode and then go through the common ending below.
         NamePrefixFilter.setActiveGroup(3);
         LoginFields.retryMode = 1;
      } else if (code == 4)
      {
         PriorityLevel.setSortMode(0);
      } else if (code == 5)
      {
         LoginFields.retryMode = 2;
         line1 = "Either your account is still logged in, or the last";
         line2 = "world you were using has become unavailable.";
         line3 = "Please try again later.";
         AsyncLoader.setBuildInfo(line1, line2, line3);
      } else if (code == 68)
      {
         // The first code 68 only sets `updateNotified`, triggers the update notice and returns
         // before the common ending. Later 68s show the update message and continue normally.
         if (!ClientState2.updateNotified)
         {
            ClientState2.updateNotified = true;
            UpdateNotice.trigger();
            return;
         }

         AsyncLoader.setBuildInfo("Orbis has been updated!", "Please reload this page.", "");
      } else if (code == 6)
      {
         // Code 6 shows the update message and also opens an external page through
         // `WidgetEntryList.openUrl`.
         AsyncLoader.setBuildInfo("Orbis has been updated!", "Please reload this page.", "");
         final String url = "https://portal.example/index.php?/play/";
         WidgetEntryList.openUrl(url, true);
      } else if (code == 7)
      {
         line1 = "This world is full.";
         AsyncLoader.setBuildInfo(line1, "Please use a different world.", "");
      } else if (code == 8)
      {
         AsyncLoader.setBuildInfo("Unable to connect.", "Login server offline.", "");
      } else if (code == 9)
      {
         line1 = "Login limit exceeded.";
         line2 = "Too many connections from your address.";
         AsyncLoader.setBuildInfo(line1, line2, line3);
      } else if (code == 10)
      {
         AsyncLoader.setBuildInfo("Unable to connect.", "Bad session id.", "");
      } else if (code == 11)
      {
         line1 = "We suspect someone knows your password.";
         line2 = "Press 'change your password' on front page.";
         AsyncLoader.setBuildInfo(line1, line2, line3);
      } else if (code == 12)
      {
         line1 = "You need a members account to login to this world.";
         line2 = "Please subscribe, or use a different world.";
         AsyncLoader.setBuildInfo(line1, line2, line3);
      } else if (code == 13)
      {
         line1 = "Could not complete login.";
         AsyncLoader.setBuildInfo(line1, line2, line3);
      } else if (code == 14)
      {
         line1 = "The server is being updated.";
         line2 = "Please wait 1 minute and try again.";
         AsyncLoader.setBuildInfo(line1, line2, line3);
      } else if (code == 16)
      {
         AsyncLoader.setBuildInfo("Too many login attempts.", "You can use the Jagex Launcher to continue playing.", "Press the button below to download it now.");
         NamePrefixFilter.setActiveGroup(33);
      } else if (code == 17)
      {
         line1 = "To access this free world, log into a";
         line2 = "members world and move your character";
         line3 = "to a non-members area.";
         AsyncLoader.setBuildInfo(line1, line2, line3);
      } else if (code == 18)
      {
         PriorityLevel.setSortMode(1);
      } else if (code == 19)
      {
         AsyncLoader.setBuildInfo("This world is running a closed Beta.", "Sorry invited players only.", "Please use a different world.");
      } else if (code == 20)
      {
         line1 = "Invalid loginserver requested.";
         AsyncLoader.setBuildInfo(line1, line2, line3);
      } else if (code == 22)
      {
         AsyncLoader.setBuildInfo("Malformed login packet.", "Please try again.", "");
      } else if (code == 23)
      {
         line1 = "No reply from loginserver.";
         line2 = "Please wait 1 minute and try again.";
         AsyncLoader.setBuildInfo(line1, line2, line3);
      } else if (code == 24)
      {
         line1 = "Error loading your profile.";
         line2 = "Please contact customer support.";
         AsyncLoader.setBuildInfo(line1, line2, line3);
      } else if (code == 25)
      {
         line1 = "Unexpected server response";
         line2 = "Please log in using email if you have not tried so.";
         AsyncLoader.setBuildInfo(line1, line2, line3);
      } else if (code == 26)
      {
         line1 = "This computers address has been blocked";
         line2 = "as it was used to break our rules.";
         AsyncLoader.setBuildInfo(line1, line2, line3);
      } else if (code == 27)
      {
         AsyncLoader.setBuildInfo("", "Service unavailable.", "");
      } else if (code == 31)
      {
         line1 = "Your account must have a displayname set";
         line2 = "in order to play the game.  Please set it";
         line3 = "via the website, or the main game.";
         AsyncLoader.setBuildInfo(line1, line2, line3);
      } else if (code == 32)
      {
         PriorityLevel.setSortMode(2);
      } else if (code == 37)
      {
         line1 = "Your account is currently inaccessible.";
         line2 = "Please try again in a few minutes.";
         AsyncLoader.setBuildInfo(line1, line2, line3);
      } else if (code == 38)
      {
         line1 = "You need to vote to play!";
         line2 = "Visit https://portal.example and vote,";
         line3 = "and then come back here!";
         AsyncLoader.setBuildInfo(line1, line2, line3);
      } else if (code == 39)
      {
         AsyncLoader.setBuildInfo("This account is not yet registered.", "Please visit https://portal.example", "");
         final String url = "https://portal.example";
         WidgetEntryList.openUrl(url, true);
      } else if (code == 40)
      {
         line1 = "This account has exceeded the";
         line2 = "playtime for King of the Skill";
         AsyncLoader.setBuildInfo(line1, line2, line3);
      } else if (code == 55)
      {
         NamePrefixFilter.setActiveGroup(8);
      } else if (code == 56)
      {
         AsyncLoader.setBuildInfo("Enter the 6-digit code generated by your", "authenticator app.", "");
         // Codes 56 and 57 set state 11 and return at once, so they skip the common ending that
         // would set state 10.
         FlagTable.setState(11);
         return;
      } else if (code == 57)
      {
         AsyncLoader.setBuildInfo("The code you entered was incorrect.", "Please try again.", "");
         FlagTable.setState(11);
         return;
      } else if (code == 58)
      {
         AsyncLoader.setBuildInfo("Only email addresses are valid!", "Please use an email to log in...", "");
      } else if (code == 61)
      {
         AsyncLoader.setBuildInfo("", "Please enter your date of birth (DD/MM/YYYY)", "");
         NamePrefixFilter.setActiveGroup(7);
      } else if (code == 62)
      {
         // Codes 62, 63, 65 and 67 set state 10 and group 9 themselves and then return, so the
         // common ending does not run for them.
         FlagTable.setState(10);
         NamePrefixFilter.setActiveGroup(9);
         AsyncLoader.setBuildInfo("Login attempt timed out.", "Please try again.", "");
         return;
      } else if (code == 63)
      {
         FlagTable.setState(10);
         NamePrefixFilter.setActiveGroup(9);
         AsyncLoader.setBuildInfo("You were signed out.", "Please sign in again.", "");
         return;
      } else if (code == 65 || code == 67)
      {
         FlagTable.setState(10);
         NamePrefixFilter.setActiveGroup(9);
         AsyncLoader.setBuildInfo("Failed to login.", "Please try again.", "");
         return;
      } else if (code == 71)
      {
         // Codes 71, 73 and 72 call `FlagTable.setState(10)` here and again in the common ending
         // below.
         FlagTable.setState(10);
         NamePrefixFilter.setActiveGroup(7);
         line1 = "There was a problem updating your DOB.";
         line2 = "Please try again later. If the problem ";
         line3 = "persists, please contact Jagex Support.";
         AsyncLoader.setBuildInfo(line1, line2, line3);
      } else if (code == 73)
      {
         FlagTable.setState(10);
         NamePrefixFilter.setActiveGroup(6);
         line1 = "Your date of birth information is waiting";
         line2 = "to be reviewed by our staff.";
         line3 = "It will be processed shortly.";
         AsyncLoader.setBuildInfo(line1, line2, line3);
      } else if (code == 72)
      {
         FlagTable.setState(10);
         NamePrefixFilter.setActiveGroup(32);
      } else
      {
         // Any code without its own case, including 0, 1, 2, 15, 21 and others, gets the same two
         // lines as code 25.
         line1 = "Unexpected server response";
         line2 = "Please log in using email if you have not tried so.";
         AsyncLoader.setBuildInfo(line1, line2, line3);
      }

      // Common ending for every branch that did not return early. State 10 is set, and then the
      // captured `loginState` is compared with the current one.
      FlagTable.setState(10);
      if (previousState != LoginFields.loginState)
      {
         stateChanged = true;
      }

      // Group 9 is only applied when `loginState` ended up the same as on entry and the login
      // options report active. A call whose branch or final state change moved `loginState` leaves
      // the group alone.
      if (!stateChanged && ClientState2.loginOptions.isActive())
      {
         NamePrefixFilter.setActiveGroup(9);
      }

   }
}
