/*
 * Runs the client's start-up loading as a step machine driven by update, one call per tick. Every
 * tick first pumps the cache connection, whatever the stage. The steps run only at stage 0. A step
 * that finishes falls through to the next one within the same tick, and a step that is still
 * waiting returns early. openArchives then passes each archive to the static fields of the code
 * that reads it. pump owns reconnecting and sets outOfDate, which halts both the pump and the
 * loading steps.
 */
package app.scene;

import java.io.IOException;

/**
 * The loading stages of the client's start (stage 0) and the cache connection's pump (every
 * stage): the archives are opened, their reference tables checked and fetched, their groups
 * checked on disk and fetched, then the archives are handed to the code that reads them, the
 * fonts are made and the preferences file is read; the progress shows on the loading screen
 * (SortSettings.sortIndex / sortName, drawn by Client.drawLoadingScreen).
 */
public final class CacheLoading {

	/** Archive ids: what each archive holds. */
	public static final int CONFIG = 0, SPRITES = 1, FONTS = 2, INTERFACES = 3, SCRIPTS = 4, MODELS = 5,
			TEXTURES = 6, MAPS = 7, FRAMES = 8, FRAME_BASES = 9, SOUND_EFFECTS = 10, MUSIC = 11,
			INSTRUMENTS = 12, VORBIS = 13, WORLD_MAP = 14, TABLE_INDEXES = 15;

	/** Number of archives the loader opens (ids 0 to ARCHIVE_COUNT - 1). */
	public static final int ARCHIVE_COUNT = 16;

	/** The open archives, by id. */
	public static PieceRequest[] archives = new PieceRequest[ARCHIVE_COUNT];

	/**
	 * The loading step: 0 open the archives, 10 reference tables, 20 groups, 30 hand the archives
	 * out, 40 done (the title screen follows).
	 */
	public static int step = 0;

	/** True once the server refused the client's revision: no more connection attempts. */
	public static boolean outOfDate;

	/** Earliest time of the next connection attempt after a failed one. */
	static long retryAt;

	private CacheLoading() {
	}

	/** One tick: the cache pump, then the current loading step while the client is at stage 0. */
	public static void update() {
		// The pump runs before the stage check, so the connection keeps working after loading
		// ends.
		pump();
		// pendingRequests is created only at the end of openArchives, so nothing is flushed before
		// step 30.
		if (ModelSlots.pendingRequests != null) {
			ModelSlots.pendingRequests.writeToFileIfDelayExpired();
		}
		if (ClientState2.stage != 0) {
			return;
		}
		// Once set, this message is shown on every tick and no step runs again.
		if (outOfDate) {
			show(0, "Game updated - please reload");
			return;
		}
		if (step == 0) {
			// CacheFiles.open must already have run, because store reads the sector file and
			// folder it sets.
			for (int id = 0; id < ARCHIVE_COUNT; ++id) {
				try {
					archives[id] = new PieceRequest(CacheFiles.store(id), MasterStore.store, MessageLog.compressor, id, false, true, false, false);
				} catch (IOException e) {
					// update cannot throw a checked exception, so a failed store aborts the tick
					// unchecked.
					throw new RuntimeException(e);
				}
			}
			// There is no return here, so step 10 is checked in this same tick.
			step = 10;
			show(0, "Connecting to update server");
		}
		if (step == 10) {
			int total = 0;
			for (PieceRequest archive : archives) {
				total += archive.estimateRemaining();
			}
			// Integer average of the 16 archives: a total of 1200 gives 75, shown as 37%. Step 10
			// fills 0 to 49% of the bar.
			int percent = total / ARCHIVE_COUNT;
			if (percent < 100) {
				show(percent / 2, "Checking for updates");
				return;
			}
			step = 20;
		}
		if (step == 20) {
			int total = 0;
			for (PieceRequest archive : archives) {
				total += archive.getAverageProgress();
			}
			int percent = total / ARCHIVE_COUNT;
			// The fonts as soon as their two archives are in, so the loading screen shows its text.
			if (Font.regular == null && archives[SPRITES].getAverageProgress() == 100 && archives[FONTS].getAverageProgress() == 100) {
				loadFonts();
			}
			// Step 20 fills 50 to 100%: an average of 60 shows 50 + 30 = 80%.
			if (percent < 100) {
				show(50 + percent / 2, "Loading");
				return;
			}
			step = 30;
		}
		if (step == 30) {
			openArchives();
			show(100, "Loaded");
			System.out.println("loading: cache in " + ScreenLayout.cacheDir);
			step = 40;
			// The return defers step 40 to the next tick.
			return;
		}
		if (step == 40) {
			// The login box shows the name remembered in the preferences file.
			ArchiveSpriteLoader.loadUsername();
			FlagTable.setState(10);
		}
	}

	/** Sends and reads the cache connection; reconnects (at most once a second) while it is down. */
	static void pump() {
		Compressor compressor = MessageLog.compressor;
		// Nothing is attempted without a compressor, while process() returns true, or after the
		// server refused the revision.
		if (compressor == null || compressor.process() || outOfDate) {
			return;
		}
		long now = ActorModel.monotonicTimeMillis();
		if (now < retryAt) {
			return;
		}
		// retryAt is set before connecting, so a failed attempt at 5000 ms allows the next one no
		// earlier than 6000 ms.
		retryAt = now + 1000L;
		// The last argument is true only when the client is at stage 30.
		int status = compressor.connect(Host.address, Client.port, ClientState2.revision, ClientState2.stage == 30);
		if (status == 6) {
			outOfDate = true;
		}
	}

	/** The loading screen's percent and text; a change is logged. */
	static void show(int percent, String text) {
		// Only a change is logged, so the per-tick calls with the same values stay silent.
		if (percent != SortSettings.sortIndex || !text.equals(SortSettings.sortName)) {
			System.out.println("loading: " + text + " - " + percent + "%");
		}
		SortSettings.sortIndex = percent;
		SortSettings.sortName = text;
	}

	/** Hands the loaded archives to the code that reads them, makes the fonts, reads the preferences. */
	static void openArchives() {
		PieceRequest config = archives[CONFIG];
		// The config archive backs many independent readers, each through its own static field.
		Settings.configArchive = config;
		Bytes.archive = config;
		ObjectDefinition.archive = config;
		ConfigDefinition.archive = config;
		ComponentTable.archive = config;
		ActorModel.primaryBuffer = config;
		OverlayDef.index = config;
		ViewportEntry.archive = config;
		LocType.modelArchive = config;
		ListDefinition.archive = config;
		SharedResources.sharedConfig = config;
		WidgetCache.activeNode = config;
		WidgetDefinition.globalLoader = config;
		WorldSelect.selectCache = config;
		NetConfig.initSession(config);
		SharedResources.init(config, archives[MODELS]);
		PriorityComparator.sortHelper = archives[SPRITES];
		ScriptOpcodes.state = archives[SPRITES];
		EntryValueComparator.cache = archives[SPRITES];
		BitTables.modelCache = archives[FONTS];
		Archives.interfaces = archives[INTERFACES];
		Interfaces.open(archives[INTERFACES], archives[MODELS], archives[SPRITES], archives[FONTS]);
		GameArchives.scripts = archives[SCRIPTS];
		LocType.textures = archives[MODELS];
		ItemDef.modelArchive = archives[MODELS];
		// the spot animations' models (ActorModel.buildBaseModel: projectiles, graphics)
		ActorModel.secondaryBuffer = archives[MODELS];
		MapLoader.maps = archives[MAPS];
		RegionType.soundArchive = archives[SOUND_EFFECTS];
		ValueType.handler = archives[MUSIC];
		SceneLists.frameCacheA = archives[INSTRUMENTS];
		SceneLists.frameCacheB = archives[VORBIS];
		FrameArchive.frames = archives[FRAMES];
		FrameArchive.bases = archives[FRAME_BASES];
		// Skeletal animations (AsyncLoader): the animation by group and file of the frame archive,
		// its base (with the skeleton) from the base archive, decoded on one worker per core.
		FrameData2.primarySource = archives[FRAMES];
		FrameData2.secondarySource = archives[FRAME_BASES];
		// The null check makes a second openArchives reuse the pool. Its workerCount daemon
		// threads do not keep the JVM alive, and the unbounded queue accepts every task.
		if (AsyncLoader.executor == null) {
			AsyncLoader.executor = new java.util.concurrent.ThreadPoolExecutor(ThreadConfig.workerCount, ThreadConfig.workerCount, 0L,
					java.util.concurrent.TimeUnit.MILLISECONDS, new java.util.concurrent.LinkedBlockingQueue<>(), task -> {
						Thread thread = new Thread(task, "skeleton");
						thread.setDaemon(true);
						return thread;
					});
		}
		// the data tables' row indexes (CachedPiece); the rows and tables are in the config archive
		PieceSources.defaultRequest = archives[TABLE_INDEXES];

		// The fonts are loaded again here, even if step 20 already made them.
		loadFonts();
		// The in-game sprites the code draws without loading them: the click cross (frames 0-3
		// marker type 1, 4-7 type 2), the minimap dots, the minimap markers, the scroll bar arrows.
		PieceRequest.crossSprites = loadSprites("cross");
		Overlays.mapDots = loadSprites("mapdots");
		ArrayUtil.mapMarkers = loadSprites("mapmarker");
		Renderer.scrollbarSprites = ExperienceTable.loadArchive(archives[SPRITES], "scrollbar");
		// The chat text coder (Compressor.decompress, AudioMixer.writeEncodedString): the code
		// lengths of the font archive's group "huffman".
		int huffman = archives[FONTS].getGroupId("huffman");
		// A negative id means the font archive has no such group; commandSink then keeps its
		// earlier value.
		if (huffman >= 0) {
			ScriptCommands.commandSink = new HuffmanDecoder(archives[FONTS].getFile(huffman, 0));
		}

		// the world map (content types 1400/1401, script ops 6600-6699): its areas and map elements
		ClientConstants.worldMap = new WorldMap(archives[WORLD_MAP], config);

		// From here on, update flushes the preferences whenever writeToFileIfDelayExpired finds
		// the delay has passed.
		ModelSlots.pendingRequests = new PropertyStore();
	}

	/** The three fonts and the fields that draw with them. */
	static void loadFonts() {
		ClippedBlitter small = loadFont("font_small");
		ClippedBlitter regular = loadFont("font_regular");
		ClippedBlitter bold = loadFont("font_bold");
		// A font whose groups or files are absent is null, and so are the fields and map entries
		// set from it.
		Font.regular = regular;
		Block.sharedLoader = small;
		ClientState.cursor = bold;
		OrderComparator.handler = bold;
		OverlayFonts.nameFont = bold;
		// The fonts by name (ClientState2.fontMap); the names over players' heads
		// (EntityOverlayRenderer) are drawn in the bold one, as the chat over heads is.
		ClientState2.fontMap.put("font_small", small);
		ClientState2.fontMap.put("font_regular", regular);
		ClientState2.fontMap.put("font_bold", bold);
		FontIndex.fontKey = "font_bold";
	}

	/** A sprite group of the sprite archive by name, as WorldSelect loads one; null when missing. */
	static Sprite[] loadSprites(String name) {
		PieceRequest sprites = archives[SPRITES];
		int group = sprites.getGroupId(name);
		// A negative group id gives null, not an exception.
		return group < 0 ? null : SpriteLoader.loadSprites(sprites, group, sprites.getFileId(group, ""));
	}

	/**
	 * A font as Widget2.loadBlitter makes one: the glyph images (sprite archive) and the metrics
	 * (font archive) under the font's name; null when either is missing.
	 */
	static ClippedBlitter loadFont(String name) {
		PieceRequest sprites = archives[SPRITES];
		PieceRequest fonts = archives[FONTS];
		int glyphs = sprites.getGroupId(name);
		int metrics = fonts.getGroupId(name);
		// Both archives must name the font; otherwise there are no glyphs or no metrics to pair.
		if (glyphs < 0 || metrics < 0) {
			return null;
		}
		byte[] images = sprites.getFile(glyphs, 0);
		byte[] widths = fonts.getFile(metrics, 0);
		if (images == null || widths == null) {
			return null;
		}
		SpriteDecoder.decode(images);
		return MapSection.decode(widths);
	}
}
