/*
 * Drives the client. start makes the first instance the singleton, sets default globals and passes
 * this Runnable to a RequestWorker through startThread. run checks the Java runtime, sizes the
 * raster with updateCanvas and calls initialize. It then loops: it asks the channel how many ticks
 * are due, calls update that many times, then calls updateFrame and the activity's drawFrame.
 * updateFrame keeps frame timing, rebuilds the raster when the canvas size changes and draws
 * according to ClientState2.stage. The raster size lives in the static RegionType.width and
 * Viewport.height, shared with FrameBuffer.current. An Exception out of the loop is reported as a
 * crash, and cleanup and worker shutdown then run once.
 */
package app.scene;

import app.canvas.ImagePainter;
import app.host.ActivityHost;
import imaging.ImageBuffer;
import app.paint.Painter;
import app.state.PaintState;
import com.talrabex.mobile.LunaActivity;

@Obfuscation.MemberAlias("bm")
public abstract class GameLoop implements Runnable {

   /**
    * Set by the first start call. Any later start, on any instance, only counts toward
    * loadAttempts.
    */
   @Obfuscation.Descriptor(
      descriptor = "Lbm;"
   )
   @Obfuscation.MemberAlias("ah")
   public static GameLoop instance;
   /**
    * Passed to the channel's readSample on each loop pass. run raises it to 5 for runtimes whose
    * vendor contains "sun" or "apple" and that pass the version check.
    */
   @Obfuscation.HashAnnotation(
      intValue = -1128762955
   )
   @Obfuscation.MemberAlias("al")
   public static int tickRate = 1;
   /**
    * Makes reportError print at most once per instance; it is never reset.
    */
   @Obfuscation.MemberAlias("au")
   public boolean errorReported = false;
   @Obfuscation.MemberAlias("be")
   public boolean resizable = false;
   /**
    * Static, so cleanup and worker shutdown after a crash run at most once across all instances.
    */
   @Obfuscation.MemberAlias("ab")
   public static boolean shutdownDone = false;
   /**
    * Counts start calls made while instance is already set. The third such call, and every call
    * after it, asks reportError for "alreadyloaded", which prints only once.
    */
   @Obfuscation.HashAnnotation(
      intValue = -827441371
   )
   @Obfuscation.MemberAlias("ar")
   public static int loadAttempts = 0;
   @Obfuscation.Descriptor(
      descriptor = "Lae;"
   )
   @Obfuscation.MemberAlias("bo")
   public ResourceLoader loader;
   public LunaActivity activity;
   public ActivityHost host;
   /**
    * Last canvas size seen by updateFrame, each value clamped to at least 1. A mismatch with the
    * activity's canvas triggers a raster rebuild.
    */
   @Obfuscation.HashAnnotation(
      intValue = 884082393
   )
   @Obfuscation.MemberAlias("aj")
   public int viewWidth;
   @Obfuscation.HashAnnotation(
      intValue = 1979611029
   )
   @Obfuscation.MemberAlias("am")
   public int viewHeight;
   /**
    * Upper bounds on the raster size, applied only in updateFrame's rebuild; updateCanvas ignores
    * them.
    */
   @Obfuscation.HashAnnotation(
      intValue = 1783195025
   )
   @Obfuscation.MemberAlias("ad")
   public int maxWidth;
   @Obfuscation.HashAnnotation(
      intValue = 1667963299
   )
   @Obfuscation.MemberAlias("af")
   public int maxHeight;
   /**
    * Requests a full repaint. updateCanvas sets it, as do a rebuild and every 50th frame;
    * updateFrame clears it at its end. It is volatile so that a write is seen by other threads.
    */
   @Obfuscation.MemberAlias("bf")
   public volatile boolean needsRedraw = true;
   @Obfuscation.Descriptor(
      descriptor = "Laf;"
   )
   @Obfuscation.MemberAlias("bz")
   public static LetterCheck statsCollector;
   /**
    * Number of update calls that the last readSample asked run to make.
    */
   @Obfuscation.HashAnnotation(
      intValue = 624668735
   )
   @Obfuscation.MemberAlias("aa")
   public static int batchSize = 0;
   /**
    * Created by the first start that finds it null, and shut down after a crash.
    */
   @Obfuscation.Descriptor(
      descriptor = "Lih;"
   )
   @Obfuscation.MemberAlias("at")
   public static RequestWorker systemInfo = null;
   /**
    * Holds a rate, not a duration: updateFrame sets it to 32000 divided by the milliseconds the
    * last 32 frames took, rounded, which gives frames per second.
    */
   @Obfuscation.HashAnnotation(
      intValue = 404525363
   )
   @Obfuscation.MemberAlias("az")
   public static int frameDuration = 0;
   /**
    * Forces updateFrame to rebuild the raster and redo the layout even when the canvas size has
    * not changed.
    */
   @Obfuscation.MemberAlias("bm")
   public boolean layoutDirty = false;
   /**
    * Image buffer that updateCanvas takes from LunaActivity.imageBuffer; each new RasterBuffer
    * targets it.
    */
   @Obfuscation.MemberAlias("bv")
   public ImageBuffer surface;
   /**
    * Starts at 500, so each of the first ten frames forces a redraw. After that the count settles
    * to one forced redraw every 50 frames.
    */
   @Obfuscation.HashAnnotation(
      intValue = 1156670789
   )
   @Obfuscation.MemberAlias("ba")
   public static int tickCounter = 500;
   /**
    * Ring buffers of 32 millisecond timestamps. frameTimes is written once per updateFrame at
    * frameIndex, and idleTimes once per update call at ScriptRunner.index.
    */
   @Obfuscation.MemberAlias("ax")
   public static long[] frameTimes;
   @Obfuscation.MemberAlias("ay")
   public static long[] idleTimes;
   @Obfuscation.HashAnnotation(
      intValue = 747470065
   )
   @Obfuscation.MemberAlias("as")
   public static int frameIndex = 0;

   static {
      frameTimes = new long[32];
      idleTimes = new long[32];
      statsCollector = new LetterCheck();
   }

   /**
    * Synchronized, so it does not interleave with the synchronized blocks in run. It sets the
    * shared raster size from the activity canvas, clamped at 0, and adopts the activity's current
    * image buffer. If the raster already has that size, it is kept and copied onto the new buffer;
    * otherwise a new RasterBuffer replaces it. Exceptions while drawing are swallowed, so a failed
    * copy does not stop the call.
    */
   @Obfuscation.Descriptor(
      descriptor = "(I)V"
   )
   @Obfuscation.MemberAlias("ai")
   public final synchronized void updateCanvas() {
      RegionType.width = Math.max(this.activity.canvasWidth, 0);
      Viewport.height = Math.max(this.activity.canvasHeight, 0);
      this.surface = LunaActivity.imageBuffer;
      this.needsRedraw = true;
      RasterBuffer current = FrameBuffer.current;
      if(current != null && RegionType.width == current.width && Viewport.height == current.height) {
         // Same size: keep the raster and repaint it onto the new surface.
         current.target = this.surface;
         Painter painter = new ImagePainter(this.surface);

         try {
            painter.drawImage(current.canvas);
         } catch (Exception ignored) {
            ;
         }
      } else {
         FrameBuffer.current = new RasterBuffer(RegionType.width, Viewport.height, this.surface, this.resizable);
      }

      ActorModel.monotonicTimeMillis();
   }

   /**
    * Called once per due tick from run's loop, before updateFrame.
    */
   @Obfuscation.Descriptor(
      descriptor = "(I)V"
   )
   @Obfuscation.MemberAlias("bp")
   public abstract void update();

   /**
    * Runs once per loop pass, after the ticks. In order, it updates frame timing, handles a
    * resize, marks every root widget dirty on a full redraw and draws the current stage. It then
    * copies changed widget regions to the target and clears needsRedraw.
    */
   @Obfuscation.Descriptor(
      descriptor = "(I)V"
   )
   @Obfuscation.MemberAlias("ad")
   public final void updateFrame() {
      long now = ActorModel.monotonicTimeMillis();
      long previous = frameTimes[frameIndex];
      frameTimes[frameIndex] = now;
      // The & 31 wraps the index within the 32-slot ring.
      frameIndex = frameIndex + 1 & 31;
      // The slot just overwritten was written 32 frames ago, so elapsed spans 32 frames, and
      // adding elapsed / 2 rounds the result. Example: 640 ms gives (320 + 32000) / 640 = 50.
      // Empty slots during the first 32 frames are skipped, and now > previous avoids dividing by
      // zero.
      if(previous != 0L && now > previous) {
         int elapsed = (int)(now - previous);
         frameDuration = ((elapsed >> 1) + 32000) / elapsed;
      }

      ++tickCounter;
      // Trace: 500 becomes 501, then 451, and so on, reaching 10 after ten forced frames. From
      // then on a redraw is forced once every 50 frames, when the counter goes from 52 back to 2.
      if(tickCounter - 1 > 50) {
         tickCounter -= 50;
         this.needsRedraw = true;
      }

      // The size is read from Client.instance's activity, not from this.activity.
      LunaActivity currentActivity = Client.instance.activity;
      int canvasWidth = currentActivity.canvasWidth;
      int canvasHeight = currentActivity.canvasHeight;
      // Clamping to 1 keeps the raster non-empty when the canvas reports a zero or negative size.
      if(this.viewWidth != canvasWidth || this.viewHeight != canvasHeight || this.layoutDirty) {
         this.viewWidth = Math.max(canvasWidth, 0);
         this.viewHeight = Math.max(canvasHeight, 0);
         if(this.viewWidth <= 0) {
            this.viewWidth = 1;
         }

         if(this.viewHeight <= 0) {
            this.viewHeight = 1;
         }

         RegionType.width = Math.min(this.viewWidth, this.maxWidth);
         Viewport.height = Math.min(this.viewHeight, this.maxHeight);
         FrameBuffer.current = new RasterBuffer(RegionType.width, Viewport.height, this.surface, this.resizable);
         this.needsRedraw = true;
         // The running subclass must be ClientState2. Otherwise the cast throws
         // ClassCastException, which ends run's loop as a crash.
         ClientState2 client = (ClientState2)this;

         ActorModel.monotonicTimeMillis();
         int width = RegionType.width;
         // The layout is refreshed only when a root interface is selected.
         if(ClientState2.selectedIndex != -1) {
            client.refreshLayout(true);
         }

         this.layoutDirty = false;
      }

      boolean redraw = this.needsRedraw;
      // A full redraw marks all 100 root widget slots dirty, including any beyond rootWidgetCount.
      if(redraw) {
         int index = 0;

         while(index < 100) {
            ClientState2.rootWidgetDirty[index++] = true;
         }
      }

      // Stage 0 draws the loading screen, and stages 5, 10, 11, 20 and 50 draw the login screen.
      // Stages 25, 30, 40 and 45 are handled below, and any other stage draws nothing.
      int stage = ClientState2.stage;
      if(stage == 0) {
         int sortIndex = SortSettings.sortIndex;
         String sortName = SortSettings.sortName;
         Client.drawLoadingScreen(sortIndex, sortName);
      } else if(stage != 5 && (stage != 10 && stage != 11 && stage != 20 && stage != 50)) {
         String message;
         if(stage == 25) {
            int phase = ClientState2.loadPhase;
            int percent;
            if(phase == 1) {
               int current = ClientState2.loadCurrent;
               // Raises the maximum to the current value so the percentage never goes negative; a
               // max of 0 counts as 1.
               if(current > ClientState2.loadMax) {
                  ClientState2.loadMax = current;
               }

               int max = ClientState2.loadMax;
               // As current falls from max to 0, the percentage rises from 0 to 50. Example: max
               // 200 and current 50 give (10000 - 2500) / 200 = 37.
               percent = (max * 50 - current * 50) / Math.max(max, 1);
               message = "Loading - please wait.<br> (" + percent + "%)";
            } else if(phase == 2) {
               int current = ClientState2.loadCurrent2;
               if(current > ClientState2.loadMax2) {
                  ClientState2.loadMax2 = current;
               }

               int max = ClientState2.loadMax2;
               // The same formula for the second phase, offset by 50 so the figure continues from
               // 50 to 100.
               percent = (max * 50 - current * 50) / Math.max(max, 1) + 50;
               message = "Loading - please wait.<br> (" + percent + "%)";
            } else {
               message = "Loading - please wait.";
            }

            BoxStyle.drawLabelBox(message, false);
         } else if(stage == 30) {
            // Stage 30 is the in-game frame. EntryLayout is applied to the selected root widget
            // only once loadWidget reports it loaded.
            int rootIndex = ClientState2.selectedIndex;
            if(rootIndex != -1) {
               if(Interfaces.loader.loadWidget(rootIndex)) {
                  EntryLayout.apply(Interfaces.loader.widgets[rootIndex], -1);
               }
            }

            // Each dirty flag is copied into rootWidgetRedraw and also latches rootWidgetDrawn,
            // which the partial repaint after the stage switch consumes. The dirty flag is then
            // cleared.
            int index = 0;

            while(index < ClientState2.rootWidgetCount) {
               if(ClientState2.rootWidgetDirty[index]) {
                  ClientState2.rootWidgetDrawn[index] = true;
               }

               ClientState2.rootWidgetRedraw[index] = ClientState2.rootWidgetDirty[index];
               ClientState2.rootWidgetDirty[index] = false;
               ++index;
            }

            // frameDelta is the number of cycles since the previous game frame was drawn.
            ClientState2.frameDelta = ClientState2.cycle - ClientState2.lastFrame;
            ClientState2.lastFrame = ClientState2.cycle;
            int tick = ClientState2.cycle;
            int root = ClientState2.selectedIndex;
            if(root != -1) {
               ClientState2.rootWidgetCount = 0;
               CacheLoader.markDirty(root, 0, 0, RegionType.width, Viewport.height, 0, 0, -1);
            }

            RasterBuffers.flushAll();
            if(ClientState2.hasMarker) {
               if(ClientState2.clickState == 1) {
                  // Cross sprites 0–3 are marker type 1 and 4–7 are type 2; clickTimer / 100 picks
                  // the frame.
                  PieceRequest.crossSprites[ClientState2.clickTimer / 100].draw(ClientState2.clickX - 8, ClientState2.clickY - 8);
               }

               if(ClientState2.clickState == 2) {
                  PieceRequest.crossSprites[ClientState2.clickTimer / 100 + 4].draw(ClientState2.clickX - 8, ClientState2.clickY - 8);
               }
            }

            // Menu layout: an outer fill, a 26-pixel title bar, and an outlined body that starts
            // 28 pixels below the top.
            if(ClientState2.showMenu) {
               int menuX = MenuAnchor.menuX;
               int menuY = MenuOffset.menuY;
               int menuWidth = MenuSize.menuWidth;
               int menuHeight = MenuExtent.menuHeight;
               RasterBuffers.fillRect(menuX, menuY, menuWidth, menuHeight, 6116423);
               RasterBuffers.fillRect(menuX + 1, menuY + 1, menuWidth - 2, 26, 0);
               RasterBuffers.drawRect(menuX + 1, menuY + 28, menuWidth - 2, menuHeight - 29, 0);
               Font.regular.drawTextColored("Choose Option", menuX + 8, menuY + 17, 6116423, -1);
               int mouseX = MouseState.x;
               int mouseY = MouseState.y;

               for(int option = 0; option < ClientState2.menuOptionsCount; ++option) {
                  // Rows are 25 pixels apart, with option 0 at the bottom. With 3 options and
                  // menuY 100, option 0 sits at 195 and option 2 at 145. A row counts as hovered
                  // when the pointer is strictly inside the menu's width and between rowY - 23 and
                  // rowY + 3. A hovered row gets its own text colour and fill, and other even rows
                  // get a stripe.
                  int rowY = (ClientState2.menuOptionsCount - 1 - option) * 25 + menuY + 45;
                  int color = 16777215;
                  if(mouseX > menuX && mouseX < menuWidth + menuX && mouseY > rowY - 23 && mouseY < rowY + 3) {
                     color = 16776960;
                     RasterBuffers.fillRect(menuX + 2, rowY - 15, menuWidth - 4, 25, 9405817);
                  } else if(option % 2 == 0) {
                     RasterBuffers.fillRect(menuX + 2, rowY - 15, menuWidth - 4, 25, 4735287);
                  }

                  String label;
                  if(option < 0) {
                     label = "";
                  } else if(ClientState2.menuTargets[option].length() > 0) {
                     label = ClientState2.menuActions[option] + " " + ClientState2.menuTargets[option];
                  } else {
                     label = ClientState2.menuActions[option];
                  }

                  Font.regular.drawTextColored(label, menuX + 8, rowY, color, 0);
               }

               TaskRunner.markDirtyRegion(MenuAnchor.menuX, MenuOffset.menuY, MenuSize.menuWidth, MenuExtent.menuHeight);
            }

            // This value from ClientState.timer is compared with each emitter's plane below.
            int plane = ClientState.timer;
            Navigator player = CombatLevels.localPlayer;
            int playerX = player.x;
            int playerY = player.y;
            int elapsedCycles = ClientState2.elapsedCycles;

            // Area sounds: adjust, start or stop each emitter by the player's distance to its bounds.
            for(UserList2 emitter = (UserList2)UserList2.sharedBuffer.first(); emitter != null; emitter = (UserList2)UserList2.sharedBuffer.next()) {
               int soundId = emitter.soundId;
               if(soundId != -1 || emitter.soundIds != null) {
                  int distance;
                  if(playerX > emitter.maxX) {
                     distance = playerX - emitter.maxX;
                  } else if(playerX < emitter.minX) {
                     distance = emitter.minX - playerX;
                  } else {
                     distance = 0;
                  }

                  if(playerY > emitter.maxY) {
                     distance += playerY - emitter.maxY;
                  } else if(playerY < emitter.minY) {
                     distance += emitter.minY - playerY;
                  }

                  // Distance is the x gap plus the y gap outside the emitter's bounds, each 0
                  // inside them, minus 64. It is clamped at 0 only after the emitter is found to
                  // be in range.
                  distance -= 64;
                  int range = emitter.range;
                  int volume;
                  if(distance <= range && (volume = Mixer.settings.areaVolume) != 0 && plane == emitter.plane) {
                     if(distance < 0) {
                        distance = 0;
                     }

                     // Volume falls linearly with distance. Example: range 512, distance 128 and
                     // areaVolume 255 give 384 * 255 / 512 = 191. The << 6 below multiplies this
                     // by 64 for setVolumeAndPan.
                     int scaledVolume = (range - distance) * volume / range;
                     SampleVoice voice = emitter.voice;
                     if(voice == null) {
                        // A looping voice, with loop count -1, starts only for a non-negative
                        // soundId and only if the effect loads. An existing voice just gets the
                        // new volume, set under its lock.
                        if(soundId >= 0) {
                           SoundEffect effect = SoundEffect.load(RegionType.soundArchive, soundId, 0);
                           if(effect != null) {
                              PcmSample raw = effect.toPcmSample();
                              raw.resample(SpriteSettings.resampler);
                              SampleVoice created = SampleVoice.createWithRate(raw, scaledVolume);
                              created.setLoopCount(-1);
                              FireEffect.engine.addNode(created);
                              emitter.voice = created;
                           }
                        }
                     } else {
                        synchronized(voice) {
                           voice.setVolumeAndPan(scaledVolume << 6, voice.getPan());
                        }
                     }

                     SampleVoice randomVoice = emitter.randomVoice;
                     if(randomVoice == null) {
                        int[] ids = emitter.soundIds;
                        // delay counts down by the cycles elapsed since the last game frame. When
                        // it reaches 0, a random id from soundIds plays once. delay is then reset
                        // to a random value from minDelay up to, but not including, maxDelay.
                        if(ids != null && ids.length > 0 && (emitter.delay -= elapsedCycles) <= 0) {
                           int pick = (int)(Math.random() * (double)emitter.soundIds.length);
                           SoundEffect effect = SoundEffect.load(RegionType.soundArchive, emitter.soundIds[pick], 0);
                           if(effect != null) {
                              PcmSample raw = effect.toPcmSample();
                              raw.resample(SpriteSettings.resampler);
                              SampleVoice created = SampleVoice.createWithRate(raw, scaledVolume);
                              created.setLoopCount(0);
                              FireEffect.engine.addNode(created);
                              emitter.randomVoice = created;
                              emitter.delay = emitter.minDelay + (int)(Math.random() * (double)(emitter.maxDelay - emitter.minDelay));
                           }
                        }
                     } else {
                        synchronized(randomVoice) {
                           randomVoice.setVolumeAndPan(scaledVolume << 6, randomVoice.getPan());
                        }

                        // A voice whose previous link is null is treated as finished, so a later
                        // pass can schedule another.
                        if(emitter.randomVoice.previous == null) {
                           emitter.randomVoice = null;
                        }
                     }
                  } else {
                     // Out of range, muted or on another plane, both voices are released and
                     // cleared, so coming back into range starts fresh ones.
                     if(emitter.voice != null) {
                        FireEffect.engine.releaseNode(emitter.voice);
                        emitter.voice = null;
                     }

                     if(emitter.randomVoice != null) {
                        FireEffect.engine.releaseNode(emitter.randomVoice);
                        emitter.randomVoice = null;
                     }
                  }
               }
            }

            // Reset after the loop so that the next game frame counts only its own cycles.
            ClientState2.elapsedCycles = 0;
         } else if(stage == 40) {
            BoxStyle.drawLabelBox("Connection lost<br>Please wait - attempting to reestablish", false);
         } else if(stage == 45) {
            BoxStyle.drawLabelBox("Please wait...", false);
         }
      } else {
         FlagBits.drawLoginScreen(Font.regular, Block.sharedLoader, ClientState.cursor);
      }

      // stage is read again after drawing. The partial repaint runs only for stage 30, only
      // without a full redraw, and only when skipPartialRepaint is not set.
      stage = ClientState2.stage;
      if(stage == 30 && !redraw && !ClientState2.skipPartialRepaint) {
         int index = 0;

         while(index < ClientState2.rootWidgetCount) {
            if(ClientState2.rootWidgetDrawn[index]) {
               RasterBuffer current = FrameBuffer.current;
               int x = ClientState2.rootWidgetXs[index];
               int y = ClientState2.rootWidgetYs[index];
               int w = ClientState2.rootWidgetWidths[index];
               int h = ClientState2.rootWidgetHeights[index];
               // Each drawn widget's rectangle of the raster canvas is copied to the target
               // through a clip. save and restore keep that clip from carrying over to the next
               // widget. Painting exceptions are swallowed, and the flag is still cleared.
               Painter painter = new ImagePainter(current.target);

               try {
                  PaintState state = painter.save();
                  painter.clipRect(x, y, w, h);
                  painter.drawImage(current.canvas);
                  painter.restore(state);
               } catch (Exception ignored) {
                  ;
               }

               ClientState2.rootWidgetDrawn[index] = false;
            }

            ++index;
         }
      } else if(stage > 0) {
         // In other stages above 0, the drawn flags are dropped so that stale regions are not
         // copied when the game frame resumes.
         int index = 0;

         while(index < ClientState2.rootWidgetCount) {
            ClientState2.rootWidgetDrawn[index] = false;
            ++index;
         }
      }

      if(this.needsRedraw) {
         int width = RegionType.width;
      }

      // Cleared whether or not this frame drew fully, so the next full redraw needs a new request.
      this.needsRedraw = false;
   }

   /**
    * Prints "error_game_" plus the reason to standard output, but only on the first call for this
    * instance; later reasons are dropped.
    */
   @Obfuscation.Descriptor(
      descriptor = "(Ljava/lang/String;B)V"
   )
   @Obfuscation.MemberAlias("bt")
   public final void reportError(String reason) {
      if(!this.errorReported) {
         this.errorReported = true;
         System.out.println("error_game_" + reason);
      }

   }

   /**
    * Only the first call, on any instance, does the setup. It claims instance, sets the default
    * 765 by 503 raster size and other globals, and registers this as GameShell's error handler. It
    * then creates systemInfo if needed and passes this to startThread. Any exception is reported
    * and also produces a "crash" report.
    */
   @Obfuscation.Descriptor(
      descriptor = "(IIIII)V"
   )
   @Obfuscation.MemberAlias("aq")
   public final void start() {
      try {
         if(instance != null) {
            ++loadAttempts;
            if(loadAttempts >= 3) {
               this.reportError("alreadyloaded");
            }

         } else {
            instance = this;
            RegionType.width = 765;
            Viewport.height = 503;
            Counters.sharedCounter = 218;
            GameShell.readTimeout = 1;
            GameShell.errorHandler = this;
            if(systemInfo == null) {
               systemInfo = new RequestWorker();
            }

            systemInfo.startThread(2, 1, this);
         }
      } catch (Exception e) {
         ErrorReporter.report((String)null, e);
         this.reportError("crash");
      }
   }

   /**
    * Called at most once, after run's loop fails; exceptions it throws are ignored.
    */
   @Obfuscation.Descriptor(
      descriptor = "(I)V"
   )
   @Obfuscation.MemberAlias("bj")
   public abstract void cleanup();

   /**
    * Called once in run, after updateCanvas and before the loop.
    */
   @Obfuscation.Descriptor(
      descriptor = "(I)V"
   )
   @Obfuscation.MemberAlias("bm")
   public abstract void initialize();

   @Override
   public final void run() {
      try {
         // The runtime check applies only to vendors containing "sun" or "apple". Versions 1.1 to
         // 1.5 and exactly "1.6.0" are refused with "wrongjava", and so are 1.6.0 updates below
         // 10.
         if(RequestWorker.javaVendor != null) {
            String vendor = RequestWorker.javaVendor.toLowerCase();
            if(vendor.indexOf("sun") != -1 || vendor.indexOf("apple") != -1) {
               String version = RequestWorker.javaVersion;
               if(version.equals("1.1") || version.startsWith("1.1.") || version.equals("1.2") || version.startsWith("1.2.") || version.equals("1.3") || version.startsWith("1.3.") || version.equals("1.4") || version.startsWith("1.4.") || version.equals("1.5") || version.startsWith("1.5.") || version.equals("1.6.0")) {
                  this.reportError("wrongjava");
                  return;
               }

               if(version.startsWith("1.6.0_")) {
                  // Index 6 is just past "1.6.0_". The update text is the run of characters from
                  // there that Navigator.isDigit accepts.
                  int end = 6;

                  while(end < version.length() && Navigator.isDigit(version.charAt(end))) {
                     ++end;
                  }

                  String update = version.substring(6, end);
                  // The runtime is refused only if both checks pass; update text that they reject
                  // lets it through.
                  if(NumberCheck.isValidRadix36(update) && HuffmanDecoder.parseDecimal(update) < 10) {
                     this.reportError("wrongjava");
                     return;
                  }
               }

               tickRate = 5;
            }
         }

         this.updateCanvas();
         this.initialize();

         // Falls back to RateLimiter if constructing FrameTimer throws anything, Errors included.
         BaseChannel channel;
         try {
            channel = new FrameTimer();
         } catch (Throwable e) {
            channel = new RateLimiter();
         }

         ScriptOpcodes2.channel = channel;

         // The loop ends only through an exception.
         while(true) {
            // readSample's result sets how many update calls run on this pass; a result of 0 gives
            // a frame with no tick.
            batchSize = ScriptOpcodes2.channel.readSample(tickRate);

            for(int i = 0; i < batchSize; ++i) {
               long now = ActorModel.monotonicTimeMillis();
               long previous = idleTimes[ScriptRunner.index];
               idleTimes[ScriptRunner.index] = now;
               ScriptRunner.index = ScriptRunner.index + 1 & 31;
               // Focus.hasFocus is set under this instance's lock before every update.
               synchronized(this) {
                  Focus.hasFocus = true;
               }

               this.update();
            }

            this.updateFrame();
            Client.instance.activity.drawFrame();
         }
      } catch (Exception e) {
         // Only Exception is caught here; Errors thrown by the loop leave run without any cleanup.
         ErrorReporter.report((String)null, e);
         this.reportError("crash");
         // Because shutdownDone is static, a second crashing instance skips cleanup. Failures in
         // cleanup or in the shutdown are ignored, so both steps are always attempted.
         synchronized(this) {
            if(!shutdownDone) {
               shutdownDone = true;

               try {
                  this.cleanup();
               } catch (Exception ignored) {
                  ;
               }

               RequestWorker worker = systemInfo;
               if(worker != null) {
                  try {
                     worker.shutdown();
                  } catch (Exception ignored) {
                     ;
                  }
               }
            }

         }

      }

   }

   /**
    * Each construction installs a new AudioProvider in AudioMixer.holder, replacing any earlier
    * one.
    */
   public GameLoop() {
      AudioMixer.holder = new AudioProvider();
   }
}
