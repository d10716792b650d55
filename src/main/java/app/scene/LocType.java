/*
 * Describes one kind of placeable scene location and turns it into renderable geometry.
 * buildModelData picks model ids by placement type and loads them through the shared
 * modelDataCache, keeping mirrored copies under separate keys. It merges multi-part models, then
 * rotates, recolors, retextures, scales and offsets a working copy. getModel and getSimpleModel
 * cache the built result by plane, type and orientation, light it, and can bend it to the terrain
 * heights passed in. getChild resolves a variant from childIds using varp or varbit state, and
 * loadDefinition decodes an opcode stream into a pooled ViewportEntry.
 */
package app.scene;

@Obfuscation.MemberAlias("hs")
public final class LocType extends LinkNode {
  @Obfuscation.MemberAlias("at")
  public static boolean membersOnly = false;
  @Obfuscation.MemberAlias("ah")
  @Obfuscation.Descriptor(descriptor = "Lol;")
  public static Archive modelArchive;
  @Obfuscation.MemberAlias("ar")
  @Obfuscation.Descriptor(descriptor = "Lol;")
  public static Archive textures;
  @Obfuscation.MemberAlias("go")
  public static String cachedText;
  @Obfuscation.MemberAlias("ao")
  @Obfuscation.Descriptor(descriptor = "Llk;")
  public static RecentCache modelCache;
  @Obfuscation.MemberAlias("ab")
  @Obfuscation.Descriptor(descriptor = "Llk;")
  public static RecentCache modelDataCache;
  @Obfuscation.MemberAlias("au")
  @Obfuscation.Descriptor(descriptor = "Llk;")
  public static RecentCache locModelCache;
  @Obfuscation.MemberAlias("aa")
  @Obfuscation.Descriptor(descriptor = "Llk;")
  public static RecentCache locCache;
  @Obfuscation.MemberAlias("ac")
  @Obfuscation.Descriptor(descriptor = "[Lkq;")
  public static Model[] modelParts;
  @Obfuscation.MemberAlias("by")
  public int[] childIds;
  @Obfuscation.MemberAlias("bk")
  public int[] altModelIds;
  @Obfuscation.MemberAlias("bq")
  @Obfuscation.Descriptor(descriptor = "Ltz;")
  public LinkList linkList;
  @Obfuscation.HashAnnotation(intValue = -1136432127)
  @Obfuscation.MemberAlias("al")
  public int plane;
  @Obfuscation.MemberAlias("az")
  public int[] modelTypes;
  @Obfuscation.MemberAlias("ap")
  public int[] modelIds;
  @Obfuscation.MemberAlias("ax")
  public short[] recolorFrom;
  @Obfuscation.MemberAlias("as")
  public short[] recolorTo;
  @Obfuscation.MemberAlias("ay")
  public short[] retextureFrom;
  @Obfuscation.MemberAlias("ak")
  public short[] retextureTo;
  @Obfuscation.MemberAlias("av")
  public String name;
  @Obfuscation.HashAnnotation(intValue = -4426149)
  @Obfuscation.MemberAlias("aj")
  public int sizeX;
  @Obfuscation.HashAnnotation(intValue = 1204643739)
  @Obfuscation.MemberAlias("am")
  public int sizeY;
  @Obfuscation.HashAnnotation(intValue = 606535565)
  @Obfuscation.MemberAlias("aq")
  public int sizeZ;
  @Obfuscation.MemberAlias("ai")
  public boolean solid;
  @Obfuscation.HashAnnotation(intValue = 1627307883)
  @Obfuscation.MemberAlias("aw")
  public int mapFunction;
  @Obfuscation.HashAnnotation(intValue = 332277929)
  @Obfuscation.MemberAlias("ae")
  public int blendLevel;
  @Obfuscation.MemberAlias("an")
  public boolean copyModel;
  @Obfuscation.MemberAlias("ag")
  public boolean secondaryFlag;
  @Obfuscation.HashAnnotation(intValue = -1341489307)
  @Obfuscation.MemberAlias("ad")
  public int hillGroundDot;
  @Obfuscation.HashAnnotation(intValue = -1021782423)
  @Obfuscation.MemberAlias("af")
  public int spacing;
  @Obfuscation.HashAnnotation(intValue = -1618267977)
  @Obfuscation.MemberAlias("be")
  public int translateX;
  @Obfuscation.HashAnnotation(intValue = -1275296293)
  @Obfuscation.MemberAlias("bd")
  public int translateY;
  @Obfuscation.MemberAlias("bl")
  public String[] actions;
  @Obfuscation.HashAnnotation(intValue = 1613863983)
  @Obfuscation.MemberAlias("bi")
  public int mapSceneId;
  @Obfuscation.HashAnnotation(intValue = -1993004129)
  @Obfuscation.MemberAlias("bv")
  public int mapIconId;
  @Obfuscation.MemberAlias("bf")
  public boolean swapped;
  @Obfuscation.MemberAlias("bg")
  public boolean castsShadow;
  @Obfuscation.HashAnnotation(intValue = 1680942827)
  @Obfuscation.MemberAlias("ba")
  public int scaleX;
  @Obfuscation.HashAnnotation(intValue = 1228566015)
  @Obfuscation.MemberAlias("bm")
  public int scaleY;
  @Obfuscation.HashAnnotation(intValue = 1594866813)
  @Obfuscation.MemberAlias("bp")
  public int scaleZ;
  @Obfuscation.HashAnnotation(intValue = 615586201)
  @Obfuscation.MemberAlias("bw")
  public int offsetX;
  @Obfuscation.HashAnnotation(intValue = 361473055)
  @Obfuscation.MemberAlias("bj")
  public int offsetY;
  @Obfuscation.HashAnnotation(intValue = 1432480799)
  @Obfuscation.MemberAlias("bn")
  public int offsetZ;
  @Obfuscation.MemberAlias("bo")
  public boolean interactive;
  @Obfuscation.MemberAlias("bt")
  public boolean isSolid;
  @Obfuscation.HashAnnotation(intValue = -94680451)
  @Obfuscation.MemberAlias("bu")
  public int mapIconType;
  @Obfuscation.HashAnnotation(intValue = 2118709479)
  @Obfuscation.MemberAlias("bh")
  public int varpId;
  @Obfuscation.HashAnnotation(intValue = -800140791)
  @Obfuscation.MemberAlias("bz")
  public int varbitId;
  @Obfuscation.HashAnnotation(intValue = 1636690431)
  @Obfuscation.MemberAlias("bc")
  public int morphIndex;
  @Obfuscation.HashAnnotation(intValue = 1720962395)
  @Obfuscation.MemberAlias("bs")
  public int ambientSoundId;
  @Obfuscation.HashAnnotation(intValue = -2080815669)
  @Obfuscation.MemberAlias("bx")
  public int ambientSoundRange;
  @Obfuscation.HashAnnotation(intValue = 649649503)
  @Obfuscation.MemberAlias("bb")
  public int ambientSoundVolume;
  @Obfuscation.MemberAlias("br")
  public boolean obstructsGround;
  /** The animation the location plays (-1 for none); a location with one is placed as a ModelCache2. */
  public int mapIcon = -1;
  /** A token LunaActivity reads from the environment at start. */
  public static String statusText;

  static {
    // Capacities: 4096 entries, 500 base models, and 30 built models in each of the two
    // per-location caches; modelParts has room for four parts.
    LocType.modelCache = new RecentCache(4096);
    LocType.modelDataCache = new RecentCache(500);
    LocType.locModelCache = new RecentCache(30);
    LocType.locCache = new RecentCache(30);
    LocType.modelParts = new Model[4];
  }

  /**
   * Defaults describe a 1 by 1 location with no model transforms, no variants and no terrain
   * blending; -1 marks an unset id or option.
   */
  public LocType() {
    this.name = "null";
    this.sizeX = 1;
    this.sizeY = 1;
    this.sizeZ = 2;
    this.solid = true;
    this.mapFunction = -1;
    this.blendLevel = -1;
    this.copyModel = false;
    this.secondaryFlag = false;
    this.hillGroundDot = -1;
    this.spacing = 16;
    this.translateX = 0;
    this.translateY = 0;
    this.actions = new String[5];
    this.mapSceneId = -1;
    this.mapIconId = -1;
    this.swapped = false;
    this.castsShadow = true;
    this.scaleX = 128;
    this.scaleY = 128;
    this.scaleZ = 128;
    this.offsetX = 0;
    this.offsetY = 0;
    this.offsetZ = 0;
    this.interactive = false;
    this.isSolid = false;
    this.mapIconType = -1;
    this.varpId = -1;
    this.varbitId = -1;
    this.morphIndex = -1;
    this.ambientSoundId = 0;
    this.ambientSoundRange = 0;
    this.ambientSoundVolume = 0;
    this.obstructsGround = true;
  }

  /**
   * Returns the ViewportEntry for id from ViewportEntry.pool, or decodes it from
   * ViewportEntry.archive via getFile(8, id). The data is a run of one-byte opcodes, each followed
   * by its fields, and opcode 0 ends it. A missing file still yields a default entry, and either
   * way the result is pooled, so the next call for the same id returns that same object.
   */
  @Obfuscation.MemberAlias("at")
  @Obfuscation.Descriptor(descriptor = "(II)Lhp;")
  public static ViewportEntry loadDefinition(int id) {
    ViewportEntry cached = (ViewportEntry)ViewportEntry.pool.get((long)id);
    if (cached != null) {
      return cached;
    } else {
      byte[] data = ViewportEntry.archive.getFile(8, id, (int[])null);
      ViewportEntry config = new ViewportEntry();
      if (data != null) {
        ByteReader reader = new ByteReader(data);
        while (true) {
          int opcode = reader.readUnsignedByte();
          if (opcode == 0) {
            break;
          }
          if (opcode == 1) {
            config.first = (char)reader.readUnsignedByte();
          } else if (opcode == 2) {
            config.second = (char)reader.readUnsignedByte();
          } else if (opcode == 3) {
            config.label = reader.readString();
          } else if (opcode == 4) {
            config.limit = reader.readInt();
          } else if (opcode == 5) {
            // Opcodes 5 and 6 both size values by a 16-bit count; 5 pairs each int with a string
            // in names, and 6 pairs it with a second int in indexes.
            int count = reader.readUnsignedShort();
            config.count = count;
            config.values = new int[count];
            config.names = new String[count];
            for (int index = 0; index < config.count; ++index) {
              config.values[index] = reader.readInt();
              config.names[index] = reader.readString();
            }
          } else if (opcode == 6) {
            int count = reader.readUnsignedShort();
            config.count = count;
            config.values = new int[count];
            config.indexes = new int[count];
            for (int index = 0; index < config.count; ++index) {
              config.values[index] = reader.readInt();
              config.indexes[index] = reader.readInt();
            }
          }
        }
      }
      ViewportEntry.pool.put(config, (long)id);
      return config;
    }
  }

  /**
   * Builds or fetches the entity for this location at a placement type and orientation. When
   * blendLevel is non-negative it then fits the entity to the terrain in heights around world
   * position (x, z), whose reference height is height. Returns null when buildModelData finds no
   * model.
   */
  @Obfuscation.MemberAlias("ac")
  @Obfuscation.Descriptor(descriptor = "(II[[IIIII)Lkt;")
  public final SceneEntity getModel(int type, int orientation, int[][] heights, int x, int height, int z) {
    // Key example: plane 5, type 10 and orientation 2 give 2 + 80 + 5120 = 5202. Keys stay
    // distinct while orientation is below 8 and type below 128. Without modelIds the type is left
    // out, because only type 10 can build then.
    long key = this.modelIds == null ? (long)(orientation + (this.plane << 10)) : (long)(orientation + (type << 3) + (this.plane << 10));
    SceneEntity entity = (SceneEntity)LocType.locModelCache.get(key);
    if (entity == null) {
      Model data = this.buildModelData(type, orientation);
      if (data == null) {
        return null;
      }
      if (!this.copyModel) {
        entity = data.light(this.translateX + 64, this.translateY + 768, -50, -10, -50);
      } else {
        data.reservedA = (short)(this.translateX + 64);
        data.reservedB = (short)(this.translateY + 768);
        data.computeNormals();
        entity = data;
      }
      LocType.locModelCache.put(entity, key);
    }
    // The cached Model is not returned here. Each caller gets a new Model whose faceType array is
    // its own copy, while every other array is shared with the cached model, so only faceType can
    // be changed without affecting the cache.
    if (this.copyModel) {
      Model source = (Model)entity;
      Model copy = new Model();
      if (source.faceType != null) {
        copy.faceType = new byte[source.faceCount];
        for (int face = 0; face < source.faceCount; ++face) {
          copy.faceType[face] = source.faceType[face];
        }
      }
      copy.vertexCount = source.vertexCount;
      copy.faceCount = source.faceCount;
      copy.textureCount = source.textureCount;
      copy.vertexX = source.vertexX;
      copy.vertexY = source.vertexY;
      copy.vertexZ = source.vertexZ;
      copy.faceVertexA = source.faceVertexA;
      copy.faceVertexB = source.faceVertexB;
      copy.faceVertexC = source.faceVertexC;
      copy.faceAlpha = source.faceAlpha;
      copy.faceFlags = source.faceFlags;
      copy.faceTextureMap = source.faceTextureMap;
      copy.faceColor = source.faceColor;
      copy.faceTexture = source.faceTexture;
      copy.defaultAlpha = source.defaultAlpha;
      copy.textureType = source.textureType;
      copy.textureVertexX = source.textureVertexX;
      copy.textureVertexY = source.textureVertexY;
      copy.textureVertexZ = source.textureVertexZ;
      copy.faceGroup = source.faceGroup;
      copy.faceLevel = source.faceLevel;
      copy.groupedFaces = source.groupedFaces;
      copy.levelFaces = source.levelFaces;
      copy.faceNormals = source.faceNormals;
      copy.vertexNormals = source.vertexNormals;
      copy.reservedA = source.reservedA;
      copy.reservedB = source.reservedB;
      entity = copy;
    }
    // A LitModel bends itself through animate; a plain Model is contoured below by giving it new
    // vertex heights.
    if (this.blendLevel >= 0) {
      if (entity instanceof LitModel) {
        entity = ((LitModel)entity).animate(heights, x, height, z, true, this.blendLevel);
      } else if (entity instanceof Model) {
        Model model = (Model)entity;
        model.computeBounds();
        int minX = x + model.minX;
        int maxX = x + model.maxX;
        int minZ = z + model.minZ;
        int maxZ = z + model.maxZ;
        // The model's world extent must lie inside heights, with room for the +1 corner index used
        // when interpolating, or the model is returned unchanged. Example: x = 1000 with bounds
        // -64..64 gives tiles 936 >> 7 = 7 up to (1064 + 127) >> 7 = 9.
        if (minX >= 0 && (maxX + 128 >> 7) < heights.length && minZ >= 0 && (maxZ + 128 >> 7) < heights[0].length) {
          minX >>= 7;
          maxX = maxX + 127 >> 7;
          minZ >>= 7;
          maxZ = maxZ + 127 >> 7;
          // only rebuild the vertex heights when the ground under the model is not flat
          if (height != heights[minX][minZ] || height != heights[maxX][minZ] || height != heights[minX][maxZ] || height != heights[maxX][maxZ]) {
            // The contoured model shares every array except vertexY, so the source model's heights
            // stay untouched.
            Model contoured = new Model();
            contoured.vertexCount = model.vertexCount;
            contoured.faceCount = model.faceCount;
            contoured.textureCount = model.textureCount;
            contoured.vertexX = model.vertexX;
            contoured.vertexZ = model.vertexZ;
            contoured.faceVertexA = model.faceVertexA;
            contoured.faceVertexB = model.faceVertexB;
            contoured.faceVertexC = model.faceVertexC;
            contoured.faceType = model.faceType;
            contoured.faceAlpha = model.faceAlpha;
            contoured.faceFlags = model.faceFlags;
            contoured.faceTextureMap = model.faceTextureMap;
            contoured.faceColor = model.faceColor;
            contoured.faceTexture = model.faceTexture;
            contoured.defaultAlpha = model.defaultAlpha;
            contoured.textureType = model.textureType;
            contoured.textureVertexX = model.textureVertexX;
            contoured.textureVertexY = model.textureVertexY;
            contoured.textureVertexZ = model.textureVertexZ;
            contoured.faceGroup = model.faceGroup;
            contoured.faceLevel = model.faceLevel;
            contoured.groupedFaces = model.groupedFaces;
            contoured.levelFaces = model.levelFaces;
            contoured.reservedA = model.reservedA;
            contoured.reservedB = model.reservedB;
            contoured.vertexY = new int[contoured.vertexCount];
            if (this.blendLevel == 0) {
              for (int vertex = 0; vertex < contoured.vertexCount; ++vertex) {
                int worldX = x + model.vertexX[vertex];
                int worldZ = z + model.vertexZ[vertex];
                int fracX = worldX & 127;
                int fracZ = worldZ & 127;
                int tileX = worldX >> 7;
                int tileZ = worldZ >> 7;
                // bilinear interpolation of the tile heights under the vertex
                int bottom = heights[tileX + 1][tileZ] * fracX + heights[tileX][tileZ] * (128 - fracX) >> 7;
                int top = fracX * heights[tileX + 1][tileZ + 1] + heights[tileX][tileZ + 1] * (128 - fracX) >> 7;
                // Example: corner heights 0 and 128 along x with fracX 64 give 64 on that edge;
                // the same weighting then blends the two edges by fracZ.
                int ground = top * fracZ + (128 - fracZ) * bottom >> 7;
                // Each vertex keeps its offset from the reference height, now measured from the
                // ground under it.
                contoured.vertexY[vertex] = ground + model.vertexY[vertex] - height;
              }
            } else {
              for (int vertex = 0; vertex < contoured.vertexCount; ++vertex) {
                int[] vertexY = model.vertexY;
                // Depth scales the vertex's height below the origin against entity.height in
                // 16.16 fixed point. Only vertices shallower than blendLevel are bent, and the
                // bend fades linearly to zero at blendLevel.
                int depth = (-vertexY[vertex] << 16) / entity.height;
                // Example: with blendLevel 32768 and depth 16384, half of ground - height is
                // applied; a vertex at y 0 has depth 0 and gets the full offset.
                if (depth < this.blendLevel) {
                  int worldX = x + model.vertexX[vertex];
                  int worldZ = z + model.vertexZ[vertex];
                  int fracX = worldX & 127;
                  int fracZ = worldZ & 127;
                  int tileX = worldX >> 7;
                  int tileZ = worldZ >> 7;
                  int bottom = heights[tileX + 1][tileZ] * fracX + heights[tileX][tileZ] * (128 - fracX) >> 7;
                  int top = fracX * heights[tileX + 1][tileZ + 1] + heights[tileX][tileZ + 1] * (128 - fracX) >> 7;
                  int ground = top * fracZ + (128 - fracZ) * bottom >> 7;
                  contoured.vertexY[vertex] = (ground - height) * (this.blendLevel - depth) / this.blendLevel + vertexY[vertex];
                } else contoured.vertexY[vertex] = vertexY[vertex];
              }
            }
            // clearCaches runs because the vertex heights now differ from the source model.
            contoured.clearCaches();
            entity = contoured;
          }
        }
      }
    }
    return entity;
  }

  /**
   * Produces a new transformed Model for a placement type and orientation. Returns null when the
   * location has no model for that type or a model file fails to load. The copy made by new
   * Model(...) is what the later steps rotate, recolor, retexture, scale and offset.
   */
  @Obfuscation.MemberAlias("ap")
  @Obfuscation.Descriptor(descriptor = "(III)Lkq;")
  public final Model buildModelData(int type, int orientation) {
    Model base;
    if (this.modelIds != null) {
      int index = -1;
      // The first entry of modelIds equal to type wins, and its index selects the model id from
      // modelTypes.
      for (int candidate = 0; candidate < this.modelIds.length; ++candidate) {
        if (this.modelIds[candidate] == type) {
          index = candidate;
          break;
        }
      }
      if (index == -1) {
        return null;
      }
      int modelId = this.modelTypes[index];
      // Orientations 4 to 7 flip the mirroring. Mirrored variants are cached under id + 65536 and
      // loaded with the low 16 bits, so id 1234 mirrored uses key 66770 but loads file 1234.
      boolean mirrored = this.swapped ^ orientation > 3;
      if (mirrored) {
        modelId += 65536;
      }
      long key = (long)modelId;
      base = (Model)LocType.modelDataCache.get(key);
      if (base == null) {
        base = Model.loadModel(LocType.textures, modelId & '\uffff');
        if (base == null) {
          return null;
        }
        if (mirrored) {
          base.mirror();
        }
        LocType.modelDataCache.put(base, key);
      }
    } else {
      // Without modelIds only type 10 has a model, and every modelTypes entry is one of its parts.
      if (type != 10) {
        return null;
      }
      if (this.modelTypes == null) {
        return null;
      }
      boolean mirrored = this.swapped;
      if (type == 2 && orientation > 3) {
        mirrored = !mirrored;
      }
      int partCount = this.modelTypes.length;
      base = null;
      for (int part = 0; part < partCount; ++part) {
        int modelId = this.modelTypes[part];
        if (mirrored) {
          modelId += 65536;
        }
        base = (Model)LocType.modelDataCache.get((long)modelId);
        if (base == null) {
          base = Model.loadModel(LocType.textures, modelId & '\uffff');
          if (base == null) {
            return null;
          }
          if (mirrored) {
            base.mirror();
          }
          LocType.modelDataCache.put(base, (long)modelId);
        }
        // A single part is used as it is; several parts are staged in modelParts and merged into
        // one Model.
        if (partCount > 1) {
          LocType.modelParts[part] = base;
        }
      }
      if (partCount > 1) {
        base = new Model(LocType.modelParts, partCount);
      }
    }
    // 128 is the identity scale on each axis.
    boolean scaled = this.scaleX != 128 || this.scaleY != 128 || this.scaleZ != 128;
    boolean translated = this.offsetX != 0 || this.offsetY != 0 || this.offsetZ != 0;
    // Each flag is true exactly when the matching later step is skipped: vertex changes
    // (orientation, scale, offset), recoloring and retexturing.
    Model model = new Model(base, orientation == 0 && !scaled && !translated, this.recolorFrom == null, this.retextureFrom == null);
    if (type == 4 && orientation > 3) {
      // rotate by an eighth of a turn for diagonal wall decorations
      int sin = Model.sinTable[256];
      int cos = Model.cosTable[256];
      for (int vertex = 0; vertex < model.vertexCount; ++vertex) {
        int rotatedX = model.vertexX[vertex] * cos + model.vertexZ[vertex] * sin >> 16;
        model.vertexZ[vertex] = model.vertexZ[vertex] * cos - model.vertexX[vertex] * sin >> 16;
        model.vertexX[vertex] = rotatedX;
      }
      model.clearCaches();
      model.translate(45, 0, -45);
    }
    // Quarter turns come from the low two bits, so orientations 4 to 7 rotate like 0 to 3. Example
    // for vertex (10, 0): turn 1 gives (0, -10), turn 2 gives (-10, 0), and turn 3 gives (0, 10).
    int rotation = orientation & 3;
    if (rotation == 1) {
      for (int vertex = 0; vertex < model.vertexCount; ++vertex) {
        int oldX = model.vertexX[vertex];
        model.vertexX[vertex] = model.vertexZ[vertex];
        model.vertexZ[vertex] = -oldX;
      }
      model.clearCaches();
    } else if (rotation == 2) {
      for (int vertex = 0; vertex < model.vertexCount; ++vertex) {
        model.vertexX[vertex] = -model.vertexX[vertex];
        model.vertexZ[vertex] = -model.vertexZ[vertex];
      }
      model.clearCaches();
    } else if (rotation == 3) {
      for (int vertex = 0; vertex < model.vertexCount; ++vertex) {
        int oldZ = model.vertexZ[vertex];
        model.vertexZ[vertex] = model.vertexX[vertex];
        model.vertexX[vertex] = -oldZ;
      }
      model.clearCaches();
    }
    if (this.recolorFrom != null) {
      // recolorTo must be at least as long as recolorFrom, and pairs are applied in order.
      for (int index = 0; index < this.recolorFrom.length; ++index) {
        model.replaceFaceColor(this.recolorFrom[index], this.recolorTo[index]);
      }
    }
    if (this.retextureFrom != null) {
      for (int index = 0; index < this.retextureFrom.length; ++index) {
        model.replaceFaceTexture(this.retextureFrom[index], this.retextureTo[index]);
      }
    }
    // Scaling comes before the offset so the offsets themselves are not scaled.
    if (scaled) {
      model.scale(this.scaleX, this.scaleY, this.scaleZ);
    }
    if (translated) {
      model.translate(this.offsetX, this.offsetY, this.offsetZ);
    }
    return model;
  }

  /**
   * Reports whether the location has a morphIndex or altModelIds or, when it has variants, whether
   * any non -1 child does. With childIds set, only the children are checked, one level deep, each
   * fetched through ObjectLoader.getLocType.
   */
  @Obfuscation.MemberAlias("ak")
  @Obfuscation.Descriptor(descriptor = "(B)Z")
  public final boolean hasAltModels() {
    if (this.childIds == null) {
      return this.morphIndex != -1 || this.altModelIds != null;
    }
    for (int index = 0; index < this.childIds.length; ++index) {
      if (this.childIds[index] != -1) {
        LocType child = ObjectLoader.getLocType(this.childIds[index]);
        if (child.morphIndex != -1 || child.altModelIds != null) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Reports whether the model files buildModelData would load for this type are loaded in
   * textures, using the same choice: only the matching modelIds entry, or every part for type 10.
   * Cases where buildModelData builds nothing report true. The bitwise &= queries every part even
   * after one is found missing.
   */
  @Obfuscation.MemberAlias("au")
  @Obfuscation.Descriptor(descriptor = "(II)Z")
  public final boolean texturesReady(int type) {
    if (this.modelIds != null) {
      for (int index = 0; index < this.modelIds.length; ++index) {
        if (this.modelIds[index] == type) {
          return LocType.textures.isLoaded(this.modelTypes[index] & '\uffff', 0);
        }
      }
      return true;
    } else if (this.modelTypes == null) {
      return true;
    } else if (type != 10) {
      return true;
    } else {
      boolean ready = true;
      for (int index = 0; index < this.modelTypes.length; ++index) {
        ready &= LocType.textures.isLoaded(this.modelTypes[index] & '\uffff', 0);
      }
      return ready;
    }
  }

  /**
   * Works like getModel but always lights the model, caches it in locCache, and bends it only
   * through LitModel.animate. The key layout is the same, and the result is null when
   * buildModelData returns null.
   */
  @Obfuscation.MemberAlias("al")
  @Obfuscation.Descriptor(descriptor = "(II[[IIIII)Lka;")
  public final LitModel getSimpleModel(int type, int orientation, int[][] heights, int x, int height, int z) {
    long key = this.modelIds == null ? (long)((this.plane << 10) + orientation) : (long)((type << 3) + orientation + (this.plane << 10));
    LitModel model = (LitModel)LocType.locCache.get(key);
    if (model == null) {
      Model data = this.buildModelData(type, orientation);
      if (data == null) {
        return null;
      }
      model = data.light(this.translateX + 64, this.translateY + 768, -50, -10, -50);
      LocType.locCache.put(model, key);
    }
    if (this.blendLevel >= 0) {
      model = model.animate(heights, x, height, z, true, this.blendLevel);
    }
    return model;
  }

  /**
   * Requires childIds. State comes from the varp when varpId is set, else from BitUtil.values at
   * varbitId, and otherwise stays -1. States 0 to length - 2 index childIds directly; anything
   * else, -1 included, takes the last entry. Example with four ids: state 2 picks childIds[2], and
   * state 7 picks childIds[3]. Returns null for an id of -1.
   */
  @Obfuscation.MemberAlias("av")
  @Obfuscation.Descriptor(descriptor = "(I)Lhs;")
  public final LocType getChild() {
    int state = -1;
    if (this.varpId != -1) {
      state = WidgetEntryList.lookupBits(this.varpId);
    } else if (this.varbitId != -1) {
      state = BitUtil.values[this.varbitId];
    }
    int childId;
    if (state >= 0 && state < this.childIds.length - 1) {
      childId = this.childIds[state];
    } else {
      childId = this.childIds[this.childIds.length - 1];
    }
    return childId == -1 ? null : ObjectLoader.getLocType(childId);
  }
}
