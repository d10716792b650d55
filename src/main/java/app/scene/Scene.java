/*
 * Keeps, per level, a lazily created grid of tiles and the parts placed on them, answers the tag
 * and flag queries interaction code asks, and draws the visible tiles each frame. Every add method
 * creates its tile, and the tiles under it on lower levels, on demand. Game objects are put on
 * every tile they cover, at most five per tile, all or nothing. A frame goes: temporary objects
 * queued, click registered, draw (ground pass, which also resolves the click and hover, then parts
 * pass), then sendWalk reads the selected tile. Camera and trig state live in instance fields set
 * at the start of draw.
 */
package app.scene;

/**
 * The 3D scene graph: a grid of tiles (Mob) per level, each holding its ground (flat PathSegment or
 * shaped MoveState), wall (ObjectNode2), wall decoration (SpriteFrame), floor decoration
 * (EventSlot), item pile (ClientState) and up to five game objects (ScriptFrame). Locations are
 * added by SceneLoader.placeLocation and LocationLoader, actors and projectiles each frame as
 * temporary objects (entries), and draw renders everything from the camera. The instance is
 * MinimapRenderer.minimapSprite.
 *
 * Tags are the longs Navigator.packFlags builds: bits 0-6 x, 7-13 y, 14-15 kind (0 player,
 * 1 npc, 2 location, 3 item), 16 non-interactive, 17 and up the id.
 */
@Obfuscation.MemberAlias("kf")
public class Scene {

    public int levels;
    public int width;
    public int height;
    /**
     * Indexed [level][x][y] at tile corners. drawGround and placeModel read x + 1 and y + 1, so
     * each level needs width + 1 by height + 1 entries.
     */
    public int[][][] heights;
    /**
     * An entry stays null until something is placed on that tile; tileAt creates tiles on demand.
     */
    public Mob[][][] tiles;

    // Temporary game objects added during this frame (actors, projectiles); ModelData drops them
    // after drawing.
    public ScriptFrame[] entries = new ScriptFrame[5000];
    /**
     * Number of slots of entries in use; temporary frames append here and clear resets it.
     */
    public int count;

    public Scene(int levels, int width, int height, int[][][] heights) {
        this.levels = levels;
        this.width = width;
        this.height = height;
        this.heights = heights;
        this.tiles = new Mob[levels][width][height];
    }

    /** Drops every tile and temporary object. */
    public void clear() {
        for (int level = 0; level < this.levels; ++level) {
            for (int x = 0; x < this.width; ++x) {
                for (int y = 0; y < this.height; ++y) {
                    this.tiles[level][x][y] = null;
                }
            }
        }
        // Only the used slots of entries need nulling; their objects went with the tiles above.
        for (int i = 0; i < this.count; ++i) {
            this.entries[i] = null;
        }
        this.count = 0;
    }

    /** The ground height at the tile corner. */
    public int getHeight(int level, int x, int y) {
        // There is no bounds check: level, x and y must be inside the heights array.
        return this.heights[level][x][y];
    }

    /** The tag of the wall on the tile, or 0. */
    public long getWallKey(int level, int x, int y) {
        Mob tile = this.tiles[level][x][y];
        // 0 stands for none; every tag query here returns it when a tile or part is missing.
        return tile != null && tile.location != null ? tile.location.timestamp : 0L;
    }

    /** The tag of the location (game object) anchored on the tile, or 0; actors are skipped. */
    public long getTileB(int level, int x, int y) {
        Mob tile = this.tiles[level][x][y];
        if (tile == null) {
            return 0L;
        }
        for (int i = 0; i < tile.health; ++i) {
            ScriptFrame object = tile.actions[i];
            // Kind 2 in bits 14-15 marks a location, so actors (kinds 0 and 1) on the same tile
            // are passed over. Requiring minX and minY to match means a multi-tile location is
            // found only from its south-west tile.
            if (RemovedSlot.extractTwoBits(object.startTime) == 2 && object.minX == x && object.minY == y) {
                return object.startTime;
            }
        }
        return 0L;
    }

    /** The location (game object) anchored on the tile, or null; actors are skipped. */
    public ScriptFrame getScriptFrame(int level, int x, int y) {
        Mob tile = this.tiles[level][x][y];
        if (tile == null) {
            return null;
        }
        for (int i = 0; i < tile.health; ++i) {
            ScriptFrame object = tile.actions[i];
            // This is the same test as getTileB, returning the object instead of its tag.
            if (RemovedSlot.extractTwoBits(object.startTime) == 2 && object.minX == x && object.minY == y) {
                return object;
            }
        }
        return null;
    }

    /** The tag of the floor decoration on the tile, or 0. */
    public long getGroundKey(int level, int x, int y) {
        Mob tile = this.tiles[level][x][y];
        return tile != null && tile.stats != null ? tile.stats.timestamp : 0L;
    }

    /** The config flags (shape in bits 0-4, rotation in 6-7) of the part with this tag, or -1. */
    public int getTileInfo(int level, int x, int y, long tag) {
        Mob tile = this.tiles[level][x][y];
        if (tile == null) {
            return -1;
        }
        // Parts are checked as wall, wall decoration, floor decoration, then objects, and the
        // first with the tag wins. & 255 keeps the low byte, so flags 0x4A give shape 10 and
        // rotation 1.
        if (tile.location != null && tile.location.timestamp == tag) {
            return tile.location.flags & 255;
        }
        if (tile.animator != null && tile.animator.timestamp == tag) {
            return tile.animator.timeout & 255;
        }
        if (tile.stats != null && tile.stats.timestamp == tag) {
            return tile.stats.flags & 255;
        }
        for (int i = 0; i < tile.health; ++i) {
            if (tile.actions[i].startTime == tag) {
                return tile.actions[i].flags & 255;
            }
        }
        return -1;
    }

    public void addTile(int level, int x, int y, int shape, int rotation, int texture, int heightSw, int heightSe, int heightNe, int heightNw, int colorSw, int colorSe, int colorNe, int colorNw, int overlaySw, int overlaySe, int overlayNe, int overlayNw, int underlayRgb, int overlayRgb) {
        Mob tile = this.tileAt(level, x, y);
        // Shape 0 paints only the underlay and shape 1 only the overlay, each as a whole-tile
        // PathSegment. Any other shape goes to MoveState, which gets both colour sets and both RGB
        // values.
        if (shape == 0) {
            // A flat paint: the four corner shades (packed HSL), no texture; the flat flag says
            // whether the four corners share one height.
            boolean flat = heightSw == heightSe && heightSw == heightNe && heightSw == heightNw;
            tile.pathSegment = new PathSegment(colorSw, colorSe, colorNe, colorNw, -1, underlayRgb, flat);
        } else if (shape == 1) {
            boolean flat = heightSw == heightSe && heightSw == heightNe && heightSw == heightNw;
            // The overlay keeps its texture, while the underlay above passes -1 for none.
            tile.pathSegment = new PathSegment(overlaySw, overlaySe, overlayNe, overlayNw, texture, overlayRgb, flat);
        } else {
            tile.moveState = new MoveState(shape, rotation, texture, x, y, heightSw, heightSe, heightNe, heightNw, colorSw, colorSe, colorNe, colorNw, overlaySw, overlaySe, overlayNe, overlayNw, underlayRgb, overlayRgb);
        }
    }

    /** The tile at (level, x, y), created (with every level below it) when missing. */
    private Mob tileAt(int level, int x, int y) {
        // Walks down from level to 0, so a tile always has tiles below it on every lower level;
        // tiles that already exist are kept.
        for (int l = level; l >= 0; --l) {
            if (this.tiles[l][x][y] == null) {
                this.tiles[l][x][y] = new Mob(l, x, y);
            }
        }
        return this.tiles[level][x][y];
    }

    public void addGroundDecoration(int level, int x, int y, int z, SceneEntity entity, long tag, int config) {
        if (entity == null) {
            // A null entity adds nothing and leaves any earlier decoration in place; otherwise the
            // new decoration replaces it.
            return;
        }
        EventSlot decoration = new EventSlot();
        decoration.owner = entity;
        // Fine units have 128 per tile, so + 64 puts the part at the tile centre: tile 10 becomes
        // 1344. z is the height the part is drawn at.
        decoration.key = x * 128 + 64;
        decoration.offset = y * 128 + 64;
        decoration.size = z;
        decoration.timestamp = tag;
        decoration.flags = config;
        this.tileAt(level, x, y).stats = decoration;
    }

    public void addWall(int level, int x, int y, int z, SceneEntity first, SceneEntity second, int orientation, int secondOrientation, long tag, int config) {
        // Either entity may be null, but not both; drawParts skips a null one.
        if (first == null && second == null) {
            return;
        }
        ObjectNode2 wall = new ObjectNode2();
        wall.timestamp = tag;
        wall.flags = config;
        wall.startX = x * 128 + 64;
        wall.startY = y * 128 + 64;
        wall.level = z;
        wall.previous = first;
        wall.next = second;
        wall.endX = orientation;
        wall.endY = secondOrientation;
        // This replaces any wall already on the tile.
        this.tileAt(level, x, y).location = wall;
    }

    public void addWallDecorationPair(int level, int x, int y, int z, SceneEntity first, SceneEntity second, int orientation, int secondOrientation, int offsetX, int offsetY, long tag, int config) {
        // Only the first entity is required. second may be null, and it is drawn without the
        // offset.
        if (first == null) {
            return;
        }
        SpriteFrame decoration = new SpriteFrame();
        decoration.timestamp = tag;
        decoration.timeout = config;
        decoration.width = x * 128 + 64;
        decoration.height = y * 128 + 64;
        decoration.depth = z;
        decoration.fromTile = first;
        decoration.toTile = second;
        decoration.rotation = orientation;
        decoration.alpha = secondOrientation;
        // The offsets are stored raw. addDecoration later scales them by an inset out of 16, and
        // drawParts adds them to the first entity's position only.
        decoration.xOffset = offsetX;
        decoration.yOffset = offsetY;
        this.tileAt(level, x, y).animator = decoration;
    }

    /** Sets the inset of the wall decoration on the tile. */
    public void addDecoration(int level, int x, int y, int offset) {
        Mob tile = this.tiles[level][x][y];
        if (tile != null && tile.animator != null) {
            SpriteFrame decoration = tile.animator;
            // Scaled out of 16 with truncating division: xOffset 64 with offset 8 becomes 32. The
            // scaled value is stored back, so a second call scales again.
            decoration.xOffset = decoration.xOffset * offset / 16;
            decoration.yOffset = decoration.yOffset * offset / 16;
        }
    }

    /** Adds a location covering sizeX by sizeY tiles; false when a tile has no room. */
    public boolean addObject(int level, int x, int y, int z, int sizeX, int sizeY, SceneEntity entity, int orientation, long tag, int config) {
        if (entity == null) {
            // Nothing to place counts as success, so callers do not mistake a null model for a
            // full tile.
            return true;
        }
        // This is the centre of the footprint in fine units: tile 10 with sizeX 2 gives 1280 + 128
        // = 1408, the line between tiles 10 and 11.
        int fineX = x * 128 + 64 * sizeX;
        int fineY = y * 128 + 64 * sizeY;
        return this.addFrame(level, x, y, sizeX, sizeY, fineX, fineY, z, entity, orientation, false, tag, config);
    }

    /** Adds a temporary object for this frame centred on (x, y) in fine units. */
    public boolean queueEntity(int level, int x, int y, int z, int size, SceneEntity entity, int orientation, long tag, boolean large) {
        if (entity == null) {
            return true;
        }
        // half is the reach from the centre, and large adds half a tile more. Example: x 1344,
        // size 64, not large gives tiles 1280 >> 7 = 10 to 1408 >> 7 = 11, so the object covers
        // two tiles across.
        int half = large ? size + 64 : size;
        int minX = x - half >> 7;
        int minY = y - half >> 7;
        int maxX = x + half >> 7;
        int maxY = y + half >> 7;
        // Temporary objects carry config 0 and go into entries for this frame.
        return this.addFrame(level, minX, minY, maxX - minX + 1, maxY - minY + 1, x, y, z, entity, orientation, true, tag, 0);
    }

    /** Adds a temporary object for this frame over the given tile range. */
    public boolean drawEntityRegion(int level, int tileX, int tileY, int sizeX, int sizeY, int x, int y, int z, SceneEntity entity, int orientation, boolean temporary, long tag, int config) {
        // Works like addFrame, except that a null entity returns true without placing anything.
        return entity == null || this.addFrame(level, tileX, tileY, sizeX, sizeY, x, y, z, entity, orientation, temporary, tag, config);
    }

    private boolean addFrame(int level, int tileX, int tileY, int sizeX, int sizeY, int x, int y, int z, SceneEntity entity, int orientation, boolean temporary, long tag, int config) {
        // maxX and maxY are inclusive: a 1 by 1 object has maxX equal to tileX.
        int maxX = tileX + sizeX - 1;
        int maxY = tileY + sizeY - 1;
        // A first pass checks every covered tile before anything changes, so an object is placed
        // on all its tiles or on none. Tiles are only created in the second pass, so a failed call
        // leaves the grid as it was.
        for (int tx = tileX; tx <= maxX; ++tx) {
            for (int ty = tileY; ty <= maxY; ++ty) {
                if (tx < 0 || ty < 0 || tx >= this.width || ty >= this.height) {
                    return false;
                }
                Mob tile = this.tiles[level][tx][ty];
                // health counts the objects on the tile; five is the most a tile takes here.
                if (tile != null && tile.health >= 5) {
                    return false;
                }
            }
        }
        // ScriptFrame's fields serve as plain slots. startTime holds the tag, stackDepth the
        // level, localInts and localObjects the fine x and y, opcodeCount the height, scriptRef
        // the entity and intStackSize the orientation. drawParts, detach and the tag queries read
        // them back with these meanings.
        ScriptFrame object = new ScriptFrame();
        object.startTime = tag;
        object.flags = config;
        object.stackDepth = level;
        object.localInts = x;
        object.localObjects = y;
        object.opcodeCount = z;
        object.scriptRef = entity;
        object.intStackSize = orientation;
        object.minX = tileX;
        object.minY = tileY;
        object.maxX = maxX;
        object.maxY = maxY;
        for (int tx = tileX; tx <= maxX; ++tx) {
            for (int ty = tileY; ty <= maxY; ++ty) {
                // Edge bits: 1 west, 2 north, 4 east, 8 south, for the tiles on the object's rim.
                int edges = 0;
                // A bit is set where the object goes on past that side of the tile. In a 2 by 1
                // object the west tile gets 4 and the east tile gets 1; a 1 by 1 object gets 0.
                if (tx > tileX) {
                    edges |= 1;
                }
                if (tx < maxX) {
                    edges |= 4;
                }
                if (ty > tileY) {
                    edges |= 8;
                }
                if (ty < maxY) {
                    edges |= 2;
                }
                Mob tile = this.tileAt(level, tx, ty);
                tile.actions[tile.health] = object;
                tile.actionArgs[tile.health] = edges;
                // actionCount holds the OR of the edge bits of every object on the tile.
                tile.actionCount |= edges;
                ++tile.health;
            }
        }
        // Only temporary objects are listed in entries. clear drops that list, while detach only
        // takes an object off its tiles.
        if (temporary) {
            this.entries[this.count++] = object;
        }
        return true;
    }
    /** Takes a game object off every tile it covers. */
    public void detach(ScriptFrame object) {
        for (int x = object.minX; x <= object.maxX; ++x) {
            for (int y = object.minY; y <= object.maxY; ++y) {
                // stackDepth holds the level addFrame stored.
                Mob tile = this.tiles[object.stackDepth][x][y];
                if (tile == null) {
                    continue;
                }
                for (int i = 0; i < tile.health; ++i) {
                    // An object sits on a tile at most once, so the first match is removed and the
                    // later entries shift down, keeping their order and their edge bits in step.
                    if (tile.actions[i] == object) {
                        --tile.health;
                        for (int j = i; j < tile.health; ++j) {
                            tile.actions[j] = tile.actions[j + 1];
                            tile.actionArgs[j] = tile.actionArgs[j + 1];
                        }
                        tile.actions[tile.health] = null;
                        break;
                    }
                }
                // The tile's combined edge flags are rebuilt from the objects left on it.
                tile.actionCount = 0;
                for (int i = 0; i < tile.health; ++i) {
                    tile.actionCount |= tile.actionArgs[i];
                }
            }
        }
    }

    /** Shares vertex normals of the model with the models on neighbouring tiles before lighting. */
    public void placeModel(Model model, int level, int x, int y, int sizeX, int sizeY) {
        // The neighbourhood is the footprint grown by one tile on each side, on this level and the
        // one above.
        int minX = x - 1;
        int minY = y - 1;
        int maxX = x + sizeX;
        int maxY = y + sizeY;
        for (int l = level; l <= level + 1 && l < this.levels; ++l) {
            for (int nx = minX; nx <= maxX; ++nx) {
                for (int ny = minY; ny <= maxY; ++ny) {
                    if (nx < 0 || ny < 0 || nx >= this.width || ny >= this.height) {
                        continue;
                    }
                    // Only the tiles after this one (east, or the same column and north, or the
                    // level above) are paired, so each pair is joined once.
                    if (l == level && (nx < x || nx == x && ny <= y) ) {
                        continue;
                    }
                    Mob tile = this.tiles[l][nx][ny];
                    if (tile == null) {
                        continue;
                    }
                    // heightDelta is the neighbour tile's mean corner height minus this tile's:
                    // corners 100, 100, 120, 120 against a flat 100 give 10. Math.min keeps each
                    // corner index at most width or height, inside the heights array.
                    int heightDelta = (this.heights[l][nx][ny] + this.heights[l][Math.min(nx + 1, this.width)][ny] + this.heights[l][nx][Math.min(ny + 1, this.height)] + this.heights[l][Math.min(nx + 1, this.width)][Math.min(ny + 1, this.height)]) / 4
                            - (this.heights[level][x][y] + this.heights[level][x + 1][y] + this.heights[level][x][y + 1] + this.heights[level][x + 1][y + 1]) / 4;
                    // This is the offset from the model's centre to the neighbour tile's centre.
                    // For sizeX 2 the model centre lies 64 east of its first tile's centre, so a
                    // tile one to the east is 128 - 64 = 64 away.
                    int offsetX = (nx - x) * 128 + (1 - sizeX) * 64;
                    int offsetZ = (ny - y) * 128 + (1 - sizeY) * 64;
                    // Each half of a wall is joined with the model when it is a Model.
                    ObjectNode2 wall = tile.location;
                    if (wall != null) {
                        if (wall.previous instanceof Model) {
                            Model.markSharedFaces(model, (Model) wall.previous, offsetX, heightDelta, offsetZ, true);
                        }
                        if (wall.next instanceof Model) {
                            Model.markSharedFaces(model, (Model) wall.next, offsetX, heightDelta, offsetZ, true);
                        }
                    }
                    for (int i = 0; i < tile.health; ++i) {
                        ScriptFrame object = tile.actions[i];
                        // Only an object anchored on this tile is joined, so a multi-tile object
                        // is paired once. Its offset runs between the two footprint centres by the
                        // same rule as above.
                        if (object != null && object.scriptRef instanceof Model && object.minX == nx && object.minY == ny) {
                            int spanX = object.maxX - object.minX + 1;
                            int spanY = object.maxY - object.minY + 1;
                            Model.markSharedFaces(model, (Model) object.scriptRef, (object.minX - x) * 128 + (spanX - sizeX) * 64, heightDelta, (object.minY - y) * 128 + (spanY - sizeY) * 64, true);
                        }
                    }
                }
            }
        }
    }

    // The pending click (viewport-relative pixel) and the tile it found in the last draw.
    public static boolean clickPending;
    /**
     * These are static, so every Scene instance shares one pending click and one selection.
     */
    public static boolean walkPending;
    public static int clickLevel;
    public static int clickX;
    public static int clickY;
    /**
     * selectedX and selectedY stay -1 until a draw finds the clicked tile; sendWalk uses them up.
     */
    public static int selectedX = -1;
    public static int selectedY = -1;
    // The tile under the pointer in the last draw (NetConfig.width/height), or -1.
    public static int hoveredX = -1;
    public static int hoveredY = -1;

    // Occluders per level: type (1 x wall, 2 y wall, 4 ground) and bounds; kept for the draw.
    public static int[] occluderCount = new int[4];
    /**
     * There is room for 500 per level; addQuad drops any past that.
     */
    public static int[][][] occluders = new int[4][500][7];

    /** Remembers a click (or a walk target) to resolve against the tiles in the next draw. */
    public void click(int level, int screenX, int screenY, boolean walk) {
        // Clearing the selection keeps a tile found for an older click from being sent.
        clickPending = true;
        walkPending = walk;
        clickLevel = level;
        clickX = screenX;
        clickY = screenY;
        selectedX = -1;
        selectedY = -1;
    }

    /** The walk's packet (no file names it: a 4-byte id no other packet uses). */
    public static final TagKind WALK = TagKind.TAG_9;

    /**
     * Sends the walk chosen on the ground (opcode 23, the tile the draw found) or on the minimap
     * (ScriptRunner.runScript): the route finder looks for a way from the local player's tile to
     * the chosen one (or the nearest tile it can reach); its end becomes the destination flag
     * (ClientState2.destinationX/Y, scene tiles, cleared once reached) and goes to the server as
     * packet WALK: the end's world x, then world y, as shorts. No route, or none needed, sends
     * nothing.
     */
    public static void sendWalk() {
        Navigator player = CombatLevels.localPlayer;
        ConnectionHandler connection = ClientState2.connection;
        // This needs a walk click whose tile a draw has resolved, plus a local player and a
        // connection. Otherwise the pending state is kept for a later call.
        if (!walkPending || selectedX == -1 || player == null || connection == null) {
            return;
        }
        RouteTarget target = ClientState2.routeTarget;
        // The goal is the single selected tile.
        target.x = selectedX;
        target.y = selectedY;
        target.width = 1;
        target.height = 1;
        // The click is used up before the route search, so a failed search is not retried every
        // frame.
        walkPending = false;
        selectedX = -1;
        selectedY = -1;
        // The search starts at pathX[0] and pathY[0], the player's current tile, with the
        // collision map picked by player.moveSpeed, and fills routeX and routeY; it returns the
        // step count.
        int steps = ClientState2.pathFinder.findPath(player.pathX[0], player.pathY[0], player.getSizeFactor(), target,
                ClientState2.collisionMaps[player.moveSpeed], ClientState2.routeX, ClientState2.routeY);
        if (steps < 1) {
            return;
        }
        // The last step is where the walk ends, which may be short of the clicked tile.
        ClientState2.destinationX = ClientState2.routeX[steps - 1];
        ClientState2.destinationY = ClientState2.routeY[steps - 1];
        TileInteraction packet = HttpRequestHandler.newRequest(WALK, connection.buffer);
        // baseX and ColorSettings.revision are added as the scene's world origin: tile 40 with
        // baseX 3200 goes out as 3240.
        packet.sprite.writeShort(ClientState2.destinationX + ClientConstants.baseX);
        packet.sprite.writeShort(ClientState2.destinationY + ColorSettings.revision);
        connection.enqueue(packet);
    }

    // Camera of the current draw.
    private int cameraX;
    private int cameraY;
    private int cameraZ;
    private int pitchSin;
    private int pitchCos;
    private int yawSin;
    private int yawCos;
    /**
     * Counts draws. drawParts stamps objects with it, so a multi-tile object is drawn once a
     * frame.
     */
    private int cycle;
    /**
     * These hold the four projected corners of the tile being drawn, in the order south-west,
     * south-east, north-east, north-west, as drawGround projects them.
     */
    private final int[] cornerX = new int[4];
    private final int[] cornerY = new int[4];
    private final int[] cornerZ = new int[4];
    private final int[] cornerViewX = new int[4];
    private final int[] cornerViewY = new int[4];

    /** The tiles within this many tiles of the camera are drawn. */
    public static final int DRAW_DISTANCE = 25;

    /**
     * Draws the scene from the camera at (cameraX, cameraZ) on the ground plane and height
     * cameraY: the ground of every visible tile first (far to near), then the floor decorations,
     * walls, wall decorations, item piles and objects, far to near, so nearer parts cover the
     * farther ones. Levels above plane are left out (roofs hidden), and each tile is drawn from
     * its render level.
     */
    public void draw(int cameraX, int cameraY, int cameraZ, int pitch, int yaw, int plane) {
        this.cameraX = cameraX;
        this.cameraY = cameraY;
        this.cameraZ = cameraZ;
        // Angles are masked to the tables' 2048 steps, so any int angle wraps.
        this.pitchSin = Rasterizer.sinTable[pitch & 2047];
        this.pitchCos = Rasterizer.cosTable[pitch & 2047];
        this.yawSin = Rasterizer.sinTable[yaw & 2047];
        this.yawCos = Rasterizer.cosTable[yaw & 2047];
        ++this.cycle;
        // These are reset each draw, so the hover stays -1 when the pointer is over no tile.
        hoveredX = -1;
        hoveredY = -1;
        int centreX = cameraX >> 7;
        int centreY = cameraZ >> 7;
        // The window is at most 51 by 51 tiles. Camera x 3264 is tile 25, which gives columns 0 to
        // 50.
        int minX = Math.max(0, centreX - DRAW_DISTANCE);
        int maxX = Math.min(this.width - 1, centreX + DRAW_DISTANCE);
        int minY = Math.max(0, centreY - DRAW_DISTANCE);
        int maxY = Math.min(this.height - 1, centreY + DRAW_DISTANCE);
        java.util.List<Mob> visible = new java.util.ArrayList<>();
        for (int level = 0; level < this.levels; ++level) {
            for (int x = minX; x <= maxX; ++x) {
                for (int y = minY; y <= maxY; ++y) {
                    Mob tile = this.tiles[level][x][y];
                    // renderLevel, not the stored level, decides whether a tile is above the drawn
                    // plane.
                    if (tile != null && tile.renderLevel <= plane) {
                        visible.add(tile);
                    }
                }
            }
        }
        // Far to near on each level; lower levels first.
        visible.sort((a, b) -> {
            // A tile's x field holds its level (drawGround reads it that way), so this orders
            // tiles by level, then by distance from far to near.
            if (a.x != b.x) {
                return a.x - b.x;
            }
            return this.distance(b) - this.distance(a);
        });
        // Every ground is drawn before any part, so no part is covered by ground drawn later. A
        // tile's next, when set, is drawn just before the tile in each pass.
        for (Mob tile : visible) {
            if (tile.next != null) {
                this.drawGround(tile.next);
            }
            this.drawGround(tile);
        }
        for (Mob tile : visible) {
            if (tile.next != null) {
                this.drawParts(tile.next);
            }
            this.drawParts(tile);
        }
        // A click this draw did not resolve is dropped here rather than carried to the next frame.
        clickPending = false;
    }

    private int distance(Mob tile) {
        // Tile y and z hold its tile x and y; the + 64 measures from the tile centre.
        int dx = tile.y * 128 + 64 - this.cameraX;
        int dy = tile.z * 128 + 64 - this.cameraZ;
        return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
    }

    /** Projects a world point (fine x, height, fine y) into corner slot i; false when behind. */
    private boolean project(int i, int x, int height, int y) {
        int dx = x - this.cameraX;
        int dh = height - this.cameraY;
        int dy = y - this.cameraZ;
        // This rotates by yaw on the ground plane, then by pitch. The tables are scaled by 65536,
        // so >> 16 brings each product back to fine units.
        int rotX = dx * this.yawCos + dy * this.yawSin >> 16;
        int rotY = dy * this.yawCos - dx * this.yawSin >> 16;
        int screenY = dh * this.pitchCos - rotY * this.pitchSin >> 16;
        int depth = dh * this.pitchSin + rotY * this.pitchCos >> 16;
        // A corner nearer than 50 units, or behind the camera, is not projected, and drawGround
        // then skips the whole tile.
        if (depth < 50) {
            return false;
        }
        // A focal length of 0 or less falls back to 512. Example: rotX 256 at depth 512 with focal
        // 512 lands 256 pixels right of clip.width.
        int focal = ClientState2.focalLength > 0 ? ClientState2.focalLength : 512;
        StreamState clip = Rasterizer.clipState;
        this.cornerX[i] = clip.width + rotX * focal / depth;
        this.cornerY[i] = clip.height + screenY * focal / depth;
        this.cornerZ[i] = depth;
        this.cornerViewX[i] = rotX;
        this.cornerViewY[i] = screenY;
        return true;
    }

    /** Draws the tile's flat paint or shaped tile, and resolves a pending click or the pointer. */
    private void drawGround(Mob tile) {
        int level = tile.x;
        int x = tile.y;
        int y = tile.z;
        if (x + 1 > this.width || y + 1 > this.height) {
            return;
        }
        int x0 = x * 128;
        int y0 = y * 128;
        int[][] heights = this.heights[level];
        // Corners 0 to 3 are south-west, south-east, north-east and north-west. If any one is not
        // projected, the tile is skipped whole, both its ground and its click test.
        if (!this.project(0, x0, heights[x][y], y0) || !this.project(1, x0 + 128, heights[x + 1][y], y0)
                || !this.project(2, x0 + 128, heights[x + 1][y + 1], y0 + 128) || !this.project(3, x0, heights[x][y + 1], y0 + 128)) {
            return;
        }
        PathSegment paint = tile.pathSegment;
        if (paint != null) {
            // Two triangles: north-east, north-west, south-east; then south-west, south-east,
            // north-west.
            this.fillCorners(2, 3, 1, paint.endX, paint.endY, paint.startY, paint.speed);
            // From the two calls: startX is the south-west shade, startY south-east, endX
            // north-east, endY north-west, and speed the texture.
            this.fillCorners(0, 1, 3, paint.startX, paint.startY, paint.endY, paint.speed);
        } else if (tile.moveState != null) {
            tile.moveState.draw(this.cornerX, this.cornerY, this.cornerZ);
        } else {
            // A tile with no ground is not tested for hover or click.
            return;
        }
        int[] px = this.cornerX;
        int[] py = this.cornerY;
        // The pointer test uses the same two triangles as the fill.
        boolean hit = LitModel.contains(px[2], py[2], px[3], py[3], px[1], py[1], NetConfig.width, NetConfig.height)
                || LitModel.contains(px[0], py[0], px[1], py[1], px[3], py[3], NetConfig.width, NetConfig.height);
        if (NetConfig.initialized && hit) {
            hoveredX = x;
            hoveredY = y;
        }
        // Ground goes far to near and lowest level first. Where tiles overlap on screen, the last
        // hit is the one kept, which is the nearest on the highest level.
        if (clickPending && level == clickLevel && (LitModel.contains(px[2], py[2], px[3], py[3], px[1], py[1], clickX, clickY)
                || LitModel.contains(px[0], py[0], px[1], py[1], px[3], py[3], clickX, clickY))) {
            selectedX = x;
            selectedY = y;
        }
    }

    /** Fills the triangle of corners a, b, c with the three packed HSL shades (12345678 hides it). */
    private void fillCorners(int a, int b, int c, int colorA, int colorB, int colorC, int texture) {
        if (colorA == 12345678 || colorB == 12345678 || colorC == 12345678) {
            return;
        }
        int[] px = this.cornerX;
        int[] py = this.cornerY;
        int[] pz = this.cornerZ;
        Rasterizer.checkBounds(px[a], px[b], px[c]);
        float depthA = LocationLoader.computeScale(pz[a]);
        float depthB = LocationLoader.computeScale(pz[b]);
        float depthC = LocationLoader.computeScale(pz[c]);
        // Textures need a writer on clipState. This path takes only the low 7 bits, the lightness,
        // of each shade, and maps from corners 0, 1 and 3 for both triangles so they share one
        // texture space.
        if (texture >= 0 && Rasterizer.clipState.writer != null) {
            Rasterizer.drawTriangleBlended(py[a], py[b], py[c], px[a], px[b], px[c], depthA, depthB, depthC, colorA & 127, colorB & 127, colorC & 127,
                    this.cornerViewX[0], this.cornerViewX[1], this.cornerViewX[3], this.cornerViewY[0], this.cornerViewY[1], this.cornerViewY[3], pz[0], pz[1], pz[3], texture);
        } else {
            // Without a texture, the full packed HSL shades are blended across the triangle.
            Rasterizer.drawTriangleGouraud(py[a], py[b], py[c], px[a], px[b], px[c], depthA, depthB, depthC, colorA, colorB, colorC);
        }
    }

    /** Draws the floor decoration, wall, wall decoration, item pile and objects of the tile. */
    private void drawParts(Mob tile) {
        // Parts are drawn in this order, so later parts cover earlier ones on the same tile.
        EventSlot floor = tile.stats;
        if (floor != null && floor.owner != null) {
            this.drawEntity(floor.owner, 0, floor.key, floor.size, floor.offset, floor.timestamp);
        }
        ObjectNode2 wall = tile.location;
        if (wall != null) {
            if (wall.previous != null) {
                this.drawEntity(wall.previous, 0, wall.startX, wall.level, wall.startY, wall.timestamp);
            }
            if (wall.next != null) {
                this.drawEntity(wall.next, 0, wall.startX, wall.level, wall.startY, wall.timestamp);
            }
        }
        SpriteFrame decoration = tile.animator;
        if (decoration != null) {
            if (decoration.fromTile != null) {
                // The first entity is drawn at the inset addDecoration set; the second is drawn at
                // the tile centre.
                this.drawEntity(decoration.fromTile, 0, decoration.width + decoration.xOffset, decoration.depth, decoration.height + decoration.yOffset, decoration.timestamp);
            }
            if (decoration.toTile != null) {
                this.drawEntity(decoration.toTile, 0, decoration.width, decoration.depth, decoration.height, decoration.timestamp);
            }
        }
        ClientState pile = tile.world;
        if (pile != null) {
            // ObjectDef.rebuildTile: centre (y, width), ground height x, lifted by height (the
            // tallest object on the tile); the best item at the bottom, the others stacked on it.
            int lift = pile.height;
            SceneEntity[] items = {pile.first, pile.second, pile.third};
            for (SceneEntity item : items) {
                if (item != null) {
                    this.drawEntity(item, 0, pile.y, pile.x - lift, pile.width, pile.stamp);
                    // Each item starts where the one below it ends, raised by that item's height.
                    lift += item.height;
                }
            }
        }
        for (int i = 0; i < tile.health; ++i) {
            ScriptFrame object = tile.actions[i];
            // An object spanning several tiles is drawn once a frame, from the first tile met.
            if (object == null || object.callDepth == this.cycle) {
                continue;
            }
            object.callDepth = this.cycle;
            this.drawEntity(object.scriptRef, object.intStackSize, object.localInts, object.opcodeCount, object.localObjects, object.startTime);
        }
    }

    private void drawEntity(SceneEntity entity, int orientation, int x, int height, int y, long tag) {
        if (entity == null) {
            return;
        }
        // The entity gets its position relative to the camera, plus the camera's trig, and
        // projects itself.
        entity.forward(orientation, this.pitchSin, this.pitchCos, this.yawSin, this.yawCos, x - this.cameraX, height - this.cameraY, y - this.cameraZ, tag);
    }

    /** Adds an occluder (type 1 x wall, 2 y wall, 4 ground) for the level. */
    public static void addQuad(int level, int type, int minX, int maxX, int minY, int maxY, int minZ, int maxZ) {
        // Once the list is full, further quads are ignored.
        if (occluderCount[level] >= occluders[level].length) {
            return;
        }
        // Slots are reused, so an existing array is overwritten in place.
        int[] quad = occluders[level][occluderCount[level]++];
        quad[0] = type;
        quad[1] = minX;
        quad[2] = maxX;
        quad[3] = minY;
        quad[4] = maxY;
        quad[5] = minZ;
        quad[6] = maxZ;
    }
}
