/*
 * Gathers the client's global state as statics shared by the game loop, scene, interfaces and
 * network code. Most groups are fixed-size parallel arrays with a separate count, where index i
 * names one entry across every array of the group: root-interface regions, menu entries, queued
 * sounds, overhead labels and shake axes. The static initializers run in textual order, so the
 * path finder exists before its grid is set and the texture writer exists before the rasterizer is
 * given it. readRunLength decodes a variable-width skip count from a bit buffer.
 */
package app.scene;

/**
 * The client's shared state: the statics that the game loop, the scene, the interfaces and the
 * network code read and write (menus, camera, actors, overlays, dirty regions of the root
 * interfaces, queues and caches). {@link Client} is the one concrete subclass.
 */
public abstract class ClientState2 extends GameLoop {

   // Root-interface regions: bounds, count and per-frame flags. rootWidgetDirty marks a region
   // to redraw next frame, rootWidgetRedraw holds the flags being drawn this frame and
   // rootWidgetDrawn marks regions to copy to the surface.
   public static int[] rootWidgetXs = new int[100];
   public static int[] rootWidgetYs = new int[100];
   public static int[] rootWidgetWidths = new int[100];
   public static int[] rootWidgetHeights = new int[100];
   /**
    * Regions 0 to rootWidgetCount - 1 are live; every region array has 100 slots, so the count
    * must stay at or below 100.
    */
   public static int rootWidgetCount;
   public static boolean[] rootWidgetDirty = new boolean[100];
   /**
    * A region's three flags share its index with the bounds arrays above.
    */
   public static boolean[] rootWidgetRedraw = new boolean[100];
   public static boolean[] rootWidgetDrawn = new boolean[100];
   // Client state: 0 start, 5/10/11/20/50 title and login, 25 loading, 30 in game, 40/45 waits.
   public static int stage;
   // Menu entries (at most 500): action, target, opcode, the arguments and the shift-click flag.
   public static int menuOptionsCount;
   /**
    * Entry i of every menu array belongs to the same option, for i below menuOptionsCount.
    */
   public static String[] menuActions = new String[500];
   public static String[] menuTargets = new String[500];
   public static int[] menuOpcodes = new int[500];
   public static int[] eventB = new int[500];
   public static int[] eventC = new int[500];
   public static int[] eventD = new int[500];
   public static int[] eventE = new int[500];
   public static boolean[] menuShiftClick = new boolean[500];
   // Sound effects queued to play (at most 50): id, loop count, delay, the sound once loaded and
   // the location (tile x << 16 | tile y << 8 | radius, or 0 for the local player).
   public static int queuedSoundCount;
   /**
    * Index i of the five sound arrays is one queued sound, for i below queuedSoundCount.
    */
   public static int[] queuedSoundIds = new int[50];
   public static int[] queuedSoundLoops = new int[50];
   public static int[] queuedSoundDelays = new int[50];
   public static SoundEffect[] queuedSounds = new SoundEffect[50];
   /**
    * Example: tile x 50, tile y 60 and radius 5 pack to 50 << 16 | 60 << 8 | 5 = 3292165; y and
    * radius each take eight bits.
    */
   public static int[] queuedSoundLocations = new int[50];

   /**
    * tileMarks stores values of this counter, one per scene tile.
    */
   public static int frameTick;
   // Whether the local player is drawn (ModelData.renderScene); no file hides it, so it is.
   public static boolean localVisible = true;
   public static int selectedSlot;
   public static LinkedNodeList sprites = new LinkedNodeList();
   public static int frameDelta;
   public static LinkedNodeList frameSequences = new LinkedNodeList();
   public static int viewportX;
   public static int viewportY;
   public static int viewportW;
   public static int viewportH;
   public static int targetZoom;
   // Camera shake per axis (x, height, z, yaw, pitch), renderScene.
   public static boolean[] shakeActive = new boolean[5];
   /**
    * Indexed by the same axis as shakeActive, shakeRange, shakePhase and shakePeriod, five in all.
    */
   public static int[] shakeAmplitude = new int[5];
   public static int cameraYaw;
   public static boolean useAltCamera;
   public static int sessionState;
   public static int sessionVersion;
   public static ConnectionHandler connection;
   public static int playerIdent;
   public static int[] shakeRange = new int[5];
   public static double[] shakePhase = new double[5];
   public static double[] shakePeriod = new double[5];
   public static int clipMode;
   public static boolean debugOverlay;
   public static int activeLabelCount;
   // The overhead chat labels of this frame (EntityOverlayRenderer adds, ModelData draws), at
   // most overlayCapacity: position, half width, height, text, colour style, effect, ticks left
   // and per-letter colours.
   public static int[] labelBaseX = new int[50];
   /**
    * All label arrays share the index of labelBaseX and hold 50 slots.
    */
   public static int[] labelBaseY = new int[50];
   public static int[] labelWidth = new int[50];
   public static int[] labelHeight = new int[50];
   public static int labelX;
   public static int labelY;
   public static String[] labelText = new String[50];
   public static int labelMode;
   public static int[] labelStyle = new int[50];
   // The colours of label styles 0 to 5: the chat prefixes yellow:, red:, green:, cyan:, purple:
   // and white: (TextLayoutBox.parseColorTags) in that order; no file holds the values.
   public static int[] colorPalette = {0xffff00, 0xff0000, 0x00ff00, 0x00ffff, 0xff00ff, 0xffffff};
   public static int[] labelValue = new int[50];
   /**
    * Only the outer array is allocated; each label's entry starts null.
    */
   public static int[][] labelCache = new int[50][];
   public static int[] labelType = new int[50];
   public static int hintOffsetX;
   public static int hintOffsetY;
   public static int hintHeight;
   public static int inRestrictedArea;
   public static boolean loading;
   public static int cameraMode;
   public static int zoomLevel;
   public static int heightOffset;
   public static boolean needsRefocus;
   public static int fastSpeed;
   public static int slowSpeed;
   public static int targetYaw;
   public static int panSpeed;
   public static boolean interactive;
   public static Widget2 activeOverlay;
   public static int lastMouseX;
   public static int pitchVelocity;
   public static int lastMouseY;
   public static int yawVelocity;
   public static int cameraPitch;
   public static byte[] scratchBuffer;
   // The root interface (-1 while none is open).
   public static int selectedIndex = -1;
   /**
    * NPCs by index in 65536 slots; the first npcCount entries of npcIndices list the ones
    * Client.update moves.
    */
   public static ActorState[] npcs = new ActorState[65536];
   public static int npcCount;
   public static int[] npcIndices = new int[65536];
   /**
    * Players by slot, 2048 of them; localPlayerIndex picks the local one.
    */
   public static Navigator[] players = new Navigator[2048];
   // The local player's slot in players, from the login reply (LoginExchange).
   public static int localPlayerIndex;
   /** The frame (frameTick) each scene tile last queued a player centred on it. */
   public static int[][] tileMarks = new int[104][104];
   // The four name lists the minimap's dots look a player's name up in (Navigator), each slot
   // empty until something fills it.
   public static String[] nameLists = new String[4];
   public static int revision;
   public static int gameMode;
   public static int nameDisplayLevel;
   public static RouteTarget routeTarget = new RouteTarget();
   /**
    * Four maps are created up front, so indices 0 to 3 are never null.
    */
   public static CollisionMap[] collisionMaps = {new CollisionMap(), new CollisionMap(), new CollisionMap(), new CollisionMap()};
   // The route finder (one 32 x 32 search grid) and the route it writes: its turning points, at
   // most 100 (a size no file fixes; a walk's route rarely turns more often).
   public static int[] routeX = new int[100];
   /**
    * Parallel with routeX: turning point i is (routeX[i], routeY[i]).
    */
   public static int[] routeY = new int[100];
   public static CombatLevels pathFinder = new CombatLevels();
   static {
      // Gives the finder its only search grid; moving this block above pathFinder's declaration
      // would meet a null.
      pathFinder.grids = new Grid[] {new Grid()};
   }
   /**
    * Client.update advances it once per tick, after the tick's scripts and before the world map's
    * step.
    */
   public static int cycle;
   public static boolean usernameLoaded;
   public static boolean musicPlaying;
   public static boolean dirty;
   public static LinkedNodeList taskQueue = new LinkedNodeList();
   public static boolean sceneActive;
   public static LinkedNodeList pendingEntries = new LinkedNodeList();
   public static int pendingEntryCount;
   public static int state;
   public static int cooldown;
   public static AppearanceSettings settings = new AppearanceSettings();
   public static int worldId;
   public static int viewWidth;
   public static int focalLength;
   public static int viewHeight;
   public static LinkedNodeList itemSlots = new LinkedNodeList();
   public static int sceneOriginX;
   public static int sceneOriginY;
   public static int pendingCount;
   public static int lastSceneId;
   public static LinkedNodeList effectsA = new LinkedNodeList();
   public static LinkedNodeList effectsB = new LinkedNodeList();
   public static boolean enabled;
   public static int level;
   public static int gameState;
   public static int projectedX;
   /**
    * The label arrays hold 50 slots, so this capacity must not exceed 50.
    */
   public static int overlayCapacity = 50;
   public static int projectedY;
   public static int overlayFlags;
   public static java.util.HashMap fontMap = new java.util.HashMap();
   public static java.util.HashMap spriteCache = new java.util.HashMap();
   public static boolean members;
   public static int[][][] chunkTiles;
   public static boolean eventsDisabled;
   // A component selected as the source of a "use on" action (FadeOutTask.selectComponent): the
   // flag, its child index; its id is Constants.selectedWidgetId, its item selectedItemId and
   // its target flags HitMarkerSprites.selectedFlags.
   public static boolean selectionActive;
   public static int selectedChild;
   public static int loadPhase;
   public static int loadCurrent;
   public static int loadMax;
   public static int loadCurrent2;
   public static int loadMax2;
   public static int lastFrame;
   // Whether the click crosses are drawn (GameLoop); no file turns them off, so they are.
   public static boolean hasMarker = true;
   public static boolean showMenu;
   public static int elapsedCycles;
   public static boolean skipPartialRepaint;
   public static int busyTasks;
   public static PerfCounter perfCounter;
   public static boolean minimapVisible;
   public static int clientVersion;
   public static RecentCache modelCache = new RecentCache(64);
   /**
    * Four caches, each made with the same 64 as modelCache.
    */
   public static RecentCache[] regionCaches = {new RecentCache(64), new RecentCache(64), new RecentCache(64), new RecentCache(64)};
   /**
    * Created before the static block below reads it, so the rasterizer's clip state shares this
    * one writer.
    */
   public static Writer textureCache = new Writer();

   static {
      // The scene renderers read their textures through the clip state.
      Rasterizer.clipState.writer = textureCache;
   }
   public static boolean cachesPrimed;
   public static Widget2 focusedWidget;
   public static LinkedNodeList eventQueue = new LinkedNodeList();
   public static int pendingLevel;
   // The component whose Continue was chosen (menu op 30): it shows "Please wait..." (TaskRunner)
   // and no second Continue is offered until closing the interfaces clears it.
   public static Widget2 selectedWidget;
   public static int minimapState;
   public static int mapIconCount;
   public static int[] mapIconX;
   public static int[] mapIconY;
   public static Sprite[] mapIcons;
   /**
    * Only the arrays are allocated: every tile's list starts null.
    */
   public static LinkedNodeList[][][] groundItems = new LinkedNodeList[4][104][104];
   public static int hintArrowType;
   public static int hintArrowNpcIndex;
   public static int hintArrowX;
   public static int hintArrowY;
   public static int hintArrowPlayerIndex;
   public static int destinationX;
   public static int destinationY;
   public static int clickX;
   public static int clickY;
   /**
    * While non-zero, Client.update adds 20 to clickTimer each tick and zeroes this once the timer
    * reaches 400.
    */
   public static int clickState;
   public static int clickTimer;
   public static int lastTargetY;
   public static int lastTargetX;
   /**
    * Client.update locks this queue while it snapshots the write position and while it clears the
    * pressed and released counts.
    */
   public static KeyQueue keyboard = new KeyQueue();
   public static int menuIndex;
   public static String selectedActionName;
   public static String selectedTargetName;
   public static int selectedItemId;
   public static boolean deferMinimapClick;
   public static LinkedNodeList renderQueue = new LinkedNodeList();
   // Zoom factors (256 is one) at the largest and the smallest view height (ScaleCalculator).
   public static int scaleMax = 256;
   public static int scaleMin = 256;
   public static int currentFrame;
   public static int nextFrame;
   public static int chatMode;
   public static String chatFilter = "";
   public static int memberStatus;
   public static int mouseX;
   // The eight player options (ScriptOpcodes2's player menu), their priorities and whether each
   // is enabled. No file sets them, so another player gets no option entries yet.
   public static String[] menuOptions = new String[8];
   public static AttackPriority attackPriority;
   /**
    * Parallel with menuOptions: index i is the same player option.
    */
   public static boolean[] menuEnabled = new boolean[8];
   public static int[] menuOffsets = new int[8];
   // Open interfaces (SessionState) by the id of the component they are attached to.
   public static LinkList interfaceParents = new LinkList(8);
   public static LinkList componentValues = new LinkList(512);
   public static int sortKey;
   public static LinkedNodeList cacheList = new LinkedNodeList();
   public static int environment;
   public static LinkList pieceCache = new LinkList(64);
   public static int activeCount;
   public static int timerValue;
   public static boolean featureEnabled;
   public static boolean updateNotified;
   public static FlagOption loginOptions;

   public ClientState2() {
   }

   // Lays out the root interface again (after a canvas resize).
   public abstract void refreshLayout(boolean resized);

   // The count of player slots to skip after this one: a 2-bit width code (0: none, then 5, 8 or
   // 11 bits of count).
   public static int readRunLength(BitBuffer buffer) {
      int width = buffer.readBits(2);
      // Example: width code 2 followed by the bits 00010100 returns 20; code 3 allows up to 2047,
      // and code 0 consumes only its own 2 bits.
      return width == 0 ? 0 : buffer.readBits(width == 1 ? 5 : width == 2 ? 8 : 11);
   }
}
