/*
 * Stores an animated scene location in immutable fields set once by the constructor, and provides
 * a cached static decoder for animation definitions. getFrameData first checks a 64-entry
 * RecentCache keyed by id. On a miss it reads the config archive, decodes the opcode stream into a
 * fresh FrameData2 and caches it, so every later caller gets the same shared object. The static
 * mouseX and mouseY are plain shared slots with no tie to the instance fields.
 */
package app.scene;

/**
 * An animated location in the scene: the location id, its shape type, rotation, level and tile,
 * and the animation it plays. Its statics hold the pointer position where a widget drag started
 * and the lookup of animation (sequence) definitions.
 */
public final class ModelCache2 extends SceneEntity {
   public static int mouseX;
   public static int mouseY;
   public final int id;
   public final int type;
   public final int orientation;
   public final int level;
   public final int x;
   public final int y;
   public final int animationId;
   public final boolean randomStart;
   public final SceneEntity previous;

   /**
    * Stores every argument as given; nothing is checked or derived.
    */
   public ModelCache2(int id, int type, int orientation, int level, int x, int y, int animationId, boolean randomStart, SceneEntity previous) {
      this.id = id;
      this.type = type;
      this.orientation = orientation;
      this.level = level;
      this.x = x;
      this.y = y;
      this.animationId = animationId;
      this.randomStart = randomStart;
      this.previous = previous;
   }

   /** The config group holding animation definitions (a group number the code uses for nothing else). */
   public static final int SEQUENCE_GROUP = 12;

   /** The animation definitions decoded so far, by id. */
   static final RecentCache sequenceCache = new RecentCache(64);

   /**
    * The animation definition with the given id, loaded and cached on first use: config archive
    * (Settings.configArchive) group {@link #SEQUENCE_GROUP}, file = the id; a missing file gives
    * the defaults. No file of the first commit shows the layout; this plain opcode stream (as
    * LoginController.lookup's) is used: an unsigned byte opcode, its payload, until opcode 0.
    * <pre>
    *  1 count (unsigned short), count x unsigned short length, count x int packed frame id
    *  2 short frameStep          3 unsigned byte priority
    *  4 short overrideA          5 short overrideB
    *  6 unsigned byte maxLoops (limitedLoops)
    *  7 unsigned byte movingBehavior   8 idleBehavior   9 interruptMode   10 replayMode
    * 11 short skeletonId, unsigned short skeletalStartFrame, unsigned short skeletalEndFrame
    * 12 stretches (no payload)
    * 13 count (unsigned short), count x int secondaryFrameIds
    * 14 count (unsigned short), count x (unsigned short frame, int sound): frameSounds, the sound
    *    as TimedEffect.enqueueLocation reads it (sound id << 8 | loops << 4 | radius in tiles)
    * </pre>
    */
   public static FrameData2 getFrameData(int id) {
      // A hit returns the cached instance itself, so any change a caller makes is seen by every
      // later lookup of this id.
      FrameData2 def = (FrameData2) sequenceCache.get((long) id);
      if (def != null) {
         return def;
      }
      // When the archive is unset, or getFile yields null, the defaults are built and cached. A
      // later load of the archive therefore does not change ids already asked for.
      byte[] data = Settings.configArchive == null ? null : Settings.configArchive.getFile(SEQUENCE_GROUP, id, null);
      def = new FrameData2();
      if (data != null) {
         ByteReader in = new ByteReader(data);
         // The loop ends only at opcode 0. Opcodes outside 1-14 consume no payload, so the
         // following byte is read as the next opcode. Example: bytes 3, 5, 0 set priority to 5 and
         // stop.
         for (int opcode = in.readUnsignedByte(); opcode != 0; opcode = in.readUnsignedByte()) {
            // Each field keeps the last value decoded, so a repeated opcode overwrites the earlier
            // one.
            if (opcode == 1) {
               int count = in.readUnsignedShort();
               // Both arrays get count entries. All lengths are read first, then all frame ids, so
               // the two blocks are not interleaved. A count of 0 gives empty arrays.
               def.frameLengths = new int[count];
               def.frameIds = new int[count];
               for (int i = 0; i < count; ++i) {
                  def.frameLengths[i] = in.readUnsignedShort();
               }
               for (int i = 0; i < count; ++i) {
                  def.frameIds[i] = in.readInt();
               }
            } else if (opcode == 2) {
               def.frameStep = in.readShort();
            } else if (opcode == 3) {
               def.priority = in.readUnsignedByte();
            } else if (opcode == 4) {
               def.overrideA = in.readShort();
            } else if (opcode == 5) {
               def.overrideB = in.readShort();
            } else if (opcode == 6) {
               // Opcode 6 both marks the loop limit as set and stores it; without it limitedLoops
               // keeps its default.
               def.limitedLoops = true;
               def.maxLoops = in.readUnsignedByte();
            } else if (opcode == 7) {
               def.movingBehavior = in.readUnsignedByte();
            } else if (opcode == 8) {
               def.idleBehavior = in.readUnsignedByte();
            } else if (opcode == 9) {
               def.interruptMode = in.readUnsignedByte();
            } else if (opcode == 10) {
               def.replayMode = in.readUnsignedByte();
            } else if (opcode == 11) {
               def.skeletonId = in.readShort();
               def.skeletalStartFrame = in.readUnsignedShort();
               def.skeletalEndFrame = in.readUnsignedShort();
            } else if (opcode == 12) {
               def.stretches = true;
            } else if (opcode == 13) {
               def.secondaryFrameIds = new int[in.readUnsignedShort()];
               for (int i = 0; i < def.secondaryFrameIds.length; ++i) {
                  def.secondaryFrameIds[i] = in.readInt();
               }
            } else if (opcode == 14) {
               int count = in.readUnsignedShort();
               // A later opcode 14 replaces the whole map. Within one block, a repeated frame
               // number keeps only its last sound.
               def.frameSounds = new java.util.HashMap<Integer, Integer>();
               for (int i = 0; i < count; ++i) {
                  int frame = in.readUnsignedShort();
                  def.frameSounds.put(frame, in.readInt());
               }
            }
         }
      }
      // The key is the id widened to long, matching the lookup above.
      sequenceCache.put(def, (long) id);
      return def;
   }
}
