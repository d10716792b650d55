/*
 * Runs a volume fade as a polled Task. The constructor takes the first FadeState queued in
 * SceneLists.tempListA. Each isReady call then lowers that state's volume by one step, pushes it
 * to the state's synth and returns false. Once the volume is spent or the synth is not ready, it
 * clears the state's active flag and returns true. The class also holds three static helpers: a
 * cached, lazily decoded WidgetCache lookup, a weighted blur of hashed grid samples, and a routine
 * that records a selected component in shared client state.
 */
package app.scene;

@Obfuscation.MemberAlias("qb")
public final class FadeOutTask extends Task {

   /**
    * The fade being driven; while this or its synth is null, isReady returns true without touching
    * anything.
    */
   @Obfuscation.MemberAlias("at")
   @Obfuscation.Descriptor(descriptor = "Lmt;")
   public FadeState fadeTask = null;
   /**
    * Number of isReady steps the fade is spread over. The step size is targetVolume divided by
    * this, so 0 makes the first step subtract the whole targetVolume.
    */
   @Obfuscation.MemberAlias("ah")
   @Obfuscation.HashAnnotation(intValue = 1632604093)
   public int fadeDuration = 0;
   @Obfuscation.MemberAlias("do")
   @Obfuscation.Descriptor(descriptor = "Lup;")
   public static LoadContext sharedSprite;

   /**
    * Looks the id up in WidgetCache.objectPool under the id widened to long and returns a hit as
    * it is. On a miss it fetches the raw bytes, decodes them into a new WidgetCache and stores
    * that in the pool before returning, so a later call for the same id skips the decode. A
    * definition is stored only when decoding reaches opcode 0 or there are no bytes; if a read
    * throws midway, nothing is stored.
    */
   @Obfuscation.MemberAlias("at")
   @Obfuscation.Descriptor(descriptor = "(II)Ltb;")
   public static WidgetCache loadDefinition(int id) {
      RecentCache pool = WidgetCache.objectPool;
      long key = (long)id;
      WidgetCache definition = (WidgetCache)pool.get(key);
      if(definition != null) {
         return definition;
      } else {
         byte[] data = WidgetCache.activeNode.getFile(39, id, null);
         definition = new WidgetCache();
         // With no bytes the definition stays empty but is still put in the pool, so a repeat call
         // finds it there instead of fetching again.
         if(data != null) {
            ByteReader reader = new ByteReader(data);

            while(true) {
               // Opcode 0 ends the data, opcode 1 starts a block of arrays
               int opcode;
               // Any opcode other than 0 and 1 is read and passed over with no payload.
               do {
                  opcode = reader.readUnsignedByte();
                  if(opcode == 0) {
                     WidgetCache.objectPool.put(definition, key);
                     return definition;
                  }
               } while(opcode != 1);

               int arrayCount = reader.readUnsignedByte();
               // Only the first block sizes intArrays; a later block's count is read, but the
               // existing array is kept.
               if(definition.intArrays == null) {
                  definition.intArrays = new int[arrayCount][];
               }

               while(true) {
                  int header = reader.readUnsignedByte();
                  // 255 is tested before masking, so slot 127 with values attached cannot be
                  // encoded.
                  if(header == 255) {
                     break;
                  }

                  // Low seven bits give the slot, the high bit marks attached values
                  int index = header & 127;
                  // Example: header 0x83 gives index 3 and a flag of 1; header 0x05 gives index 5
                  // and no values.
                  header = header & 128;
                  header = header != 0?1:0;
                  int typeCount = reader.readUnsignedByte();
                  int[] types = new int[typeCount];

                  int column;
                  for(column = 0; column < typeCount; ++column) {
                     types[column] = reader.readUnsignedShort();
                  }

                  definition.intArrays[index] = types;
                  if(header != 0) {
                     if(definition.objectArrays == null) {
                        // Sized from intArrays, so any slot index valid there is also valid here.
                        definition.objectArrays = new Object[definition.intArrays.length][];
                     }

                     int rowCount = reader.readUnsignedShort();
                     // Values are stored row by row. With typeCount 2 and rowCount 3 there are 6
                     // entries, and row 1, column 0 sits at 2 * 1 + 0 = 2.
                     Object[] values = new Object[typeCount * rowCount];

                     for(int row = 0; row < rowCount; ++row) {
                        for(column = 0; column < typeCount; ++column) {
                           // Each cell is decoded by the content type named in that column's types
                           // entry, so the byte layout of a row follows the types list in order.
                           values[typeCount * row + column] = ContentTypes.typeOf(types[column]).decode(reader);
                        }
                     }

                     definition.objectArrays[index] = values;
                  }
               }
            }
         } else {
            WidgetCache.objectPool.put(definition, key);
            return definition;
         }
      }
   }

   /**
    * Returns a blurred value at (x, y) from ActorState.hashSeed samples of its 3x3 neighbourhood.
    * The weights total one (4 x 1/16 + 4 x 1/8 + 1/4), but each group sum is divided on its own
    * with integer truncation. With every sample 16 the result is 64/16 + 64/8 + 16/4 = 4 + 8 + 4 =
    * 16.
    */
   @Obfuscation.MemberAlias("ak")
   @Obfuscation.Descriptor(descriptor = "(IIB)I")
   public static final int computeGradient(int x, int y) {
        // Sum the four corner samples and the four side samples
        int corners = ActorState.hashSeed(x - 1, y - 1) + ActorState.hashSeed(x + 1, y - 1) + ActorState.hashSeed(x - 1, y + 1) + ActorState.hashSeed(x + 1, y + 1);
        int sides = ActorState.hashSeed(x - 1, y) + ActorState.hashSeed(x + 1, y) + ActorState.hashSeed(x, y - 1) + ActorState.hashSeed(x, y + 1);
        int center = ActorState.hashSeed(x, y);

        // Weight corners, sides and centre by 1/16, 1/8 and 1/4
        return center / 4 + sides / 8 + corners / 16;
    }

   /**
    * Looks up the child component. If that component carries dataK, the method wraps the data and
    * the component in a ComponentData and hands it to EventBus.applyBufferLimits. The selection
    * globals are then written whether or not the lookup found anything. Redraw.invalidate receives
    * the same looked-up reference, which may be null.
    */
   @Obfuscation.MemberAlias("kk")
   @Obfuscation.Descriptor(descriptor = "(IIIII)V")
   public static void selectComponent(int componentId, int widgetId, int flags, int interfaceId) {
        // Get the component from ComponentTable
        Widget2 component = Interfaces.loader.getChild(componentId, widgetId);

        // Check if the component is not null and has data attached
        if (component != null) {
            Object[] dataK = component.dataK;
            if (dataK != null) {
                // Create a ComponentData object and notify listeners
                ComponentData componentData = new ComponentData();
                componentData.parentLink = component;
                componentData.elements = dataK;
                EventBus.applyBufferLimits(componentData);
            }
        }

        // Update global variables related to selection
        ClientState2.selectedItemId = interfaceId;
        ClientState2.selectionActive = true;
        Constants.selectedWidgetId = componentId;
        ClientState2.selectedChild = widgetId;
        HitMarkerSprites.selectedFlags = flags;

        // Trigger component refresh
        Redraw.invalidate(component);
    }

   /**
    * Advances the fade one step per call, returning false while stepping and true once there is
    * nothing left to do. Example: targetVolume 100 and fadeDuration 4, starting from volume 100,
    * give a step of 25. Four calls return false with volumes 75, 50, 25 and 0. The fifth finds
    * volume 0, clears active and returns true.
    */
   @Override
   @Obfuscation.MemberAlias("at")
   @Obfuscation.Descriptor(descriptor = "(I)Z")
   public final boolean isReady() {
      if(this.fadeTask != null && this.fadeTask.synth != null) {
         // Set before the check and cleared only on the finishing branch, so it stays true while
         // the fade is stepping.
         this.fadeTask.active = true;

         boolean fadeSuccess = true;
         try {
            if (this.fadeTask.volume > 0.0f && fadeTask.synth.isReady()) {
               float step;
               if (this.fadeDuration == 0) {
                  step = this.fadeDuration;
               } else {
                  step = (float) this.fadeTask.targetVolume / (float) this.fadeDuration;
               }
               // A zero step removes the whole duration at once
               this.fadeTask.volume -= step == 0.0F ? this.fadeTask.targetVolume : step;
               // Clamped so an uneven last step, such as 10 left with a step of 25, lands on 0
               // rather than below it.
               if (this.fadeTask.volume < 0.0F) {
                  this.fadeTask.volume = 0.0F;
               }
               // The synth takes an int, so the float volume is truncated toward zero here.
               this.fadeTask.synth.setVolume((int) this.fadeTask.volume);
               fadeSuccess = false;
            } else {
               this.fadeTask.active = false;
               fadeSuccess = true;
            }
         } catch (Exception e) {
            // An error is reported through fail, and the task reports itself finished instead of
            // rethrowing.
            this.fail(e.getMessage());
            fadeSuccess = true;
            return fadeSuccess;
         }
         return fadeSuccess;
      } else {
         return true;
      }
   }

   /**
    * Reads the first FadeState in SceneLists.tempListA with get(0), which leaves it in the list.
    * With an empty list fadeTask stays null, and the task finishes on its first isReady.
    */
   @Obfuscation.Descriptor(descriptor = "(Lql;IZI)V")
   public FadeOutTask(Task parent, int duration) {
      super(parent);
      super.errorCode = "FadeOutTask";
      if(SceneLists.tempListA.size() > 0) {
         this.fadeTask = (FadeState)SceneLists.tempListA.get(0);
      }

      this.fadeDuration = duration;
   }
}
