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
    public int[][][] heights;
    public Mob[][][] tiles;

    // Temporary game objects added during this frame (actors, projectiles); ModelData drops them
    // after drawing.
    public ScriptFrame[] entries = new ScriptFrame[5000];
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
        for (int i = 0; i < this.count; ++i) {
            this.entries[i] = null;
        }
        this.count = 0;
    }

    /** The ground height at the tile corner. */
    public int getHeight(int level, int x, int y) {
        return this.heights[level][x][y];
    }

    /** The tag of the wall on the tile, or 0. */
    public long getWallKey(int level, int x, int y) {
        Mob tile = this.tiles[level][x][y];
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
        throw new UnsupportedOperationException("TODO scene");
    }

    public void addGroundDecoration(int level, int x, int y, int z, SceneEntity entity, long tag, int config) {
        throw new UnsupportedOperationException("TODO scene");
    }

    public void addWall(int level, int x, int y, int z, SceneEntity first, SceneEntity second, int orientation, int secondOrientation, long tag, int config) {
        throw new UnsupportedOperationException("TODO scene");
    }

    public void addWallDecorationPair(int level, int x, int y, int z, SceneEntity first, SceneEntity second, int orientation, int secondOrientation, int offsetX, int offsetY, long tag, int config) {
        throw new UnsupportedOperationException("TODO scene");
    }

    /** Sets the inset of the wall decoration on the tile. */
    public void addDecoration(int level, int x, int y, int offset) {
        throw new UnsupportedOperationException("TODO scene");
    }

    /** Adds a location covering sizeX by sizeY tiles; false when a tile has no room. */
    public boolean addObject(int level, int x, int y, int z, int sizeX, int sizeY, SceneEntity entity, int orientation, long tag, int config) {
        throw new UnsupportedOperationException("TODO scene");
    }

    /** Adds a temporary object for this frame centred on (x, y) in fine units. */
    public boolean queueEntity(int level, int x, int y, int z, int size, SceneEntity entity, int orientation, long tag, boolean large) {
        throw new UnsupportedOperationException("TODO scene");
    }

    /** Adds a temporary object for this frame over the given tile range. */
    public boolean drawEntityRegion(int level, int tileX, int tileY, int sizeX, int sizeY, int x, int y, int z, SceneEntity entity, int orientation, boolean temporary, long tag, int config) {
        throw new UnsupportedOperationException("TODO scene");
    }

    /** Takes a game object off every tile it covers. */
    public void detach(ScriptFrame object) {
        for (int x = object.minX; x <= object.maxX; ++x) {
            for (int y = object.minY; y <= object.maxY; ++y) {
                Mob tile = this.tiles[object.stackDepth][x][y];
                if (tile == null) {
                    continue;
                }
                for (int i = 0; i < tile.health; ++i) {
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
        throw new UnsupportedOperationException("TODO scene");
    }

    /** Remembers a click (or a walk target) to resolve against the tiles in the next draw. */
    public void click(int level, int screenX, int screenY, boolean walk) {
        throw new UnsupportedOperationException("TODO scene");
    }

    /** Draws the scene from the camera. */
    public void draw(int cameraX, int cameraY, int cameraZ, int pitch, int yaw, int plane) {
        throw new UnsupportedOperationException("TODO scene");
    }

    /** Adds an occluder (type 1 x wall, 2 y wall, 4 ground) for the level. */
    public static void addQuad(int level, int type, int minX, int maxX, int minY, int maxY, int minZ, int maxZ) {
        throw new UnsupportedOperationException("TODO scene");
    }
}
