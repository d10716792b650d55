/*
 * Builds the model a definition describes. buildBaseModel loads raw model data from
 * secondaryBuffer, applies colour and texture substitutions, lights it, and caches the result in
 * smallModelCache under modelId. buildFrameModel copies that base model, animates the copy from
 * either frame-archive data or a skeleton, and then applies scale and quarter-turn rotation. The
 * static monotonicTimeMillis keeps a shared Clock offset so that the time it returns does not
 * decrease. The archive and cache handles are static, so every instance shares them.
 */
package app.scene;

import mapping.Descriptor;
import mapping.HashAnnotation;
import mapping.MemberAlias;

@MemberAlias("ha")
public final class ActorModel extends LinkNode {
   @Descriptor(descriptor = "Lol;")
   @MemberAlias("ah")
   public static Archive secondaryBuffer;
   @Descriptor(descriptor = "Loh;")
   @MemberAlias("gm")
   public static PieceRequest fileSystemHandle;
   @Descriptor(descriptor = "Llk;")
   @MemberAlias("ar")
   public static RecentCache modelCache = new RecentCache(64);
   @Descriptor(descriptor = "Llk;")
   @MemberAlias("ao")
   public static RecentCache smallModelCache = new RecentCache(30);
   /**
    * Paired by index with recolorDst. buildBaseModel reads recolorDst at every index of
    * recolorSrc, so recolorDst must be at least as long.
    */
   @MemberAlias("ac")
   public short[] recolorSrc;
   @Descriptor(descriptor = "Lol;")
   @MemberAlias("at")
   public static Archive primaryBuffer;
   @HashAnnotation(
      intValue = -92053015
   )
   @MemberAlias("aa")
   public int modelIndex = -1;
   @HashAnnotation(
      intValue = 1008653175
   )
   @MemberAlias("ab")
   public int modelId;
   @HashAnnotation(
      intValue = 214243153
   )
   @MemberAlias("ax")
   public int scaleY = 128;
   @MemberAlias("al")
   public short[] recolorDst;
   @HashAnnotation(
      intValue = 1824679643
   )
   @MemberAlias("ay")
   public int translateX = 0;
   @HashAnnotation(
      intValue = -1629473129
   )
   @MemberAlias("au")
   public int modelVersion;
   /**
    * Paired by index with retextureSrc and must be at least as long.
    */
   @MemberAlias("ap")
   public short[] retextureDst;
   @HashAnnotation(
      intValue = 1346787261
   )
   @MemberAlias("ak")
   public int translateZ = 0;
   @MemberAlias("az")
   public short[] retextureSrc;
   @HashAnnotation(
      intValue = 1335565971
   )
   @MemberAlias("av")
   public int scaleX = 128;
   @HashAnnotation(
      intValue = -1513265209
   )
   @MemberAlias("as")
   public int rotation = 0;

   @MemberAlias("ab")
   @Descriptor(descriptor = "(IB)Lka;")
   public final LitModel buildFrameModel(int frame) {
      LitModel base = this.buildBaseModel();
      if(base == null) {
         return null;
      }

      int index = this.modelIndex;
      LitModel model;
      if(index != -1 && frame != -1) {
         FrameData2 sequence = ModelCache2.getFrameData(index);
         ArchiveSpriteLoader frames;
         int frameId;
         if(!sequence.isSkeletal()) {
            // high half selects the frame archive, low half the frame in it
            int packed = sequence.frameIds[frame];
            // For example, a packed value of 0x00030005 selects archive 3 and frame 5 within it.
            frames = FrameArchive.load(packed >> 16);
            frameId = packed & '\uffff';
            if(frames != null) {
               // The copy flag is true when the frame entry is not ready, which is the same value
               // every branch without animation passes.
               model = base.copyForAnimation(!frames.isEntryReady(frameId));
               model.animate(frames, frameId);
            } else {
               model = base.copyForAnimation(true);
            }
         } else {
            // Skeletal sequences pass the raw frame number to animateSkeletal instead of looking
            // up frameIds.
            AsyncLoader skeleton = ExtraFlags.lookupCached(sequence.skeletonId);
            if(skeleton != null) {
               model = base.copyForAnimation(!skeleton.ready);
               model.animateSkeletal(skeleton, frame);
            } else {
               model = base.copyForAnimation(true);
            }
         }
      } else {
         // Reached when modelIndex is -1 or frame is -1.
         model = base.copyForAnimation(true);
      }

      if(this.scaleX != 128 || this.scaleY != 128) {
         // scaleX is used for both the x and z axes, so only the vertical axis can differ.
         model.scale(this.scaleX, this.scaleY, this.scaleX);
      }

      if(this.rotation != 0) {
         // Each quarter turn is one rotate90 call, so 270 makes three calls.
         if(this.rotation == 90) {
            model.rotate90();
         }

         if(this.rotation == 180) {
            model.rotate90();
            model.rotate90();
         }

         if(this.rotation == 270) {
            model.rotate90();
            model.rotate90();
            model.rotate90();
         }
      }

      return model;
   }

   @MemberAlias("at")
   @Descriptor(descriptor = "(B)J")
   public static final synchronized long monotonicTimeMillis() {
      long now = System.currentTimeMillis();
      // keep the result from going backwards when the system clock does
      if(now < Clock.lastTime) {
         Clock.offset += Clock.lastTime - now;
      }

      Clock.lastTime = now;
      return now + Clock.offset;
   }

   @MemberAlias("au")
   @Descriptor(descriptor = "(B)Lka;")
   public final LitModel buildBaseModel() {
      // A cache hit returns the stored model without reapplying substitutions or lighting.
      LitModel model = (LitModel)smallModelCache.get(this.modelId);
      if(model == null) {
         Model source = Model.loadModel(secondaryBuffer, this.modelVersion);
         if(source == null) {
            return null;
         }

         if(this.recolorSrc != null) {
            for(int index = 0; index < this.recolorSrc.length; ++index) {
               source.replaceFaceColor(this.recolorSrc[index], this.recolorDst[index]);
            }
         }

         if(this.retextureSrc != null) {
            for(int index = 0; index < this.retextureSrc.length; ++index) {
               source.replaceFaceTexture(this.retextureSrc[index], this.retextureDst[index]);
            }
         }

         // translateX and translateZ shift the first two lighting arguments. The lit result, not
         // source, is what gets cached.
         model = source.light(64 + this.translateX, 850 + this.translateZ, -30, -50, -30);
         smallModelCache.put(model, this.modelId);
      }

      return model;
   }
}
