/*
 * Runs the client as a game loop: initialize prepares raster limits, sound, colours, the URL
 * fetcher, the secure random and the social lists; update does one tick; cleanup releases input,
 * cache output, the connection and the random's executor. A tick freezes the key queue's write
 * position, forwards a pending pinch, advances cache loading, exchanges packets, drives sound and
 * the map load and, in stage 30 only, runs scripts, walking, actor movement, the click cross and
 * the camera. It then clears the key counts and advances the cycle. Nearly all state is static,
 * here and in ClientState2, and the stage field picks which parts of a tick run.
 */
package app.scene;

import com.talrabex.mobile.LunaActivity;
import config.ConfigSource;

/**
 * The game client: the one concrete {@link GameLoop}. The activity creates it, fills its launch
 * config and starts its loop thread with {@link GameLoop#start()}. Its statics hold the client's
 * interface, menu, input and session state next to those of {@link ClientState2}.
 */
public final class Client extends ClientState2 {

   // The client created by the activity; set by the constructor.
   public static Client instance;
   // The launch config (named keys and numbered params) that the activity loaded.
   public ConfigSource config;
   public boolean refreshRequired;

   public static boolean shiftHeld;
   public static int menuFlags;
   public static AttackPriority attackOption;
   /** Whether BoxStyle.drawLabelBox draws its messages (loading, connection lost, please wait); on from the start. */
   public static boolean labelBoxEnabled = true;
   public static int mode;
   public static Widget2 draggedWidget;
   public static int storedActionIndex;
   public static int storedActionAlt;
   public static boolean isDraggingWidget;
   public static boolean dragMoved;
   public static int dragOffsetX;
   public static int dragOffsetY;
   public static int dragContainerX;
   public static Widget2 dragContainer;
   public static int dragContainerY;
   public static int statusFlags;
   public static int renderMode;
   public static String mapDataSource;
   public static boolean redrawAll;
   // The scrollbar's track, thumb and the thumb's light and dark bevel edges (TaskRunner). No file
   // holds them: plain greys, the thumb lighter than the track, its bevels lighter and darker.
   public static int scrollbarTrackColor = 0x303030;
   public static int scrollbarThumbColor = 0x707070;
   public static int scrollbarLightColor = 0xa0a0a0;
   public static int scrollbarDarkColor = 0x404040;
   // Ticks the pointer has rested on the tooltip component (Widget2Holder.tooltipWidget), and the
   // count at which its tooltip shows (ScriptEvents.tick). No file holds the delay: half a second
   // at the loop's 50 ticks a second.
   public static int tooltipTicks;
   public static int tooltipDelay = 25;
   public static TextLayoutBox textRenderer = new TextLayoutBox();
   public static boolean cameraAngleLocked;
   public static int cameraFollowHeight;
   public static boolean allowRestricted;
   public static int runEnergy;
   public static int weight;
   public static boolean writeFailed;
   public static int frameFlags;
   public static LinkedNodeList scriptQueue = new LinkedNodeList();
   public static LinkedNodeList actionQueue = new LinkedNodeList();
   public static boolean hasCapture;
   public static int captureX;
   public static int captureY;
   public static int interactionMode;
   public static int interactionTarget;
   public static LinkedNodeList effectQueue = new LinkedNodeList();
   public static boolean locked;
   public static boolean showTooltip;
   public static int pressedCount;
   public static byte[] pressedCodes;
   public static String tooltipText;
   public static String tooltipColored;
   public static boolean hasMenuTarget;
   public static Widget2 hoverTarget;
   public static boolean hasFocusCapture;
   public static int focusX;
   public static int focusY;
   public static int actionMask;
   public static Widget2 menuTarget;
   public static LinkedNodeList updateQueue = new LinkedNodeList();
   public static LinkedNodeList pendingQueue = new LinkedNodeList();
   public static int counterA;
   public static int[] ringA = new int[32];
   public static int counterB;
   public static int[] ringB = new int[32];
   public static int counterC;
   public static int[] ringC = new int[32];
   public static int counterD;
   public static int counterE;
   public static int counterF;
   public static int counterG;
   public static int counterH;
   public static int counterI;
   public static int counterJ;
   public static int counterK;
   public static int[] pressedValues;
   public static int pendingObjectIndex;
   public static long lastLogoutTime;
   public static long lastPingTime;
   public static int stateCounter;
   public static int timeoutCounter;
   public static int idleTicks;
   public static int sceneTimer;
   public static int mouseButton;
   public static int clickCount;
   public static int viewX;
   public static int selectedCount;
   public static int currentMap;
   public static RecentCache pathCache = new RecentCache(64);
   public static RecentCache overlayCache = new RecentCache(64);
   public static LinkedNodeList nodeList = new LinkedNodeList();
   public static int pendingComponent;
   public static BucketCache sessionCache;
   public static SessionState pendingSession;
   public static Object[] hitTestTargets;
   public static boolean[] hitTestFlags;
   public static boolean loaded;
   public static boolean[] sceneFlags;
   public static Object[] cachedSprites;
   public static Object[] cachedModels;
   public static MenuOption[] options;
   public static boolean initialised;
   public static int modeValue;
   /**
    * Three parallel arrays, one slot per skill index from 0 to 24.
    */
   public static int[] skillLevels = new int[25];
   public static int[] skillBaseLevels = new int[25];
   public static int[] skillExperience = new int[25];
   public static boolean loggedIn;
   public static int rankCount;
   public static int sessionId;
   public static boolean busy;
   public static int[] skillTable;
   public static int listTableId;
   public static LinkList tableIndexCache = new LinkList(64);
   public static int sessionType;
   public static int port;
   public static int lowDetail;
   /**
    * Read by initialize when it builds the URL fetcher, so a change made after initialize has run
    * does not reach the fetcher already built.
    */
   public boolean bouncyCastleDisabled;
   // -1 until the launch picks one (0 without a session or account, else 5).
   public static int preset = -1;
   // The scene layer of each location shape (the zone updates read it): no file holds the table,
   // so it follows where SceneLoader places each shape: 0-3 walls (layer 0), 4-8 wall
   // decorations (1), 9-21 objects (2), 22 ground decorations (3); LocationLoader numbers the
   // layers the same way.
   public static int[] objectTypes = {0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3};
   // The secure random of the login's ISAAC seeds, built in the background from the start.
   public static SecureRandomHolder secureRandom;

   public Client() {
      // The static instance is set before anything else, so code reached from here already finds
      // this client; a later Client replaces it.
      instance = this;
      // A fresh dispatcher for each construction; cleanup nulls it again.
      InputDispatcher.instance = new InputDispatcher();
      // The host that script ops 1000 and 1001 tell of a moved or resized widget.
      this.host = new app.host.ActivityHost();
   }

   // True when the launcher passed a session (JX_SESSION_ID) and a character (JX_CHARACTER_ID).
   public final boolean hasSession() {
      return Block.sharedLabel != null && SessionState.title != null;
   }

   // True when the launcher passed an access token (JX_ACCESS_TOKEN) and a refresh token (JX_REFRESH_TOKEN).
   public final boolean hasAccount() {
      return ShadeUtil.sourceName != null && LocType.statusText != null;
   }

   // The loading screen (stage 0): the step's text over a bar filled to percent, centred in the
   // raster. The text is left out until the fonts are loaded.
   public static void drawLoadingScreen(int percent, String text) {
      int width = RegionType.width;
      int height = Viewport.height;
      // Percent is clamped to 0..100 and tripled to fill the 300-pixel interior: 37 gives 111 blue
      // pixels and 189 dark ones, and 150 fills all 300.
      int filled = Math.max(0, Math.min(100, percent)) * 3;
      // The 304 x 34 frame starts 152 left of centre and 18 above it; with a 765 x 503 raster its
      // corner is (230, 233).
      int x = width / 2 - 152;
      int y = height / 2 - 18;
      // The whole raster is cleared to black first, so nothing of the previous frame shows around
      // the bar.
      RasterBuffers.fillRect(0, 0, width, height, 0);
      RasterBuffers.drawRect(x, y, 304, 34, 0x9a9a9a);
      // The blue and dark parts meet at x + 2 + filled and together cover exactly the 300-wide
      // inside of the 2-pixel border.
      RasterBuffers.fillRect(x + 2, y + 2, filled, 30, 0x2f6fd0);
      RasterBuffers.fillRect(x + 2 + filled, y + 2, 300 - filled, 30, 0x202020);
      if (Font.regular != null && text != null) {
         // The label shows percent as passed, not clamped, so 150 prints 150% over a full bar.
         Font.regular.drawText(text + " - " + percent + "%", width / 2, y + 22, 0xffffff, -1);
      }
   }

   @Override
   public final void refreshLayout(boolean resized) {
      // Lays the open root interface out again at the new raster size.
      int root = ClientState2.selectedIndex;
      // Nothing is laid out while no root is open (-1) or while loadWidget reports false for it.
      if (root != -1 && Interfaces.loader.loadWidget(root)) {
         // The layer is fitted to the full current raster width and height.
         HitMarkerSprites.redrawLayer(Interfaces.loader.widgets[root], -1, RegionType.width, Viewport.height, resized);
      }
   }

   @Override
   public final void initialize() {
      // The raster's size limits (GameLoop.updateFrame caps the canvas at them): those of the
      // saved display mode. Nothing sets them before, so the first frames would be 0x0.
      HttpMethod.updateSettings(Mixer.settings.displayMode);
      // Sound output, its root queue and the music synthesizers.
      AudioProvider.startSound();
      // The 3D colour table (packed HSL to RGB) at the saved brightness: the scene, models and
      // minimap colours are looked up in it.
      Rasterizer.buildHueTable(Mixer.settings.brightness);
      // The URL fetcher (the world list, widget images), as ClientState3.resetState makes it.
      Fonts.worker = new HttpRequestHandler(this.bouncyCastleDisabled);
      // The login's secure random, seeded while the cache loads.
      secureRandom = new SecureRandomHolder();
      // On a touch screen a drag over the 3D view is the camera's control (CameraController);
      // it also keeps button 4 from pressing components (MapRegion3).
      ConnectionTask.debugEnabled = true;
      // The friend and ignore lists (empty until the server sends them), keyed in the name format
      // of the players' names (Flags.serializer, from the launch config): the minimap's dots, the
      // player chat and script ops 3600 on look names up in them.
      ArrayUtils.socialState = new SocialState(Flags.serializer);
   }

   @Override
   public final void update() {
      // This tick's input: the touches and the keys that came in since the last tick.
      InputDispatcher.poll();
      KeyQueue keys = ClientState2.keyboard;
      synchronized (keys) {
         // The snapshot of writePos is taken under the queue's lock, fixing the end this tick
         // reads up to while writing can go on.
         keys.tickWritePos = keys.writePos;
      }
      // A pinch (ScaleListener) is the event it describes: script 39 with the zoom step. It
      // joins the queued script events, once.
      LunaActivity activity = Client.instance.activity;
      ComponentData pinch = activity.renderer;
      if (pinch != null) {
         // Cleared before enqueueing, so the same pinch is never queued twice.
         activity.renderer = null;
         EventBus.enqueue(pinch);
      }

      // The cache connection, and the loading stages while the client starts (stage 0).
      CacheLoading.update();

      // The game connection (from the login on): the server's packets, then what the tick queued.
      ConnectionHandler connection = ClientState2.connection;
      // Packets move only while loading the map (25) or in game (30); in every other stage an open
      // connection is left untouched.
      if (connection != null && (ClientState2.stage == 25 || ClientState2.stage == 30)) {
         try {
            PacketQueue.readPackets(connection, 100);
            // After 50 ticks without a server packet (a packet read resets the count), a keep-alive.
            FireEffect.sendKeepAlive(false);
            // Flushed after the keep-alive step, so everything queued this tick, a keep-alive
            // included, goes out together.
            connection.flushOutput();
         } catch (java.io.IOException e) {
            // A read or write failure closes the stream and drops the connection so later ticks
            // skip this block; message 1 is shown and the state moves to 10.
            connection.closeStream();
            ClientState2.connection = null;
            ConnectionHandler.showDisconnectMessage(1);
            FlagTable.setState(10);
         }
      }

      // Sound: the title music on the title screens, the music tasks and the queued effects.
      int stage = ClientState2.stage;
      // Stage 0 and stages 25 to 49 get no title music: 5, 10, 11, 20 and 50 start it, while 25,
      // 30, 40 and 45 do not.
      if (stage != 0 && stage < 25 || stage == 50) {
         SoundPlayer.startTitleMusic();
      }
      // Requests and queued effects are processed on every tick whatever the stage, unlike the
      // title music above.
      SoundPlayer.processRequests();
      SoundPlayer.playQueuedSounds();

      // The map load (stage 25, after a region packet): the regions' files, then the scene
      // build; the game (stage 30) follows.
      if (ClientState2.stage == 25 && MapLoader.loadRegions()) {
         // Reached only on the tick loadRegions returns true; until then it is tried again every
         // tick while the stage is 25.
         FlagTable.setState(30);
      }

      // In game: the open interfaces take the tick's touches and keys and run their scripts.
      if (ClientState2.stage == 30) {
         // The 3D view's pointer handling (ViewportInput) tells whether the pointer is over it.
         ClientState2.interactive = false;
         ScriptEvents.tick();
         // A walk chosen on the ground (the last frame found its tile) or on the minimap.
         Scene.sendWalk();
         // Every player and NPC in view takes its cycle's step along the path the player and NPC
         // updates gave it.
         for (int i = 0; i < PlayerTable.activeCount; ++i) {
            // Only the first activeCount entries of PlayerTable.queue are walked, each naming a
            // slot in players; null slots are skipped.
            Navigator player = ClientState2.players[PlayerTable.queue[i]];
            if (player != null) {
               PlayerTemplate.updateMovement(player);
               // Its overhead text shows for the 150 cycles the chat masks give it (the label's
               // effects run on 150 - chatTimer) and ends when they are counted down.
               if (player.chatTimer > 0 && --player.chatTimer == 0) {
                  // Only a running timer counts down: 1 becomes 0 and clears the text, while 0
                  // fails the first test and so never goes negative.
                  player.text = null;
               }
            }
         }
         // The first npcCount entries of npcIndices name the NPC slots to move.
         for (int i = 0; i < ClientState2.npcCount; ++i) {
            PlayerTemplate.updateMovement(ClientState2.npcs[ClientState2.npcIndices[i]]);
         }
         // The click cross (GameLoop draws frame clickTimer / 100 of four) runs for 20 cycles.
         if (ClientState2.clickState != 0 && (ClientState2.clickTimer += 20) >= 400) {
            // From 0, clickTimer gains 20 a tick while clickState is non-zero and reaches 400 on
            // the 20th tick, when the cross ends.
            ClientState2.clickState = 0;
         }
         // The camera follows the local player and turns with a drag (the scene draw reads it).
         if (CombatLevels.localPlayer != null) {
            // Skipped while the local player is null.
            CameraController.updateCamera();
         }
      }

      // The tick's readers are done with the keys pressed and released since the last tick.
      synchronized (keys) {
         // Cleared under the same lock as the snapshot at the start of the tick, after every
         // reader of this tick has run.
         keys.pressedCount = 0;
         keys.releasedCount = 0;
      }
      // The cycle moves on last: the tick's scripts saw the cycle of the frame drawn before it
      // (Redraw.invalidate), and the next frame is drawn with the new one.
      ++ClientState2.cycle;
      // The world map's step of the new cycle (its flashing, its move to a point) comes after the
      // tick's scripts, so a frame never draws a flash whose set a script op (6631) has cleared.
      if (ClientConstants.worldMap != null) {
         ClientConstants.worldMap.tick(ClientState2.cycle);
      }
   }

   @Override
   public final void cleanup() {
      // The loop has ended: touches stop reaching the client and its network links are closed.
      synchronized (InputDispatcher.class) {
         InputDispatcher.instance = null;
      }
      Compressor cache = MessageLog.compressor;
      if (cache != null && cache.output != null) {
         cache.output.close();
         // Closed then nulled, so a repeated cleanup skips it.
         cache.output = null;
      }
      if (ClientState2.connection != null) {
         ClientState2.connection.closeStream();
      }
      if (secureRandom != null) {
         secureRandom.shutdownExecutor();
         // Nulled after shutdown, so a second cleanup does nothing here.
         secureRandom = null;
      }
   }
}
