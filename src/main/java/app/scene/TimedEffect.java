/*
 * Records an owner and a slot together with a creation time in whole seconds taken from
 * ActorModel.monotonicTimeMillis. A static helper turns a sequence frame's sound entry into one
 * slot of the Client queued-sound arrays. It writes each parallel array at queuedSoundCount and
 * then increments the count, so every array must hold at least 50 entries.
 */
package app.scene;

import mapping.Descriptor;
import mapping.HashAnnotation;
import mapping.MemberAlias;

@MemberAlias("rm")
public final class TimedEffect extends CacheNode {
   @HashAnnotation(
      intValue = 910859569
   )
   @MemberAlias("at")
   public int timestampSeconds = (int)(ActorModel.monotonicTimeMillis() / 1000L);
   @MemberAlias("ah")
   @Descriptor(descriptor = "Lvj;")
   public Username owner;
   @MemberAlias("ar")
   public short slot;

   @Descriptor(descriptor = "(Lvj;I)V")
   public TimedEffect(Username owner, int slot) {
      this.owner = owner;
      // The cast keeps only the low 16 bits of slot.
      this.slot = (short)slot;
   }

   @MemberAlias("ic")
   @Descriptor(descriptor = "(Lhx;IIILdf;B)V")
   public static void enqueueLocation(FrameData2 sequence, int frame, int x, int y, Actor actor) {
      // Stops at 50 queued sounds and when the frame has no sound entry.
      if(Client.queuedSoundCount < 50 && sequence.frameSounds != null && sequence.frameSounds.containsKey(frame)) {
         int radius = ((Integer)sequence.frameSounds.get(frame)).intValue() & 15;
         // A radius above 0 needs a nonzero areaVolume, and a radius of 0 needs a nonzero
         // effectVolume.
         if((radius <= 0 || Mixer.settings.areaVolume != 0) && (radius != 0 || Mixer.settings.effectVolume != 0)) {
            int sound = ((Integer)sequence.frameSounds.get(frame)).intValue();
            boolean isLocal = actor == CombatLevels.localPlayer;
            if(sound != 0) {
               int soundRadius = sound & 15;
               // A sound with radius 0 is queued only for the local player, with location 0.
               if(soundRadius == 0) {
                  if(!isLocal) {
                     return;
                  }

                  Client.queuedSoundLocations[Client.queuedSoundCount] = 0;
               } else {
                  // Example: x 640, y 384 and radius 5 give tiles 4 and 2, packed as 262144 + 512
                  // + 5 = 262661.
                  int tileX = (x - 64) / 128;
                  int tileY = (y - 64) / 128;
                  // tile x, tile y and radius packed into one int
                  Client.queuedSoundLocations[Client.queuedSoundCount] = (tileX << 16) + (tileY << 8) + soundRadius;
               }

               // Example: sound 0x1234 gives id 18, loops 3 and radius 4.
               int soundId = sound >> 8;
               int loops = sound >> 4 & 7;
               Client.queuedSoundIds[Client.queuedSoundCount] = soundId;
               Client.queuedSoundLoops[Client.queuedSoundCount] = loops;
               Client.queuedSoundDelays[Client.queuedSoundCount] = 0;
               Client.queuedSounds[Client.queuedSoundCount] = null;
               ++Client.queuedSoundCount;
            }

         }
      }
   }
}
