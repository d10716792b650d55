/*
 * loadRegions is called repeatedly until it returns true. It keeps the files it gets in
 * MapRegion2.tileData and FileEntry.blobs, which are indexed in step with the region list
 * ModelData2.scratchInts. Once nothing is missing, build runs in a fixed order: prepare the
 * arrays, clear the scene, reset the collision maps, decode every region's terrain, then every
 * region's locations, build the scene, and finally paint the minimap, whose last step collects its
 * icons. All scene positions are tiles 0 to 103 relative to ClientConstants.baseX and
 * ColorSettings.revision, and scene() keeps the one Scene across loads.
 */
package app.scene;

/**
 * Builds the scene of the map regions around the player while the client shows "Loading" (stage
 * 25): ItemOrderComparator.loadMapData names the regions (ModelData2.scratchInts, region id x << 8
 * | y) and clears their files (MapRegion2.tileData terrain, FileEntry.blobs locations); each
 * loadRegions call asks the map archive for the files still missing, and once all are here it
 * decodes them into the terrain arrays, places the locations, builds the scene and the minimap.
 *
 * Files: the terrain of a region "m{x}_{y}" is, for each level, column and row (64 by 64 tiles),
 * the tile opcodes RequestExecutor.decodeTile reads. The locations "l{x}_{y}" are groups by id:
 * a smart id step (0 ends the file, the first step counts from -1), then for each placement a
 * smart position step (0 ends the group; the position, counted from 0 with step - 1, packs
 * level << 12 | x << 6 | y) and a byte type << 2 | rotation.
 */
public final class MapLoader {

    /** The map archive (archive 7, named groups). */
    public static Archive maps;

    private MapLoader() {
    }

    /** The scene, created on first use over the terrain heights. */
    public static Scene scene() {
        // The Scene is made once and kept in MinimapRenderer.minimapSprite; later loads reuse it,
        // and build clears it.
        if (MinimapRenderer.minimapSprite == null) {
            MinimapRenderer.minimapSprite = new Scene(4, 104, 104, SceneData.tileFlags);
        }
        return MinimapRenderer.minimapSprite;
    }

    /**
     * Allocates the arrays one build writes and reads: the decoder's per-level inputs and the
     * builder's shadow, occlusion, light and blend sums (SceneBuilder drops the per-level ones
     * after each level, so they are made again before every build); heights and settings are
     * cleared in place, since the scene keeps the heights array.
     */
    public static void prepare() {
        for (int level = 0; level < 4; ++level) {
            // The loop bounds follow each array: tileFlags rows are cleared across 105 columns and
            // tileSettings across 104, both in place rather than reallocated.
            for (int x = 0; x < 105; ++x) {
                java.util.Arrays.fill(SceneData.tileFlags[level][x], 0);
            }
            for (int x = 0; x < 104; ++x) {
                java.util.Arrays.fill(SceneData.tileSettings[level][x], (byte) 0);
            }
        }
        // These arrays are allocated fresh on every call, so nothing from the previous build
        // survives in them.
        LocationGrid.tileFlags = new short[4][104][104];
        SceneLoader.tileHeights = new short[4][104][104];
        NetConfig.tileFlags = new byte[4][104][104];
        Block.bytePlanes = new byte[4][104][104];
        MenuBuilder.flags = new byte[4][105][105];
        Settings.flags = new int[4][105][105];
        SceneData.tileIds2D = new int[105][105];
        SceneData.tileIds = new int[104];
        Tables2.lookupTable = new int[104];
        ColorSums.blues = new int[104];
        AccumulatorD.alphas = new int[104];
        ActionOption.intValues = new int[104];
        SceneData.maxLevel = 99;
        java.util.Arrays.fill(Scene.occluderCount, 0);
    }

    /**
     * One step of the load: false while map files are still on their way (then the loading
     * screen's phase 1 counts them down), true once the scene is built.
     */
    public static boolean loadRegions() {
        int[] regions = ModelData2.scratchInts;
        // The login enters stage 25 before the first region packet has named the regions.
        if (regions == null) {
            return false;
        }
        int missing = 0;
        for (int i = 0; i < regions.length; ++i) {
            // Example: region id 12850 is 50 << 8 | 50, which gives x 50, y 50 and the terrain
            // group m50_50.
            int regionX = regions[i] >> 8;
            int regionY = regions[i] & 255;
            // Only empty slots are fetched again, so files already here are kept between calls.
            if (MapRegion2.tileData[i] == null) {
                MapRegion2.tileData[i] = fetch("m" + regionX + "_" + regionY);
                // A name with no group in the archive is not counted, so a region without a file
                // never holds up the build; build simply skips its null slot.
                if (MapRegion2.tileData[i] == null && maps.getGroupId("m" + regionX + "_" + regionY) >= 0) {
                    ++missing;
                }
            }
            if (FileEntry.blobs[i] == null) {
                FileEntry.blobs[i] = fetch("l" + regionX + "_" + regionY);
                if (FileEntry.blobs[i] == null && maps.getGroupId("l" + regionX + "_" + regionY) >= 0) {
                    ++missing;
                }
            }
        }
        // Example: with three terrain files and two location files still missing, loadCurrent is 5
        // and the call returns false.
        if (missing > 0) {
            ClientState2.loadPhase = 1;
            ClientState2.loadCurrent = missing;
            return false;
        }
        build(scene(), ClientState2.collisionMaps);
        return true;
    }

    private static byte[] fetch(String name) {
        int group = maps.getGroupId(name);
        // Returns file 0 of the named group, or null when the name has no group.
        return group < 0 ? null : maps.getFile(group, 0);
    }

    /** Decodes the loaded regions and builds the scene and the minimap of the current level. */
    public static void build(Scene scene, CollisionMap[] collisionMaps) {
        prepare();
        scene.clear();
        for (int level = 0; level < 4; ++level) {
            collisionMaps[level].reset();
        }
        int[] regions = ModelData2.scratchInts;
        for (int i = 0; i < regions.length; ++i) {
            if (MapRegion2.tileData[i] != null) {
                // Multiplying the region coordinates by 64 gives the south-west world tile, and
                // subtracting ClientConstants.baseX (ColorSettings.revision for y) gives its scene
                // tile. Example: region x 50 is world x 3200, and with baseX 3152 it starts at
                // scene column 48.
                int regionX = (regions[i] >> 8) * 64;
                int regionY = (regions[i] & 255) * 64;
                decodeTerrain(MapRegion2.tileData[i], regionX - ClientConstants.baseX, regionY - ColorSettings.revision, regionX, regionY);
                // The region's tiles are loaded: they lose the bit (24) the reset marks tiles
                // with no map by, which every step of the route finder tests.
                for (int level = 0; level < 4; ++level) {
                    // The loops clip the region to the scene: in that example only columns 48 to
                    // 103 are cleared, not 48 to 111.
                    for (int x = Math.max(0, regionX - ClientConstants.baseX); x < Math.min(104, regionX - ClientConstants.baseX + 64); ++x) {
                        for (int y = Math.max(0, regionY - ColorSettings.revision); y < Math.min(104, regionY - ColorSettings.revision + 64); ++y) {
                            collisionMaps[level].removeFlag(x, y, 16777216);
                        }
                    }
                }
            }
        }
        // Locations are decoded in a separate pass, only after the terrain of every region.
        for (int i = 0; i < regions.length; ++i) {
            if (FileEntry.blobs[i] != null) {
                int regionX = (regions[i] >> 8) * 64;
                int regionY = (regions[i] & 255) * 64;
                decodeLocations(FileEntry.blobs[i], regionX - ClientConstants.baseX, regionY - ColorSettings.revision, scene, collisionMaps);
            }
        }
        SceneBuilder.buildScene(scene, collisionMaps);
        buildMinimap(scene, ClientState.timer);
    }

    /** Decodes one region's terrain with its south-west tile at scene tile (offsetX, offsetY). */
    public static void decodeTerrain(byte[] data, int offsetX, int offsetY, int worldX, int worldY) {
        ByteReader reader = new ByteReader(data);
        for (int level = 0; level < 4; ++level) {
            for (int x = 0; x < 64; ++x) {
                for (int y = 0; y < 64; ++y) {
                    // decodeTile is called for all 16384 tiles of the file in level, x, y order,
                    // even where the scene coordinate falls outside 0 to 103 because the region
                    // overhangs the scene.
                    RequestExecutor.decodeTile(reader, level, x + offsetX, y + offsetY, worldX + x, worldY + y, 0);
                }
            }
        }
    }

    /** Places one region's locations (tiles on the scene's one-tile rim are left out). */
    public static void decodeLocations(byte[] data, int offsetX, int offsetY, Scene scene, CollisionMap[] collisionMaps) {
        ByteReader reader = new ByteReader(data);
        int id = -1;
        while (true) {
            int idStep = reader.readSmart();
            if (idStep == 0) {
                return;
            }
            // Example: id steps 5 then 3 give ids 4 and 7, since id starts at -1.
            id += idStep;
            int position = 0;
            while (true) {
                int positionStep = reader.readSmart();
                if (positionStep == 0) {
                    break;
                }
                // Example: position steps 1 then 66 give positions 0 (level 0, x 0, y 0) and 65 (x
                // 1, y 1).
                position += positionStep - 1;
                int level = position >> 12;
                int x = (position >> 6 & 63) + offsetX;
                int y = (position & 63) + offsetY;
                // The byte is read before the rim test, so dropped placements still consume it.
                int attributes = reader.readUnsignedByte();
                // Scene tiles 0 and 103 form the rim, and placements there are dropped.
                if (x > 0 && y > 0 && x < 103 && y < 103) {
                    // On a bridge tile the location blocks the level below.
                    int plane = level;
                    // The test always reads level 1's settings, whatever the location's level, so
                    // a bridge under a level-0 location gives plane -1 and no collision map.
                    if ((SceneData.tileSettings[1][x][y] & 2) == 2) {
                        --plane;
                    }
                    // The low two bits are the rotation and the rest the type; for example, 0x2E
                    // is type 11, rotation 2.
                    SceneLoader.placeLocation(level, x, y, id, attributes & 3, attributes >> 2, scene, plane >= 0 ? collisionMaps[plane] : null);
                }
            }
        }
    }

    /**
     * Paints the minimap image of the level: 4 by 4 pixels a tile in the tile's minimap colour
     * (overlay colour on the overlay half of a shaped tile), rows from north to south inside a
     * 48 pixel margin, then the walls and map icons (TileRenderer).
     */
    public static void buildMinimap(Scene scene, int plane) {
        // The image is 512 pixels square: 104 tiles of 4 pixels span 416, leaving the 48 pixel
        // margin on each side.
        Sprite image = new Sprite(512, 512);
        ColorBuffers.active = image;
        int[] pixels = image.pixels;
        for (int y = 1; y < 103; ++y) {
            for (int x = 1; x < 103; ++x) {
                Mob tile = scene.tiles[plane][x][y];
                if (tile == null) {
                    continue;
                }
                // 2048 is four pixel rows, and 24624 is 48 * 512 + 48, the top-left corner inside
                // the margin. Larger y is drawn higher: tile (1, 102) lands at row 52, column 52,
                // and tile (1, 1) at row 456.
                int offset = (103 - y) * 2048 + x * 4 + 24624;
                for (int row = 0; row < 4; ++row) {
                    for (int column = 0; column < 4; ++column) {
                        int color = 0;
                        // A tile with a pathSegment is one flat colour; only a moveState tile is
                        // split along the diagonal.
                        if (tile.pathSegment != null) {
                            color = tile.pathSegment.delay;
                        } else if (tile.moveState != null) {
                            MoveState shaped = tile.moveState;
                            // Pixel centre in the tile, turned so the overlay corner is the origin.
                            int u = column * 2 + 1;
                            int v = (3 - row) * 2 + 1;
                            int rotation = shaped.rotation;
                            // Rotation 1 mirrors u, 3 mirrors v and 2 mirrors both, which moves
                            // the overlay corner.
                            if (rotation == 1 || rotation == 2) {
                                u = 8 - u;
                            }
                            if (rotation == 2 || rotation == 3) {
                                v = 8 - v;
                            }
                            // u and v are odd values from 1 to 7, and u + v < 8 picks the half
                            // next to the origin. Example: rotation 0, row 3, column 0 gives u 1
                            // and v 1, so the pixel takes the overlay colour.
                            color = u + v < 8 ? shaped.overlayRgb : shaped.underlayRgb;
                        }
                        // Colour 0 leaves the pixel untouched, so it cannot be drawn as black.
                        if (color != 0) {
                            pixels[offset + row * 512 + column] = color;
                        }
                    }
                }
            }
        }
        // This pass runs after all tile pixels are painted, so what TileRenderer draws lies on
        // top.
        for (int y = 1; y < 103; ++y) {
            for (int x = 1; x < 103; ++x) {
                TileRenderer.renderTile(plane, x, y, 0xeeeeee, 0xee0000);
            }
        }
        MapRenderer.instance = image;
        findMapIcons(scene, plane);
    }

    /**
     * Lists the minimap's icons (ClientState2.mapIcons, mapIconX / Y in scene tiles, mapIconCount;
     * MinimapRenderer.drawMinimap draws them): one a tile, for the first of its wall, object and
     * floor decoration whose type (its current child, when it has children) names a map element
     * (mapSceneId, as LevelTracker reads it) that is shown and has a sprite. The elements are read
     * with the world map's data (WorldMap.load), tried here until they are in.
     */
    static void findMapIcons(Scene scene, int plane) {
        // The three arrays are made once with 1000 entries each; only the count is reset per call.
        if (ClientState2.mapIcons == null) {
            ClientState2.mapIcons = new Sprite[1000];
            ClientState2.mapIconX = new int[1000];
            ClientState2.mapIconY = new int[1000];
        }
        ClientState2.mapIconCount = 0;
        // The world map's load is tried only while definitions is still null.
        if (MapElementDefinition.definitions == null && ClientConstants.worldMap != null) {
            ClientConstants.worldMap.load();
        }
        if (MapElementDefinition.definitions == null) {
            return;
        }
        for (int x = 1; x < 103; ++x) {
            for (int y = 1; y < 103; ++y) {
                // The wall key comes first, then getTileB, then the ground key. A zero key means
                // nothing is there, and break ends the tile's search at the first key that yields
                // a sprite.
                long[] keys = {scene.getWallKey(plane, x, y), scene.getTileB(plane, x, y), scene.getGroundKey(plane, x, y)};
                for (long key : keys) {
                    if (key == 0L) {
                        continue;
                    }
                    LocType type = ObjectLoader.getLocType(PackedKeys.unpackFileId(key));
                    if (type.childIds != null) {
                        // A null child is skipped by the test below.
                        type = type.getChild();
                    }
                    if (type == null || type.mapSceneId < 0) {
                        continue;
                    }
                    MapElementDefinition element = BitSetting.lookupNode(type.mapSceneId);
                    Sprite sprite = element.visible ? element.getModel() : null;
                    // Past 1000 icons, further sprites are dropped without notice.
                    if (sprite != null && ClientState2.mapIconCount < ClientState2.mapIcons.length) {
                        ClientState2.mapIcons[ClientState2.mapIconCount] = sprite;
                        ClientState2.mapIconX[ClientState2.mapIconCount] = x;
                        ClientState2.mapIconY[ClientState2.mapIconCount] = y;
                        ++ClientState2.mapIconCount;
                        break;
                    }
                }
            }
        }
    }
}
