/*
 * Decodes cached definitions on demand and schedules widget redraws. loadItem and loadSequence
 * follow the same path: check an in-memory cache keyed by the id widened to long, otherwise fetch
 * raw bytes, run an opcode loop that ends at opcode 0, and put the result back in the cache. A
 * default object is built and cached even when no bytes exist for the id. markDirty either draws a
 * loaded widget group right away, with a second pass over any slots the first draw leaves in
 * ResultComparator.layoutSlots, or only sets root-slot dirty flags for a later redraw.
 */
package app.scene;

@Obfuscation.MemberAlias("ag")
public final class CacheLoader extends base.BaseLoader {
  @Obfuscation.MemberAlias("fk")
  @Obfuscation.Descriptor(
    descriptor = "Loh;"
  )
  public static PieceRequest defaults;

  public CacheLoader() {
  }

  @Obfuscation.MemberAlias("ah")
  @Obfuscation.Descriptor(
    descriptor = "(II)Lha;"
  )
  public static ActorModel loadItem(int id) {
    ActorModel model = (ActorModel)ActorModel.modelCache.get((long)id);
    if (model != null) {
      return model;
    } else {
      // A null buffer means there is no data for this id. The model then keeps its field defaults
      // but is still cached below.
      byte[] buf = ActorModel.primaryBuffer.getFile(13, id, null);
      model = new ActorModel();
      model.modelId = id;
      if (buf != null) {
        ByteReader decoder = new ByteReader(buf);

        while(true) {
          // Each record starts with a one-byte opcode. Opcodes not listed here, such as 3, read no
          // payload, so the next byte is taken as the next opcode.
          int opcode = decoder.readUnsignedByte();
          if (opcode == 0) {
            break;
          }

          int cnt;
          int i;
          if (opcode == 1) {
            model.modelVersion = decoder.readUnsignedShort();
          } else if (opcode == 2) {
            model.modelIndex = decoder.readUnsignedShort();
          } else if (opcode == 4) {
            model.scaleX = decoder.readUnsignedShort();
          } else if (opcode == 5) {
            model.scaleY = decoder.readUnsignedShort();
          } else if (opcode == 6) {
            model.rotation = decoder.readUnsignedShort();
          } else if (opcode == 7) {
            // Opcodes 7 and 8 read a single unsigned byte, so the translations range from 0 to
            // 255, unlike the 16-bit fields above.
            model.translateX = decoder.readUnsignedByte();
          } else if (opcode == 8) {
            model.translateZ = decoder.readUnsignedByte();
          } else if (opcode == 40) {
            // The pair count is one byte (0 to 255) and sizes both arrays, so source and
            // destination entries stay index-aligned.
            cnt = decoder.readUnsignedByte();
            model.recolorSrc = new short[cnt];
            model.recolorDst = new short[cnt];

            for(i = 0; i < cnt; ++i) {
              // Unsigned 16-bit values are cast to short, so anything above 32767 wraps to a
              // negative number: 40000 is stored as -25536.
              model.recolorSrc[i] = (short)decoder.readUnsignedShort();
              model.recolorDst[i] = (short)decoder.readUnsignedShort();
            }
          } else if (opcode == 41) {
            cnt = decoder.readUnsignedByte();
            model.retextureSrc = new short[cnt];
            model.retextureDst = new short[cnt];

            for(i = 0; i < cnt; ++i) {
              model.retextureSrc[i] = (short)decoder.readUnsignedShort();
              model.retextureDst[i] = (short)decoder.readUnsignedShort();
            }
          }
        }
      }

      // This also runs when buf was null, so a missing file still yields a cached default model.
      ActorModel.modelCache.put(model, (long)id);
      return model;
    }
  }

  @Obfuscation.MemberAlias("at")
  @Obfuscation.Descriptor(
    descriptor = "(II)Lhd;"
  )
  public static WidgetDefinition loadSequence(int id) {
    WidgetDefinition seq = (WidgetDefinition)WidgetDefinition.definitionCache.get((long)id);
    if (seq != null) {
      return seq;
    } else {
      // Same cache-then-decode path as loadItem, but it reads file 4 from
      // WidgetDefinition.globalLoader.
      byte[] buf = WidgetDefinition.globalLoader.getFile(4, id, null);
      seq = new WidgetDefinition();
      if (buf != null) {
        ByteReader opcodeBuf = new ByteReader(buf);

        while(true) {
          int opcode = opcodeBuf.readUnsignedByte();
          if (opcode == 0) {
            break;
          }

          // Opcode 5 is a bare flag with no payload. Opcodes 1 and 7 read ints, and opcode 2 reads
          // one unsigned byte.
          if (opcode == 1) {
            seq.state = opcodeBuf.readInt();
          } else if (opcode == 2) {
            seq.previousState = opcodeBuf.readUnsignedByte();
          } else if (opcode == 5) {
            seq.visible = false;
          } else if (opcode == 7) {
            seq.index = opcodeBuf.readInt();
          }
        }
      }

      // An index of -1 skips this step. Otherwise the index is converted first, and hue,
      // saturation and luminance are copied into offsetX/Y/Z before setFromRgb runs again on state
      // below.
      if (seq.index != -1) {
        seq.setFromRgb(seq.index);
        seq.offsetX = seq.hue;
        seq.offsetY = seq.saturation;
        seq.offsetZ = seq.luminance;
      }

      seq.setFromRgb(seq.state);
      WidgetDefinition.definitionCache.put(seq, (long)id);
      return seq;
    }
  }

  @Obfuscation.MemberAlias("ln")
  @Obfuscation.Descriptor(
    descriptor = "(IIIIIIIII)V"
  )
  public static final void markDirty(int widgetID, int xW, int yW, int xShift, int yShift, int xTran, int yTran, int radix) {
    // If the widget group loads, it is drawn at once. If it does not, only dirty flags are set so
    // that a later pass can redraw it.
    if (Interfaces.loader.loadWidget(widgetID)) {
      // The field is cleared before drawing, so a non-null value afterwards can only have come
      // from this draw.
      ResultComparator.layoutSlots = null;
      TaskRunner.drawComponents(Interfaces.loader.widgets[widgetID], -1, xW, yW, xShift, yShift, xTran, yTran, radix);
      Widget2[] slot2 = ResultComparator.layoutSlots;
      if (slot2 != null) {
        // The second pass passes WorldSelect.cacheSize and ItemSlot.slot in place of the caller's
        // xTran and yTran, then clears the field again.
        TaskRunner.drawComponents(slot2, -1412584499, xW, yW, xShift, yShift, WorldSelect.cacheSize, ItemSlot.slot, radix);
        ResultComparator.layoutSlots = null;
      }
    } else if (radix != -1) {
      ClientState2.rootWidgetDirty[radix] = true;
    } else {
      for(int i = 0; i < 100; ++i) {
        ClientState2.rootWidgetDirty[i] = true;
      }
    }

  }
}
