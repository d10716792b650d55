/*
 * Holds a triangle mesh as parallel per-vertex and per-face arrays and decodes it from one of four
 * byte layouts, chosen by the data's last two bytes. It can also copy, merge, move, scale, mirror
 * and recolor the mesh. translate, scale and mirror change positions in place and then call
 * clearCaches, so cached bounds and normals are rebuilt on next use. markSharedFaces blends vertex
 * normal sums between two models where their vertices coincide, so it has effect only when run
 * before light. light computes normals if needed and returns a LitModel with shaded colors,
 * sharing most arrays with it. light also turns the per-vertex group ids and per-face level ids
 * into index lists and then clears those id arrays on this model.
 */
package app.scene;

import app.annotation.Descriptor;
import app.annotation.MemberAlias;

/**
 * Optional arrays stay null when a model has none of that data. light treats a null faceType as
 * type 0, null faceFlags as 0 and a null faceTexture as texture -1 for every face.
 */
@MemberAlias("kq")
public final class Model extends SceneEntity {
    /**
     * Generation number for markSharedFaces. Each call increments it and stamps matched vertices
     * with the new value, so a stamp counts only when it equals the current counter and the stamp
     * tables never need clearing between calls.
     */
    @MemberAlias("by")
    public static int markCounter;
    /**
     * Stamp per vertex index of the first model given to markSharedFaces. It has 10000 entries, so
     * that model's vertex indices must stay below 10000.
     */
    @MemberAlias("bt")
    public static int[] stampA;
    /**
     * Stamp per vertex index of the second model given to markSharedFaces, with the same
     * 10000-entry limit as stampA.
     */
    @MemberAlias("bu")
    public static int[] stampB;
    @MemberAlias("bh")
    public static int[] sinTable;
    @MemberAlias("bz")
    public static int[] cosTable;
    /**
     * Largest vertex y, set by computeBounds and read by markSharedFaces. It is current only while
     * boundsValid is true.
     */
    @MemberAlias("bp")
    public int maxY;
    /**
     * Smallest vertex x, started at 999999 so any real vertex lowers it. With no vertices it stays
     * at that start value and maxX stays at -999999.
     */
    @MemberAlias("bw")
    public int minX;
    @MemberAlias("bj")
    public int maxX;
    /**
     * The z range starts at -99999 for maxZ and 99999 for minZ. With no vertices maxZ stays below
     * minZ, so every z range test in markSharedFaces fails.
     */
    @MemberAlias("bn")
    public int maxZ;
    @MemberAlias("bo")
    public int minZ;
    /**
     * Number of live vertices. After the merging constructor it can be smaller than the vertex
     * arrays' length, because equal positions are folded into one entry, so loops must use this
     * count and not array lengths.
     */
    @MemberAlias("ao")
    public int vertexCount;
    /**
     * Number of triangles. Every per-face array is indexed from 0 to faceCount - 1.
     */
    @MemberAlias("ac")
    public int faceCount;
    /**
     * Alpha for all faces when faceAlpha is null. The decoders set it from the header's alpha mode
     * when that mode is not 255, and the merging constructor leaves it at -1 if every part had its
     * own faceAlpha array.
     */
    @MemberAlias("am")
    public byte defaultAlpha;
    /**
     * Set by computeBounds and cleared by clearCaches. While it is true, computeBounds returns at
     * once and the bounds fields are taken as current.
     */
    @MemberAlias("bm")
    public boolean boundsValid;
    /**
     * Number of entries in textureType and in the three textureVertex arrays.
     */
    @MemberAlias("aq")
    public int textureCount;
    /**
     * Vertex positions are stored as three parallel arrays. The decoders rebuild them from
     * per-axis deltas, and translate, scale and mirror change them in place.
     */
    @MemberAlias("ab")
    public int[] vertexX;
    @MemberAlias("au")
    public int[] vertexY;
    @MemberAlias("aa")
    public int[] vertexZ;
    /**
     * Per-face color. shadeColor scales the low 7 bits by the lighting and keeps the upper bits as
     * they are. A face decoded as textured from a face-info byte gets 127 here, and its texture id
     * moves to faceTexture.
     */
    @MemberAlias("ak")
    public short[] faceColor;
    /**
     * Texture id per face, or -1 for an untextured face. When the array is null, light reads -1
     * for every face.
     */
    @MemberAlias("aj")
    public short[] faceTexture;
    /**
     * Per-face flag byte. light turns -2 into face type 3 and -1 into face type 2 before shading,
     * whatever faceType says.
     */
    @MemberAlias("as")
    public byte[] faceFlags;
    /**
     * First corner of each face. Together with faceVertexB and faceVertexC it fixes the corner
     * order, which computeNormals uses as AB x AC and which mirror swaps to keep the normals'
     * sense.
     */
    @MemberAlias("al")
    public int[] faceVertexA;
    @MemberAlias("az")
    public int[] faceVertexB;
    @MemberAlias("ap")
    public int[] faceVertexC;
    /**
     * Shading kind per face. Type 0 adds into the vertex normals and is shaded per corner, and
     * type 1 gets one face normal and one color. light sends any other value down its marker
     * paths. A null array means every face is type 0.
     */
    @MemberAlias("av")
    public byte[] faceType;
    /**
     * Per-face alpha. It exists when the header's alpha mode is 255, or when merged parts disagree
     * on alpha.
     */
    @MemberAlias("ax")
    public byte[] faceAlpha;
    /**
     * Per-face index into the texture mapping arrays, stored as a byte and read with & 255. -1
     * means the face has no separate mapping.
     */
    @MemberAlias("ay")
    public byte[] faceTextureMap;
    /**
     * Kind of each texture mapping. Only type 0 entries carry the three vertex indices in
     * textureVertexX/Y/Z, and light keeps only used type 0 entries.
     */
    @MemberAlias("ai")
    public byte[] textureType;
    /**
     * For a type 0 mapping these three arrays hold vertex indices stored as shorts. Readers mask
     * them with 0xffff, so indices up to 65535 survive the signed store.
     */
    @MemberAlias("aw")
    public short[] textureVertexX;
    @MemberAlias("ae")
    public short[] textureVertexY;
    @MemberAlias("an")
    public short[] textureVertexZ;
    /**
     * Holds one group id per vertex: it is sized and indexed by vertex. light converts it into
     * groupedFaces and then sets it to null, and that conversion needs every id to be under 256.
     */
    @MemberAlias("ag")
    public int[] faceGroup;
    /**
     * One level id per face. light builds levelFaces from it, which needs every id to be under
     * 256, and then sets it to null.
     */
    @MemberAlias("ad")
    public int[] faceLevel;
    /**
     * For each group id, the vertex indices in that group in ascending order. light builds it from
     * faceGroup.
     */
    @MemberAlias("af")
    public int[][] groupedFaces;
    /**
     * For each level id, the face indices at that level in ascending order. light builds it from
     * faceLevel.
     */
    @MemberAlias("be")
    public int[][] levelFaces;
    /**
     * Per-vertex accumulator made by computeNormals. width, height and offsetX sum the x, y and z
     * of the length-256 normals of every type 0 face touching the vertex, and offsetY counts those
     * faces. light divides by that count to average.
     */
    @MemberAlias("bv")
    @Descriptor(descriptor = "[Lky;")
    public SpriteLoader[] vertexNormals;
    /**
     * Normal of each type 1 face: rowIndex, colIndex and level hold x, y and z scaled to a length
     * of about 256. Entries for other faces stay null.
     */
    @MemberAlias("bi")
    @Descriptor(descriptor = "[Lkp;")
    public IntTriple[] faceNormals;
    /**
     * Per-vertex sums blended with a touching model by markSharedFaces. Where an entry is
     * non-null, light uses it instead of the vertexNormals entry.
     */
    @MemberAlias("bf")
    @Descriptor(descriptor = "[Lky;")
    public SpriteLoader[] sharedVertexNormals;
    /**
     * Per-vertex label lists that come in pairs. The decoders read two values per label, so
     * vertexLabelsA[v] and vertexLabelsB[v] get equal lengths.
     */
    @MemberAlias("bd")
    public int[][] vertexLabelsA;
    @MemberAlias("bl")
    public int[][] vertexLabelsB;
    @MemberAlias("bg")
    public short reservedA;
    @MemberAlias("ba")
    public short reservedB;

    /**
     * Creates a model with zero vertices and faces and every array null.
     */
    public Model() {
        this.vertexCount = 0;
        this.faceCount = 0;
        this.defaultAlpha = 0;
        this.boundsValid = false;
    }

    /**
     * Builds a model from source, sharing or copying the vertex, color and texture arrays
     * according to the three flags. Every other array, including face corners, types and normals,
     * is shared by reference, so changes made through either model reach both. mirror swaps the
     * shared faceVertexA and faceVertexC arrays, so mirroring a copy also reorders the source's
     * corners.
     */
    @Descriptor(descriptor = "(Lkq;ZZZZ)V")
    public Model(Model source, boolean shareVertices, boolean shareColors, boolean shareTextures) {
        this.vertexCount = 0;
        this.faceCount = 0;
        this.defaultAlpha = 0;
        this.boundsValid = false;
        this.vertexCount = source.vertexCount;
        this.faceCount = source.faceCount;
        this.textureCount = source.textureCount;
        if (shareVertices) {
            this.vertexX = source.vertexX;
            this.vertexY = source.vertexY;
            this.vertexZ = source.vertexZ;
        } else {
            this.vertexX = new int[this.vertexCount];
            this.vertexY = new int[this.vertexCount];
            this.vertexZ = new int[this.vertexCount];

            for (int vertex = 0; vertex < this.vertexCount; ++vertex) {
                this.vertexX[vertex] = source.vertexX[vertex];
                this.vertexY[vertex] = source.vertexY[vertex];
                this.vertexZ[vertex] = source.vertexZ[vertex];
            }
        }

        if (shareColors) {
            this.faceColor = source.faceColor;
        } else {
            this.faceColor = new short[this.faceCount];

            for (int face = 0; face < this.faceCount; ++face) {
                this.faceColor[face] = source.faceColor[face];
            }
        }

        // A null source faceTexture is shared as null even when copying is asked for, since there
        // is nothing to copy.
        if (!shareTextures && source.faceTexture != null) {
            this.faceTexture = new short[this.faceCount];

            for (int face = 0; face < this.faceCount; ++face) {
                this.faceTexture[face] = source.faceTexture[face];
            }
        } else {
            this.faceTexture = source.faceTexture;
        }

        this.faceFlags = source.faceFlags;
        this.faceVertexA = source.faceVertexA;
        this.faceVertexB = source.faceVertexB;
        this.faceVertexC = source.faceVertexC;
        this.faceType = source.faceType;
        this.faceAlpha = source.faceAlpha;
        this.faceTextureMap = source.faceTextureMap;
        this.defaultAlpha = source.defaultAlpha;
        this.textureType = source.textureType;
        this.textureVertexX = source.textureVertexX;
        this.textureVertexY = source.textureVertexY;
        this.textureVertexZ = source.textureVertexZ;
        this.faceGroup = source.faceGroup;
        this.faceLevel = source.faceLevel;
        this.groupedFaces = source.groupedFaces;
        this.levelFaces = source.levelFaces;
        this.vertexNormals = source.vertexNormals;
        this.faceNormals = source.faceNormals;
        this.sharedVertexNormals = source.sharedVertexNormals;
        this.vertexLabelsA = source.vertexLabelsA;
        this.vertexLabelsB = source.vertexLabelsB;
        this.reservedA = source.reservedA;
        this.reservedB = source.reservedB;
    }

    /**
     * Joins the first count entries of models into one, skipping null entries. A first pass sums
     * the sizes and notes which optional arrays any part has. A second pass copies faces and
     * texture mappings, sending every vertex index through addVertex so that equal positions
     * become one vertex. The arrays are sized for the summed vertex count, so vertexCount may end
     * up smaller than their length.
     */
    @Descriptor(descriptor = "([Lkq;I)V")
    public Model(Model[] models, int count) {
        this.boundsValid = false;
        this.vertexCount = 0;
        this.faceCount = 0;
        this.textureCount = 0;
        // -1 marks that no part without faceAlpha has been seen yet. The first such part sets the
        // shared default.
        this.defaultAlpha = -1;
        boolean hasTypes = false;
        boolean hasAlpha = false;
        boolean hasFlags = false;
        boolean hasLevels = false;
        boolean hasTextures = false;
        boolean hasTextureMap = false;
        boolean hasLabels = false;

        int index;
        Model model;
        for (index = 0; index < count; ++index) {
            model = models[index];
            if (model != null) {
                this.vertexCount += model.vertexCount;
                this.faceCount += model.faceCount;
                this.textureCount += model.textureCount;
                // A part with no faceAlpha uses one alpha for all its faces. If two such parts
                // differ, or any part has per-face alpha, the result needs a faceAlpha array.
                // Example: parts with defaults 0 and 0 keep defaultAlpha 0 and get no array.
                // Defaults 0 and 5 get an array that holds 0 for the first part's faces and 5 for
                // the second part's.
                if (model.faceAlpha == null) {
                    if (this.defaultAlpha == -1) {
                        this.defaultAlpha = model.defaultAlpha;
                    }

                    if (this.defaultAlpha != model.defaultAlpha) {
                        hasAlpha = true;
                    }
                } else {
                    hasAlpha = true;
                }

                hasTypes |= model.faceType != null;
                hasFlags |= model.faceFlags != null;
                hasLevels |= model.faceLevel != null;
                hasTextures |= model.faceTexture != null;
                hasTextureMap |= model.faceTextureMap != null;
                hasLabels |= model.vertexLabelsA != null;
            }
        }

        // The summed vertex count is an upper bound, because addVertex only ever reuses or appends
        // entries. faceGroup is allocated even when no part has groups, and it then stays all
        // zeros.
        this.vertexX = new int[this.vertexCount];
        this.vertexY = new int[this.vertexCount];
        this.vertexZ = new int[this.vertexCount];
        this.faceGroup = new int[this.vertexCount];
        this.faceVertexA = new int[this.faceCount];
        this.faceVertexB = new int[this.faceCount];
        this.faceVertexC = new int[this.faceCount];
        if (hasTypes) {
            this.faceType = new byte[this.faceCount];
        }

        if (hasAlpha) {
            this.faceAlpha = new byte[this.faceCount];
        }

        if (hasFlags) {
            this.faceFlags = new byte[this.faceCount];
        }

        if (hasLevels) {
            this.faceLevel = new int[this.faceCount];
        }

        if (hasTextures) {
            this.faceTexture = new short[this.faceCount];
        }

        if (hasTextureMap) {
            this.faceTextureMap = new byte[this.faceCount];
        }

        if (hasLabels) {
            this.vertexLabelsA = new int[this.vertexCount][];
            this.vertexLabelsB = new int[this.vertexCount][];
        }

        this.faceColor = new short[this.faceCount];
        if (this.textureCount > 0) {
            this.textureType = new byte[this.textureCount];
            this.textureVertexX = new short[this.textureCount];
            this.textureVertexY = new short[this.textureCount];
            this.textureVertexZ = new short[this.textureCount];
        }

        // The counts are reset so the second pass can regrow them. faceCount and textureCount act
        // as write cursors, and addVertex advances vertexCount.
        this.vertexCount = 0;
        this.faceCount = 0;
        this.textureCount = 0;

        for (index = 0; index < count; ++index) {
            model = models[index];
            if (model != null) {
                int element;
                for (element = 0; element < model.faceCount; ++element) {
                    // Faces from a part that lacks faceType, faceFlags or faceLevel keep the
                    // merged array's zero default. Alpha, texture and texture map get explicit
                    // fill values below.
                    if (hasTypes && model.faceType != null) {
                        this.faceType[this.faceCount] = model.faceType[element];
                    }

                    if (hasAlpha) {
                        if (model.faceAlpha != null) {
                            this.faceAlpha[this.faceCount] = model.faceAlpha[element];
                        } else {
                            this.faceAlpha[this.faceCount] = model.defaultAlpha;
                        }
                    }

                    if (hasFlags && model.faceFlags != null) {
                        this.faceFlags[this.faceCount] = model.faceFlags[element];
                    }

                    if (hasLevels && model.faceLevel != null) {
                        this.faceLevel[this.faceCount] = model.faceLevel[element];
                    }

                    if (hasTextures) {
                        if (model.faceTexture != null) {
                            this.faceTexture[this.faceCount] = model.faceTexture[element];
                        } else {
                            this.faceTexture[this.faceCount] = -1;
                        }
                    }

                    if (hasTextureMap) {
                        // A part's mapping index is shifted by the number of mappings already
                        // copied, so each part's faces keep pointing at that part's own mappings.
                        // Example: index 1 in a second part, after a first part with 3 mappings,
                        // becomes 4. The result is stored as a byte.
                        if (model.faceTextureMap != null && model.faceTextureMap[element] != -1) {
                            this.faceTextureMap[this.faceCount] = (byte) (this.textureCount + model.faceTextureMap[element]);
                        } else {
                            this.faceTextureMap[this.faceCount] = -1;
                        }
                    }

                    this.faceColor[this.faceCount] = model.faceColor[element];
                    // Each corner is looked up by position, so a vertex shared by two parts
                    // becomes a single vertex of the merged model.
                    this.faceVertexA[this.faceCount] = this.addVertex(model, model.faceVertexA[element]);
                    this.faceVertexB[this.faceCount] = this.addVertex(model, model.faceVertexB[element]);
                    this.faceVertexC[this.faceCount] = this.addVertex(model, model.faceVertexC[element]);
                    ++this.faceCount;
                }

                for (element = 0; element < model.textureCount; ++element) {
                    // The type is copied for every mapping, but only type 0 mappings carry vertex
                    // indices to remap. Other types keep zeros there.
                    if ((this.textureType[this.textureCount] = model.textureType[element]) == 0) {
                        this.textureVertexX[this.textureCount] = (short) this.addVertex(model, model.textureVertexX[element]);
                        this.textureVertexY[this.textureCount] = (short) this.addVertex(model, model.textureVertexY[element]);
                        this.textureVertexZ[this.textureCount] = (short) this.addVertex(model, model.textureVertexZ[element]);
                    }

                    ++this.textureCount;
                }
            }
        }

    }

    /**
     * Asks archive for the bytes of id and decodes them with the byte constructor. It returns null
     * when getFile returns null, so callers must check the result.
     */
    @MemberAlias("at")
    @Descriptor(descriptor = "(Lol;II)Lkq;")
    public static Model loadModel(Archive archive, int id) {
        byte[] data = archive.getFile(id, 0, (int[]) null);
        return data != null ? new Model(data) : null;
    }

    /**
     * Produces a LitModel from a light direction. ambient is added to every lightness, and the
     * light vector's length times contrast divides each dot product. It computes normals first,
     * then compacts the texture mappings that faces really use, shades each face by its type, and
     * turns group and level ids into index lists. Vertex, face-corner and alpha arrays are shared
     * with the result. This model loses faceGroup and faceLevel, so a later call reuses the lists
     * built by the first call.
     */
    @MemberAlias("bd")
    @Descriptor(descriptor = "(IIIII)Lka;")
    public final LitModel light(int ambient, int contrast, int lightX, int lightY, int lightZ) {
        this.computeNormals();
        // Length of the light vector times contrast, over 256; the integer cast happens before the
        // multiply. Example: light (-50, -10, -50) gives sqrt(5100), cast to 71, and with contrast
        // 768 this is 71 * 768 >> 8 = 213.
        int magnitude = (int) Math.sqrt((double) (lightY * lightY + (lightX * lightX + lightZ * lightZ))) * contrast >> 8;
        LitModel lit = new LitModel();
        lit.faceColorA = new int[this.faceCount];
        lit.faceColorB = new int[this.faceCount];
        lit.faceColorC = new int[this.faceCount];
        // Compaction runs only when there are mappings and a face map. Otherwise
        // lit.faceTextureMap is not set here.
        if (this.textureCount > 0 && this.faceTextureMap != null) {
            // count how many faces use each texture, then keep only the used plain ones
            int[] textureUsage = new int[this.textureCount];

            for (int face = 0; face < this.faceCount; ++face) {
                if (this.faceTextureMap[face] != -1) {
                    ++textureUsage[this.faceTextureMap[face] & 255];
                }
            }

            lit.textureCount = 0;

            for (int texture = 0; texture < this.textureCount; ++texture) {
                if (textureUsage[texture] > 0 && this.textureType[texture] == 0) {
                    ++lit.textureCount;
                }
            }

            lit.textureVertexX = new int[lit.textureCount];
            lit.textureVertexY = new int[lit.textureCount];
            lit.textureVertexZ = new int[lit.textureCount];
            int next = 0;

            // textureUsage is reused: after counting, each entry becomes the kept mapping's new
            // index, or -1. Example: usage [3, 0, 1] with all three mappings of type 0 keeps
            // mappings 0 and 2 as 0 and 1, and mapping 1 becomes -1.
            for (int texture = 0; texture < this.textureCount; ++texture) {
                if (textureUsage[texture] > 0 && this.textureType[texture] == 0) {
                    // Indices are widened with & 0xffff, so a stored short such as -1 reads back
                    // as 65535 and not as a negative index.
                    lit.textureVertexX[next] = this.textureVertexX[texture] & '\uffff';
                    lit.textureVertexY[next] = this.textureVertexY[texture] & '\uffff';
                    lit.textureVertexZ[next] = this.textureVertexZ[texture] & '\uffff';
                    textureUsage[texture] = next;
                    ++next;
                } else {
                    textureUsage[texture] = -1;
                }
            }

            lit.faceTextureMap = new byte[this.faceCount];

            for (int face = 0; face < this.faceCount; ++face) {
                if (this.faceTextureMap[face] != -1) {
                    // Faces that point at a dropped mapping get -1 through the remap table.
                    lit.faceTextureMap[face] = (byte) textureUsage[this.faceTextureMap[face] & 255];
                } else {
                    lit.faceTextureMap[face] = -1;
                }
            }
        }

        for (int face = 0; face < this.faceCount; ++face) {
            byte type;
            if (this.faceType == null) {
                type = 0;
            } else {
                type = this.faceType[face];
            }

            byte flags;
            if (this.faceFlags == null) {
                flags = 0;
            } else {
                flags = this.faceFlags[face];
            }

            short texture = this.faceTexture == null ? (short) -1 : this.faceTexture[face];
            // Flag -2 forces type 3 and flag -1 forces type 2, whatever faceType holds for the
            // face.
            if (flags == -2) {
                type = 3;
            }

            if (flags == -1) {
                type = 2;
            }

            // Untextured faces get shaded colors built from faceColor. Textured faces, in the
            // branches further down, store only the clamped lightness.
            if (texture == -1) {
                if (type != 0) {
                    if (type == 1) {
                        IntTriple normal = this.faceNormals[face];
                        // A type 1 face is lit once from its face normal, and the divisor is 1.5
                        // times magnitude. Example: magnitude 213 gives 106 + 213 = 319. Normal
                        // (0, -256, 0) with light (-50, -10, -50) gives a dot product of 2560;
                        // 2560 / 319 = 8, plus ambient 64, is 72. faceColorC = -1 marks that only
                        // faceColorA holds a color.
                        int lightness = (normal.rowIndex * lightX + (normal.level * lightZ + normal.colIndex * lightY)) / (magnitude / 2 + magnitude) + ambient;
                        lit.faceColorA[face] = shadeColor(this.faceColor[face] & '\uffff', lightness);
                        lit.faceColorC[face] = -1;
                    } else if (type == 3) {
                        // Type 3, which comes from flag -2, gets the fixed value 128 in faceColorA
                        // and -1 in faceColorC.
                        lit.faceColorA[face] = 128;
                        lit.faceColorC[face] = -1;
                    } else {
                        // Any other type, including type 2 from flag -1 or from markSharedFaces,
                        // gets only the marker -2 in faceColorC.
                        lit.faceColorC[face] = -2;
                    }
                } else {
                    // Type 0: each corner is lit from its summed normal. The dot product is
                    // divided by that vertex's face count (offsetY) times magnitude, which
                    // averages the sum. A blended entry from markSharedFaces, when present, is
                    // used in place of the vertex's own sum.
                    int color = this.faceColor[face] & '\uffff';
                    SpriteLoader normalA;
                    if (this.sharedVertexNormals != null && this.sharedVertexNormals[this.faceVertexA[face]] != null) {
                        normalA = this.sharedVertexNormals[this.faceVertexA[face]];
                    } else {
                        normalA = this.vertexNormals[this.faceVertexA[face]];
                    }

                    // Example: a vertex shared by two faces with summed normal (0, -512, 0) and
                    // count 2, under light (-50, -10, -50) with magnitude 213, gives 5120 / 426 =
                    // 12 before ambient is added.
                    int lightnessA = (normalA.width * lightX + (normalA.offsetX * lightZ + normalA.height * lightY)) / (normalA.offsetY * magnitude) + ambient;
                    lit.faceColorA[face] = shadeColor(color, lightnessA);
                    SpriteLoader normalB;
                    if (this.sharedVertexNormals != null && this.sharedVertexNormals[this.faceVertexB[face]] != null) {
                        normalB = this.sharedVertexNormals[this.faceVertexB[face]];
                    } else {
                        normalB = this.vertexNormals[this.faceVertexB[face]];
                    }

                    int lightnessB = (normalB.width * lightX + (normalB.offsetX * lightZ + normalB.height * lightY)) / (normalB.offsetY * magnitude) + ambient;
                    lit.faceColorB[face] = shadeColor(color, lightnessB);
                    SpriteLoader normalC;
                    if (this.sharedVertexNormals != null && this.sharedVertexNormals[this.faceVertexC[face]] != null) {
                        normalC = this.sharedVertexNormals[this.faceVertexC[face]];
                    } else {
                        normalC = this.vertexNormals[this.faceVertexC[face]];
                    }

                    int lightnessC = (normalC.width * lightX + (normalC.offsetX * lightZ + normalC.height * lightY)) / (normalC.offsetY * magnitude) + ambient;
                    lit.faceColorC[face] = shadeColor(color, lightnessC);
                }
            } else if (type != 0) {
                if (type == 1) {
                    IntTriple normal = this.faceNormals[face];
                    int lightness = (normal.rowIndex * lightX + (normal.level * lightZ + normal.colIndex * lightY)) / (magnitude / 2 + magnitude) + ambient;
                    lit.faceColorA[face] = clampBrightness(lightness);
                    lit.faceColorC[face] = -1;
                } else {
                    lit.faceColorC[face] = -2;
                }
            } else {
                SpriteLoader normalA;
                if (this.sharedVertexNormals != null && this.sharedVertexNormals[this.faceVertexA[face]] != null) {
                    normalA = this.sharedVertexNormals[this.faceVertexA[face]];
                } else {
                    normalA = this.vertexNormals[this.faceVertexA[face]];
                }

                int lightnessA = (normalA.width * lightX + (normalA.offsetX * lightZ + normalA.height * lightY)) / (normalA.offsetY * magnitude) + ambient;
                lit.faceColorA[face] = clampBrightness(lightnessA);
                SpriteLoader normalB;
                if (this.sharedVertexNormals != null && this.sharedVertexNormals[this.faceVertexB[face]] != null) {
                    normalB = this.sharedVertexNormals[this.faceVertexB[face]];
                } else {
                    normalB = this.vertexNormals[this.faceVertexB[face]];
                }

                int lightnessB = (normalB.width * lightX + (normalB.offsetX * lightZ + normalB.height * lightY)) / (normalB.offsetY * magnitude) + ambient;
                lit.faceColorB[face] = clampBrightness(lightnessB);
                SpriteLoader normalC;
                if (this.sharedVertexNormals != null && this.sharedVertexNormals[this.faceVertexC[face]] != null) {
                    normalC = this.sharedVertexNormals[this.faceVertexC[face]];
                } else {
                    normalC = this.vertexNormals[this.faceVertexC[face]];
                }

                int lightnessC = (normalC.width * lightX + (normalC.offsetX * lightZ + normalC.height * lightY)) / (normalC.offsetY * magnitude) + ambient;
                lit.faceColorC[face] = clampBrightness(lightnessC);
            }
        }

        // Counting sort in three passes: count each group, size each list and reset its count,
        // then place the vertices. This leaves each list in ascending vertex order. With 256 count
        // slots, a group id of 256 or more throws.
        if (this.faceGroup != null) {
            // turn the per-vertex group ids into lists of vertices per group
            int[] counts = new int[256];
            int maxGroup = 0;

            for (int vertex = 0; vertex < this.vertexCount; ++vertex) {
                int group = this.faceGroup[vertex];
                ++counts[group];
                if (group > maxGroup) {
                    maxGroup = group;
                }
            }

            // Only ids up to the largest one seen get a list. Ids in between that have no vertices
            // get empty arrays.
            this.groupedFaces = new int[maxGroup + 1][];

            for (int group = 0; group <= maxGroup; ++group) {
                this.groupedFaces[group] = new int[counts[group]];
                counts[group] = 0;
            }

            for (int vertex = 0; vertex < this.vertexCount; ++vertex) {
                int group = this.faceGroup[vertex];
                this.groupedFaces[group][counts[group]++] = vertex;
            }

            // Clearing faceGroup makes this conversion run at most once per model.
            this.faceGroup = null;
        }

        // The same counting sort over faces, keyed by faceLevel, with the same limit of ids below
        // 256.
        if (this.faceLevel != null) {
            int[] counts = new int[256];
            int maxLevel = 0;

            for (int face = 0; face < this.faceCount; ++face) {
                int level = this.faceLevel[face];
                ++counts[level];
                if (level > maxLevel) {
                    maxLevel = level;
                }
            }

            this.levelFaces = new int[maxLevel + 1][];

            for (int level = 0; level <= maxLevel; ++level) {
                this.levelFaces[level] = new int[counts[level]];
                counts[level] = 0;
            }

            for (int face = 0; face < this.faceCount; ++face) {
                int level = this.faceLevel[face];
                this.levelFaces[level][counts[level]++] = face;
            }

            this.faceLevel = null;
        }

        // The lit model shares these arrays by reference, so later in-place changes to this
        // model's vertices also show in lit.
        lit.vertexCount = this.vertexCount;
        lit.vertexX = this.vertexX;
        lit.vertexY = this.vertexY;
        lit.vertexZ = this.vertexZ;
        lit.faceCount = this.faceCount;
        lit.faceVertexA = this.faceVertexA;
        lit.faceVertexB = this.faceVertexB;
        lit.faceVertexC = this.faceVertexC;
        lit.faceAlpha = this.faceAlpha;
        lit.faceFlags = this.faceFlags;
        lit.defaultAlpha = this.defaultAlpha;
        lit.groupedFaces = this.groupedFaces;
        lit.levelFaces = this.levelFaces;
        lit.faceTexture = this.faceTexture;
        lit.vertexLabelsA = this.vertexLabelsA;
        lit.vertexLabelsB = this.vertexLabelsB;
        return lit;
    }

    /**
     * Clamps a lightness to the range 2 to 126. light uses it for textured faces, where only the
     * lightness is stored. Example: 140 becomes 126 and -5 becomes 2.
     */
    @MemberAlias("bi")
    public static final int clampBrightness(int brightness) {
        if (brightness < 2) {
            brightness = 2;
        } else if (brightness > 126) {
            brightness = 126;
        }

        return brightness;
    }

    /**
     * Finds vertices of first that, moved by minus the offsets, land exactly on a vertex of
     * second. For each match it adds each side's normal sum into the other's sharedVertexNormals,
     * so light lights both from the combined sums. Bounds and normals are computed on both models
     * first, because the search reads second's bounds and both models' face counts. With
     * hideShared and at least three matching pairs, faces of either model whose three corners all
     * matched become type 2. Each candidate vertex is compared against every vertex of second.
     */
    @MemberAlias("be")
    @Descriptor(descriptor = "(Lkq;Lkq;IIIZ)V")
    public static void markSharedFaces(Model first, Model second, int offsetX, int offsetY, int offsetZ, boolean hideShared) {
        first.computeBounds();
        first.computeNormals();
        second.computeBounds();
        second.computeNormals();
        ++markCounter;
        int sharedCount = 0;
        int[] secondX = second.vertexX;
        int secondVertexCount = second.vertexCount;

        int index;
        for (index = 0; index < first.vertexCount; ++index) {
            SpriteLoader normal = first.vertexNormals[index];
            // A vertex with a zero face count belongs to no type 0 face and is skipped. The same
            // test is applied to the other model's vertex below.
            if (normal.offsetY != 0) {
                // The first model's vertex is moved into second's frame. Only second's top y bound
                // is tested, then its x and z ranges; a vertex outside these skips the full scan
                // of second.
                int y = first.vertexY[index] - offsetY;
                if (y <= second.maxY) {
                    int x = first.vertexX[index] - offsetX;
                    if (x >= second.minX && x <= second.maxX) {
                        int z = first.vertexZ[index] - offsetZ;
                        if (z >= second.minZ && z <= second.maxZ) {
                            for (int other = 0; other < secondVertexCount; ++other) {
                                SpriteLoader otherNormal = second.vertexNormals[other];
                                if (x == secondX[other] && z == second.vertexZ[other] && y == second.vertexY[other] && otherNormal.offsetY != 0) {
                                    // The shared arrays are created only once a match exists, so a
                                    // model with no matches keeps null and light uses its own
                                    // sums.
                                    if (first.sharedVertexNormals == null) {
                                        first.sharedVertexNormals = new SpriteLoader[first.vertexCount];
                                    }

                                    if (second.sharedVertexNormals == null) {
                                        second.sharedVertexNormals = new SpriteLoader[secondVertexCount];
                                    }

                                    // The first time a vertex matches, its shared entry is built
                                    // from its own sum through new SpriteLoader(normal). Later
                                    // matches keep adding into that same entry.
                                    SpriteLoader shared = first.sharedVertexNormals[index];
                                    if (shared == null) {
                                        shared = first.sharedVertexNormals[index] = new SpriteLoader(normal);
                                    }

                                    SpriteLoader otherShared = second.sharedVertexNormals[other];
                                    if (otherShared == null) {
                                        otherShared = second.sharedVertexNormals[other] = new SpriteLoader(otherNormal);
                                    }

                                    // Each side adds the other's vertexNormals sum, not the
                                    // other's shared entry. A vertex matched by two partners
                                    // therefore collects each partner's sum once.
                                    shared.width += otherNormal.width;
                                    shared.height += otherNormal.height;
                                    shared.offsetX += otherNormal.offsetX;
                                    shared.offsetY += otherNormal.offsetY;
                                    otherShared.width += normal.width;
                                    otherShared.height += normal.height;
                                    otherShared.offsetX += normal.offsetX;
                                    otherShared.offsetY += normal.offsetY;
                                    // sharedCount counts matching pairs, so one vertex matched
                                    // twice counts twice.
                                    ++sharedCount;
                                    stampA[index] = markCounter;
                                    stampB[other] = markCounter;
                                }
                            }
                        }
                    }
                }
            }
        }

        // With fewer than three matching pairs, no face types change even when hideShared is true.
        if (sharedCount >= 3 && hideShared) {
            for (index = 0; index < first.faceCount; ++index) {
                if (stampA[first.faceVertexA[index]] == markCounter && stampA[first.faceVertexB[index]] == markCounter && stampA[first.faceVertexC[index]] == markCounter) {
                    // faceType is created on demand, and every other face is left at type 0. The
                    // normals were computed before this change, so these faces have already added
                    // into vertexNormals.
                    if (first.faceType == null) {
                        first.faceType = new byte[first.faceCount];
                    }

                    first.faceType[index] = 2;
                }
            }

            for (index = 0; index < second.faceCount; ++index) {
                if (markCounter == stampB[second.faceVertexA[index]] && markCounter == stampB[second.faceVertexB[index]] && markCounter == stampB[second.faceVertexC[index]]) {
                    if (second.faceType == null) {
                        second.faceType = new byte[second.faceCount];
                    }

                    second.faceType[index] = 2;
                }
            }
        }

    }

    /**
     * Scales the low 7 bits of color by brightness / 128, clamps the result to 2 to 126, and keeps
     * the high bits (color & 0xff80). Example: color 0x1234 has low bits 52. With brightness 100,
     * 52 * 100 >> 7 = 40, so the result is 0x1200 + 40.
     */
    @MemberAlias("bl")
    public static final int shadeColor(int color, int brightness) {
        brightness = (color & 127) * brightness >> 7;
        if (brightness < 2) {
            brightness = 2;
        } else if (brightness > 126) {
            brightness = 126;
        }

        return (color & '\uff80') + brightness;
    }

    /**
     * Decodes a model from data. Three marked layouts keep their header just before the end: 26
     * bytes for the first, 23 for the second, and the third goes to decodeOldFormat. Unmarked data
     * uses an 18-byte header at the end. Each layout is a row of back-to-back sections whose
     * offsets are summed from the header's counts and lengths. Several readers walk different
     * sections at once, because each vertex or face takes one value from each section. The data
     * must be long enough to hold its header.
     */
    public Model(byte[] data) {
        this.vertexCount = 0;
        this.faceCount = 0;
        this.defaultAlpha = 0;
        this.boundsValid = false;
        new ByteReader(10).writeByte(-2);
        // the last two bytes of the data tell the format
        if (data[data.length - 1] == -3 && data[data.length - 2] == -1) {
            ByteReader first = new ByteReader(data);
            ByteReader second = new ByteReader(data);
            ByteReader third = new ByteReader(data);
            ByteReader fourth = new ByteReader(data);
            ByteReader fifth = new ByteReader(data);
            ByteReader sixth = new ByteReader(data);
            ByteReader seventh = new ByteReader(data);
            // The header sits in the last 26 bytes. Its counts and lengths decide where every
            // section starts.
            first.position = data.length - 26;
            int vertexCount = first.readUnsignedShort();
            int faceCount = first.readUnsignedShort();
            int textureCount = first.readSmart();
            int hasFaceTypes = first.readSmart();
            int alphaMode = first.readSmart();
            int hasFaceFlags = first.readSmart();
            int hasFaceLevels = first.readSmart();
            int hasFaceTextures = first.readSmart();
            int hasVertexGroups = first.readSmart();
            int hasVertexLabels = first.readSmart();
            int xDataLength = first.readUnsignedShort();
            int yDataLength = first.readUnsignedShort();
            int zDataLength = first.readUnsignedShort();
            int faceIndexLength = first.readUnsignedShort();
            int textureMapLength = first.readUnsignedShort();
            int groupDataLength = first.readUnsignedShort();
            int simpleTextures = 0;
            int complexTextures = 0;
            int typeTwoTextures = 0;
            // Mapping types are the first textureCount bytes. Counting them here sizes the
            // per-type sections found later.
            if (textureCount > 0) {
                this.textureType = new byte[textureCount];
                first.position = 0;

                for (int texture = 0; texture < textureCount; ++texture) {
                    byte type = this.textureType[texture] = first.readByte();
                    if (type == 0) {
                        ++simpleTextures;
                    }

                    if (type >= 1 && type <= 3) {
                        ++complexTextures;
                    }

                    if (type == 2) {
                        ++typeTwoTextures;
                    }
                }
            }

            // Sections follow in this order: mapping types, vertex flags, face types, index types,
            // alpha, levels, group and label data, flags, face indices, face textures, face
            // mapping indices, colors, the x, y and z deltas, and then mapping data. Example: 2
            // mappings, 10 vertices and 8 faces with face types put face types at 12 and index
            // types at 20. Alpha mode 255 then puts alpha at 28 and the next section at 36.
            int faceTypeOffset = textureCount + vertexCount;
            int indexTypeOffset;
            if (hasFaceTypes == 1) {
                indexTypeOffset = faceTypeOffset + faceCount;
            } else {
                indexTypeOffset = faceTypeOffset;
            }

            int alphaOffset = indexTypeOffset + faceCount;
            int offset = alphaOffset;
            if (alphaMode == 255) {
                offset += faceCount;
            }

            int levelOffset = offset;
            if (hasFaceLevels == 1) {
                offset += faceCount;
            }

            int groupOffset = offset;
            // Group ids and the vertex labels after them share this one section. Its size comes
            // from the header, not from vertexCount.
            offset += groupDataLength;
            int flagOffset = offset;
            if (hasFaceFlags == 1) {
                offset += faceCount;
            }

            int faceIndexOffset = offset;
            int textureOffset = faceIndexOffset + faceIndexLength;
            int textureMapOffset = textureOffset;
            if (hasFaceTextures == 1) {
                // Face textures take two bytes per face when present.
                textureMapOffset += faceCount * 2;
            }

            int colorOffset = textureMapOffset + textureMapLength;
            int xOffset = colorOffset + faceCount * 2;
            int yOffset = xOffset + xDataLength;
            int zOffset = yOffset + yDataLength;
            int simpleTextureOffset = zOffset + zDataLength;
            // Each type 0 mapping takes 6 bytes, three unsigned shorts. The data for types 1 to 3
            // follows in further sections.
            int complexTextureOffset = simpleTextureOffset + simpleTextures * 6;
            int scaleOffset = complexTextureOffset + complexTextures * 6;
            int rotationOffset = scaleOffset + complexTextures * 6;
            int directionOffset = rotationOffset + complexTextures * 2;
            int speedOffset = directionOffset + complexTextures;
            int footerOffset = speedOffset + complexTextures * 2 + typeTwoTextures * 2;
            this.vertexCount = vertexCount;
            this.faceCount = faceCount;
            this.textureCount = textureCount;
            this.vertexX = new int[vertexCount];
            this.vertexY = new int[vertexCount];
            this.vertexZ = new int[vertexCount];
            this.faceVertexA = new int[faceCount];
            this.faceVertexB = new int[faceCount];
            this.faceVertexC = new int[faceCount];
            if (hasVertexGroups == 1) {
                this.faceGroup = new int[vertexCount];
            }

            if (hasFaceTypes == 1) {
                this.faceType = new byte[faceCount];
            }

            if (alphaMode == 255) {
                this.faceAlpha = new byte[faceCount];
            } else {
                this.defaultAlpha = (byte) alphaMode;
            }

            if (hasFaceFlags == 1) {
                this.faceFlags = new byte[faceCount];
            }

            if (hasFaceLevels == 1) {
                this.faceLevel = new int[faceCount];
            }

            if (hasFaceTextures == 1) {
                this.faceTexture = new short[faceCount];
            }

            if (hasFaceTextures == 1 && textureCount > 0) {
                this.faceTextureMap = new byte[faceCount];
            }

            if (hasVertexLabels == 1) {
                this.vertexLabelsA = new int[vertexCount][];
                this.vertexLabelsB = new int[vertexCount][];
            }

            this.faceColor = new short[faceCount];
            if (textureCount > 0) {
                this.textureVertexX = new short[textureCount];
                this.textureVertexY = new short[textureCount];
                this.textureVertexZ = new short[textureCount];
            }

            // Vertex flags start right after the mapping type bytes. The x, y and z deltas each
            // have their own stream, and the group stream advances alongside them.
            first.position = textureCount;
            second.position = xOffset;
            third.position = yOffset;
            fourth.position = zOffset;
            fifth.position = groupOffset;
            int lastX = 0;
            int lastY = 0;
            int lastZ = 0;

            int vertex;
            for (vertex = 0; vertex < vertexCount; ++vertex) {
                // Bits 1, 2 and 4 say whether x, y or z has a delta; an axis with no delta keeps
                // the previous coordinate. Example: from (0, 0, 0), flags 5 with deltas 10 and -3
                // give (10, 0, -3), then flags 2 with delta 4 give (10, 4, -3).
                int flags = first.readSmart();
                int dx = 0;
                if ((flags & 1) != 0) {
                    dx = second.readShort();
                }

                int dy = 0;
                if ((flags & 2) != 0) {
                    dy = third.readShort();
                }

                int dz = 0;
                if ((flags & 4) != 0) {
                    dz = fourth.readShort();
                }

                this.vertexX[vertex] = lastX + dx;
                this.vertexY[vertex] = lastY + dy;
                this.vertexZ[vertex] = lastZ + dz;
                lastX = this.vertexX[vertex];
                lastY = this.vertexY[vertex];
                lastZ = this.vertexZ[vertex];
                if (hasVertexGroups == 1) {
                    this.faceGroup[vertex] = fifth.readSmart();
                }
            }

            // Labels are read from the same stream, after all group ids, as a count followed by
            // that many pairs.
            if (hasVertexLabels == 1) {
                for (vertex = 0; vertex < vertexCount; ++vertex) {
                    int labelCount = fifth.readSmart();
                    this.vertexLabelsA[vertex] = new int[labelCount];
                    this.vertexLabelsB[vertex] = new int[labelCount];

                    for (int label = 0; label < labelCount; ++label) {
                        this.vertexLabelsA[vertex][label] = fifth.readSmart();
                        this.vertexLabelsB[vertex][label] = fifth.readSmart();
                    }
                }
            }

            // Each face takes one value from every per-face section that the header says is
            // present, so all these readers advance together.
            first.position = colorOffset;
            second.position = faceTypeOffset;
            third.position = alphaOffset;
            fourth.position = flagOffset;
            fifth.position = levelOffset;
            sixth.position = textureOffset;
            seventh.position = textureMapOffset;

            int face;
            for (face = 0; face < faceCount; ++face) {
                this.faceColor[face] = (short) first.readUnsignedShort();
                if (hasFaceTypes == 1) {
                    this.faceType[face] = second.readByte();
                }

                if (alphaMode == 255) {
                    this.faceAlpha[face] = third.readByte();
                }

                if (hasFaceFlags == 1) {
                    this.faceFlags[face] = fourth.readByte();
                }

                if (hasFaceLevels == 1) {
                    this.faceLevel[face] = fifth.readSmart();
                }

                if (hasFaceTextures == 1) {
                    // Texture ids are stored one higher, so that a stored 0 becomes -1 after
                    // subtracting 1.
                    this.faceTexture[face] = (short) (sixth.readUnsignedShort() - 1);
                }

                // A mapping index is present only for textured faces, so the mapping stream
                // advances only on those faces.
                if (this.faceTextureMap != null && this.faceTexture[face] != -1) {
                    this.faceTextureMap[face] = (byte) (seventh.readSmart() - 1);
                }
            }

            // Index codes come from their own section, while the corner deltas come from the face
            // index section.
            first.position = faceIndexOffset;
            second.position = indexTypeOffset;
            int lastVertex = 0;
            int vertexA = 0;
            int vertexC = 0;
            int vertexB = 0;

            for (face = 0; face < faceCount; ++face) {
                // Each face's code says how its corners come from the previous face, so faces must
                // be decoded in order. Code 1 reads three deltas for a new triangle. Code 2 keeps
                // A, moves the old C to B and adds a new C. Code 3 moves the old C to A, keeps B
                // and adds a new C. Code 4 swaps A and B and adds a new C. Any other code reads
                // nothing and leaves the face at 0, 0, 0.
                int indexType = second.readSmart();
                if (indexType == 1) {
                    // Example: code 1 with deltas 0, 1, 1 gives (0, 1, 2). Code 2 with delta 1
                    // then gives (0, 2, 3), code 3 with delta 1 gives (3, 2, 4), and code 4 with
                    // delta 1 gives (2, 3, 5).
                    vertexA = first.readShort() + lastVertex;
                    vertexB = first.readShort() + vertexA;
                    lastVertex = first.readShort() + vertexB;
                    this.faceVertexA[face] = vertexA;
                    this.faceVertexB[face] = vertexB;
                    this.faceVertexC[face] = lastVertex;
                    vertexC = lastVertex;
                }

                if (indexType == 2) {
                    lastVertex += first.readShort();
                    this.faceVertexA[face] = vertexA;
                    this.faceVertexB[face] = vertexC;
                    this.faceVertexC[face] = lastVertex;
                    vertexB = vertexC;
                    vertexC = lastVertex;
                }

                if (indexType == 3) {
                    lastVertex += first.readShort();
                    this.faceVertexA[face] = vertexC;
                    this.faceVertexB[face] = vertexB;
                    this.faceVertexC[face] = lastVertex;
                    vertexA = vertexC;
                    vertexC = lastVertex;
                }

                if (indexType == 4) {
                    vertexC = first.readShort() + lastVertex;
                    this.faceVertexA[face] = vertexB;
                    this.faceVertexB[face] = vertexA;
                    this.faceVertexC[face] = vertexC;
                    lastVertex = vertexC;
                    int swap = vertexB;
                    vertexB = vertexA;
                    vertexA = swap;
                }
            }

            first.position = simpleTextureOffset;
            second.position = complexTextureOffset;
            third.position = scaleOffset;
            fourth.position = rotationOffset;
            fifth.position = directionOffset;
            sixth.position = speedOffset;

            for (int texture = 0; texture < textureCount; ++texture) {
                // Only type 0 mappings read three vertex indices here, in order from the section
                // that holds type 0 data.
                if ((this.textureType[texture] & 255) == 0) {
                    this.textureVertexX[texture] = (short) first.readUnsignedShort();
                    this.textureVertexY[texture] = (short) first.readUnsignedShort();
                    this.textureVertexZ[texture] = (short) first.readUnsignedShort();
                }
            }

            first.position = footerOffset;
            if (first.readSmart() != 0) {
                first.readUnsignedShort();
                first.readUnsignedShort();
                first.readUnsignedShort();
                first.readUnsignedShort();
            }
        } else if (data[data.length - 1] == -2 && data[data.length - 2] == -1) {
            // Second marked layout: a 23-byte header and no mapping type section, so every mapping
            // is type 0. Each face has an info value that packs its type and whether it is
            // textured.
            ByteReader first = new ByteReader(data);
            ByteReader second = new ByteReader(data);
            ByteReader third = new ByteReader(data);
            ByteReader fourth = new ByteReader(data);
            ByteReader fifth = new ByteReader(data);
            first.position = data.length - 23;
            int vertexCount = first.readUnsignedShort();
            int faceCount = first.readUnsignedShort();
            int textureCount = first.readSmart();
            int hasFaceInfo = first.readSmart();
            int alphaMode = first.readSmart();
            int hasFaceFlags = first.readSmart();
            int hasFaceLevels = first.readSmart();
            int hasVertexGroups = first.readSmart();
            int hasVertexLabels = first.readSmart();
            int xDataLength = first.readUnsignedShort();
            int yDataLength = first.readUnsignedShort();
            // The z section's length is skipped because the z deltas are the last section and
            // nothing after them needs its end.
            first.readUnsignedShort();
            int faceIndexLength = first.readUnsignedShort();
            int groupDataLength = first.readUnsignedShort();
            // Vertex flags start at 0 here. Then come index types, alpha, levels, face info,
            // groups with labels, flags, face indices, colors, mappings, and the x, y and z
            // deltas.
            int indexTypeOffset = vertexCount;
            int alphaOffset = indexTypeOffset + faceCount;
            int offset = alphaOffset;
            if (alphaMode == 255) {
                offset += faceCount;
            }

            int levelOffset = offset;
            if (hasFaceLevels == 1) {
                offset += faceCount;
            }

            int faceInfoOffset = offset;
            if (hasFaceInfo == 1) {
                offset += faceCount;
            }

            int groupOffset = offset;
            int flagOffset = groupOffset + groupDataLength;
            int faceIndexOffset = flagOffset;
            if (hasFaceFlags == 1) {
                faceIndexOffset += faceCount;
            }

            int colorOffset = faceIndexOffset + faceIndexLength;
            int textureOffset = colorOffset + faceCount * 2;
            // Mappings take 6 bytes each: three unsigned shorts of vertex indices.
            int xOffset = textureOffset + textureCount * 6;
            int yOffset = xOffset + xDataLength;
            int zOffset = yOffset + yDataLength;
            this.vertexCount = vertexCount;
            this.faceCount = faceCount;
            this.textureCount = textureCount;
            this.vertexX = new int[vertexCount];
            this.vertexY = new int[vertexCount];
            this.vertexZ = new int[vertexCount];
            this.faceVertexA = new int[faceCount];
            this.faceVertexB = new int[faceCount];
            this.faceVertexC = new int[faceCount];
            if (textureCount > 0) {
                this.textureType = new byte[textureCount];
                this.textureVertexX = new short[textureCount];
                this.textureVertexY = new short[textureCount];
                this.textureVertexZ = new short[textureCount];
            }

            if (hasVertexGroups == 1) {
                this.faceGroup = new int[vertexCount];
            }

            if (hasFaceInfo == 1) {
                this.faceType = new byte[faceCount];
                this.faceTextureMap = new byte[faceCount];
                this.faceTexture = new short[faceCount];
            }

            if (alphaMode == 255) {
                this.faceAlpha = new byte[faceCount];
            } else {
                this.defaultAlpha = (byte) alphaMode;
            }

            if (hasFaceFlags == 1) {
                this.faceFlags = new byte[faceCount];
            }

            if (hasFaceLevels == 1) {
                this.faceLevel = new int[faceCount];
            }

            if (hasVertexLabels == 1) {
                this.vertexLabelsA = new int[vertexCount][];
                this.vertexLabelsB = new int[vertexCount][];
            }

            this.faceColor = new short[faceCount];
            first.position = 0;
            second.position = xOffset;
            third.position = yOffset;
            fourth.position = zOffset;
            fifth.position = groupOffset;
            int lastX = 0;
            int lastY = 0;
            int lastZ = 0;

            int vertex;
            for (vertex = 0; vertex < vertexCount; ++vertex) {
                int flags = first.readSmart();
                int dx = 0;
                if ((flags & 1) != 0) {
                    dx = second.readShort();
                }

                int dy = 0;
                if ((flags & 2) != 0) {
                    dy = third.readShort();
                }

                int dz = 0;
                if ((flags & 4) != 0) {
                    dz = fourth.readShort();
                }

                this.vertexX[vertex] = lastX + dx;
                this.vertexY[vertex] = lastY + dy;
                this.vertexZ[vertex] = lastZ + dz;
                lastX = this.vertexX[vertex];
                lastY = this.vertexY[vertex];
                lastZ = this.vertexZ[vertex];
                if (hasVertexGroups == 1) {
                    this.faceGroup[vertex] = fifth.readSmart();
                }
            }

            if (hasVertexLabels == 1) {
                for (vertex = 0; vertex < vertexCount; ++vertex) {
                    int labelCount = fifth.readSmart();
                    this.vertexLabelsA[vertex] = new int[labelCount];
                    this.vertexLabelsB[vertex] = new int[labelCount];

                    for (int label = 0; label < labelCount; ++label) {
                        this.vertexLabelsA[vertex][label] = fifth.readSmart();
                        this.vertexLabelsB[vertex][label] = fifth.readSmart();
                    }
                }
            }

            first.position = colorOffset;
            second.position = faceInfoOffset;
            third.position = alphaOffset;
            fourth.position = flagOffset;
            fifth.position = levelOffset;
            // These record whether any face really is textured or of type 1, so that unused arrays
            // can be dropped at the end.
            boolean usesTextures = false;
            boolean usesFaceTypes = false;

            for (int face = 0; face < faceCount; ++face) {
                this.faceColor[face] = (short) first.readUnsignedShort();
                if (hasFaceInfo == 1) {
                    // Bit 1 marks a type 1 face. Bit 2 marks a textured face whose mapping index
                    // is the rest of the value (info >> 2). Example: info 6 gives a type 0 face
                    // that is textured with mapping 1.
                    int info = second.readSmart();
                    if ((info & 1) == 1) {
                        this.faceType[face] = 1;
                        usesFaceTypes = true;
                    } else {
                        this.faceType[face] = 0;
                    }

                    // a textured face keeps its texture id in the color slot
                    if ((info & 2) == 2) {
                        // The color is replaced by 127 after its value moves to faceTexture. A
                        // stored 65535 becomes -1 as a short, so it does not count as textured.
                        this.faceTextureMap[face] = (byte) (info >> 2);
                        this.faceTexture[face] = this.faceColor[face];
                        this.faceColor[face] = 127;
                        if (this.faceTexture[face] != -1) {
                            usesTextures = true;
                        }
                    } else {
                        this.faceTextureMap[face] = -1;
                        this.faceTexture[face] = -1;
                    }
                }

                if (alphaMode == 255) {
                    this.faceAlpha[face] = third.readByte();
                }

                if (hasFaceFlags == 1) {
                    this.faceFlags[face] = fourth.readByte();
                }

                if (hasFaceLevels == 1) {
                    this.faceLevel[face] = fifth.readSmart();
                }
            }

            first.position = faceIndexOffset;
            second.position = indexTypeOffset;
            int lastVertex = 0;
            int vertexA = 0;
            int vertexC = 0;
            int vertexB = 0;

            int face;
            for (face = 0; face < faceCount; ++face) {
                // Same strip coding as the other layouts: codes 1 to 4 build each face from the
                // previous corners plus deltas.
                int indexType = second.readSmart();
                if (indexType == 1) {
                    vertexA = first.readShort() + lastVertex;
                    vertexB = first.readShort() + vertexA;
                    lastVertex = first.readShort() + vertexB;
                    this.faceVertexA[face] = vertexA;
                    this.faceVertexB[face] = vertexB;
                    this.faceVertexC[face] = lastVertex;
                    vertexC = lastVertex;
                }

                if (indexType == 2) {
                    lastVertex += first.readShort();
                    this.faceVertexA[face] = vertexA;
                    this.faceVertexB[face] = vertexC;
                    this.faceVertexC[face] = lastVertex;
                    vertexB = vertexC;
                    vertexC = lastVertex;
                }

                if (indexType == 3) {
                    lastVertex += first.readShort();
                    this.faceVertexA[face] = vertexC;
                    this.faceVertexB[face] = vertexB;
                    this.faceVertexC[face] = lastVertex;
                    vertexA = vertexC;
                    vertexC = lastVertex;
                }

                if (indexType == 4) {
                    vertexC = first.readShort() + lastVertex;
                    this.faceVertexA[face] = vertexB;
                    this.faceVertexB[face] = vertexA;
                    this.faceVertexC[face] = vertexC;
                    lastVertex = vertexC;
                    int swap = vertexB;
                    vertexB = vertexA;
                    vertexA = swap;
                }
            }

            // Every mapping in this layout is type 0.
            first.position = textureOffset;

            for (int texture = 0; texture < textureCount; ++texture) {
                this.textureType[texture] = 0;
                this.textureVertexX[texture] = (short) first.readUnsignedShort();
                this.textureVertexY[texture] = (short) first.readUnsignedShort();
                this.textureVertexZ[texture] = (short) first.readUnsignedShort();
            }

            if (this.faceTextureMap != null) {
                boolean mapped = false;

                for (face = 0; face < faceCount; ++face) {
                    // A byte of -1 read with & 255 gives 255, the value for no mapping.
                    int texture = this.faceTextureMap[face] & 255;
                    if (texture == 255) {
                        continue;
                    }

                    // a mapping that matches the face's own vertices is not needed
                    if (this.faceVertexA[face] != (this.textureVertexX[texture] & '\uffff') || this.faceVertexB[face] != (this.textureVertexY[texture] & '\uffff') || this.faceVertexC[face] != (this.textureVertexZ[texture] & '\uffff')) {
                        mapped = true;
                        continue;
                    }

                    this.faceTextureMap[face] = -1;
                }

                // mapped is true only if some face's mapping names corners other than its own, so
                // a null map means no face needs a separate mapping.
                if (!mapped) {
                    this.faceTextureMap = null;
                }
            }

            // A null faceTexture or faceType lets later code take its default path, texture -1 or
            // type 0, without an array.
            if (!usesTextures) {
                this.faceTexture = null;
            }

            if (!usesFaceTypes) {
                this.faceType = null;
            }
        } else if (data[data.length - 1] == -1 && data[data.length - 2] == -1) {
            this.decodeOldFormat(data);
        } else {
            // Unmarked data: an 18-byte header with no vertex label flag and no group data length.
            // Groups take one value slot per vertex in the offset sums.
            ByteReader first = new ByteReader(data);
            ByteReader second = new ByteReader(data);
            ByteReader third = new ByteReader(data);
            ByteReader fourth = new ByteReader(data);
            ByteReader fifth = new ByteReader(data);
            first.position = data.length - 18;
            int vertexCount = first.readUnsignedShort();
            int faceCount = first.readUnsignedShort();
            int textureCount = first.readSmart();
            int hasFaceInfo = first.readSmart();
            int alphaMode = first.readSmart();
            int hasFaceFlags = first.readSmart();
            int hasFaceLevels = first.readSmart();
            int hasVertexGroups = first.readSmart();
            int xDataLength = first.readUnsignedShort();
            int yDataLength = first.readUnsignedShort();
            // The z length is read and dropped here for the same reason as in the second marked
            // layout.
            first.readUnsignedShort();
            int faceIndexLength = first.readUnsignedShort();
            int indexTypeOffset = vertexCount;
            int alphaOffset = indexTypeOffset + faceCount;
            int offset = alphaOffset;
            if (alphaMode == 255) {
                offset += faceCount;
            }

            int levelOffset = offset;
            if (hasFaceLevels == 1) {
                offset += faceCount;
            }

            int faceInfoOffset = offset;
            if (hasFaceInfo == 1) {
                offset += faceCount;
            }

            int groupOffset = offset;
            if (hasVertexGroups == 1) {
                // The group section is counted as vertexCount bytes, since this header gives no
                // length for it.
                offset += vertexCount;
            }

            int flagOffset = offset;
            int faceIndexOffset = flagOffset;
            if (hasFaceFlags == 1) {
                faceIndexOffset += faceCount;
            }

            int colorOffset = faceIndexOffset + faceIndexLength;
            int textureOffset = colorOffset + faceCount * 2;
            int xOffset = textureOffset + textureCount * 6;
            int yOffset = xOffset + xDataLength;
            int zOffset = yOffset + yDataLength;
            this.vertexCount = vertexCount;
            this.faceCount = faceCount;
            this.textureCount = textureCount;
            this.vertexX = new int[vertexCount];
            this.vertexY = new int[vertexCount];
            this.vertexZ = new int[vertexCount];
            this.faceVertexA = new int[faceCount];
            this.faceVertexB = new int[faceCount];
            this.faceVertexC = new int[faceCount];
            if (textureCount > 0) {
                this.textureType = new byte[textureCount];
                this.textureVertexX = new short[textureCount];
                this.textureVertexY = new short[textureCount];
                this.textureVertexZ = new short[textureCount];
            }

            if (hasVertexGroups == 1) {
                this.faceGroup = new int[vertexCount];
            }

            if (hasFaceInfo == 1) {
                this.faceType = new byte[faceCount];
                this.faceTextureMap = new byte[faceCount];
                this.faceTexture = new short[faceCount];
            }

            if (alphaMode == 255) {
                this.faceAlpha = new byte[faceCount];
            } else {
                this.defaultAlpha = (byte) alphaMode;
            }

            if (hasFaceFlags == 1) {
                this.faceFlags = new byte[faceCount];
            }

            if (hasFaceLevels == 1) {
                this.faceLevel = new int[faceCount];
            }

            this.faceColor = new short[faceCount];
            first.position = 0;
            second.position = xOffset;
            third.position = yOffset;
            fourth.position = zOffset;
            fifth.position = groupOffset;
            int lastX = 0;
            int lastY = 0;
            int lastZ = 0;

            for (int vertex = 0; vertex < vertexCount; ++vertex) {
                int flags = first.readSmart();
                int dx = 0;
                if ((flags & 1) != 0) {
                    dx = second.readShort();
                }

                int dy = 0;
                if ((flags & 2) != 0) {
                    dy = third.readShort();
                }

                int dz = 0;
                if ((flags & 4) != 0) {
                    dz = fourth.readShort();
                }

                this.vertexX[vertex] = lastX + dx;
                this.vertexY[vertex] = lastY + dy;
                this.vertexZ[vertex] = lastZ + dz;
                lastX = this.vertexX[vertex];
                lastY = this.vertexY[vertex];
                lastZ = this.vertexZ[vertex];
                if (hasVertexGroups == 1) {
                    this.faceGroup[vertex] = fifth.readSmart();
                }
            }

            first.position = colorOffset;
            second.position = faceInfoOffset;
            third.position = alphaOffset;
            fourth.position = flagOffset;
            fifth.position = levelOffset;
            boolean usesTextures = false;
            boolean usesFaceTypes = false;

            for (int face = 0; face < faceCount; ++face) {
                this.faceColor[face] = (short) first.readUnsignedShort();
                if (hasFaceInfo == 1) {
                    int info = second.readSmart();
                    if ((info & 1) == 1) {
                        this.faceType[face] = 1;
                        usesFaceTypes = true;
                    } else {
                        this.faceType[face] = 0;
                    }

                    // a textured face keeps its texture id in the color slot
                    if ((info & 2) == 2) {
                        this.faceTextureMap[face] = (byte) (info >> 2);
                        this.faceTexture[face] = this.faceColor[face];
                        this.faceColor[face] = 127;
                        if (this.faceTexture[face] != -1) {
                            usesTextures = true;
                        }
                    } else {
                        this.faceTextureMap[face] = -1;
                        this.faceTexture[face] = -1;
                    }
                }

                if (alphaMode == 255) {
                    this.faceAlpha[face] = third.readByte();
                }

                if (hasFaceFlags == 1) {
                    this.faceFlags[face] = fourth.readByte();
                }

                if (hasFaceLevels == 1) {
                    this.faceLevel[face] = fifth.readSmart();
                }
            }

            first.position = faceIndexOffset;
            second.position = indexTypeOffset;
            int lastVertex = 0;
            int vertexA = 0;
            int vertexC = 0;
            int vertexB = 0;

            int face;
            for (face = 0; face < faceCount; ++face) {
                // Same strip coding of codes 1 to 4 as the marked layouts.
                int indexType = second.readSmart();
                if (indexType == 1) {
                    vertexA = first.readShort() + lastVertex;
                    vertexB = first.readShort() + vertexA;
                    lastVertex = first.readShort() + vertexB;
                    this.faceVertexA[face] = vertexA;
                    this.faceVertexB[face] = vertexB;
                    this.faceVertexC[face] = lastVertex;
                    vertexC = lastVertex;
                }

                if (indexType == 2) {
                    lastVertex += first.readShort();
                    this.faceVertexA[face] = vertexA;
                    this.faceVertexB[face] = vertexC;
                    this.faceVertexC[face] = lastVertex;
                    vertexB = vertexC;
                    vertexC = lastVertex;
                }

                if (indexType == 3) {
                    lastVertex += first.readShort();
                    this.faceVertexA[face] = vertexC;
                    this.faceVertexB[face] = vertexB;
                    this.faceVertexC[face] = lastVertex;
                    vertexA = vertexC;
                    vertexC = lastVertex;
                }

                if (indexType == 4) {
                    vertexC = first.readShort() + lastVertex;
                    this.faceVertexA[face] = vertexB;
                    this.faceVertexB[face] = vertexA;
                    this.faceVertexC[face] = vertexC;
                    lastVertex = vertexC;
                    int swap = vertexB;
                    vertexB = vertexA;
                    vertexA = swap;
                }
            }

            first.position = textureOffset;

            // As in the second marked layout, every mapping here is type 0 with three vertex
            // indices.
            for (int texture = 0; texture < textureCount; ++texture) {
                this.textureType[texture] = 0;
                this.textureVertexX[texture] = (short) first.readUnsignedShort();
                this.textureVertexY[texture] = (short) first.readUnsignedShort();
                this.textureVertexZ[texture] = (short) first.readUnsignedShort();
            }

            boolean mapped = false;
            if (this.faceTextureMap != null) {
                for (face = 0; face < faceCount; ++face) {
                    int texture = this.faceTextureMap[face] & 255;
                    if (texture == 255) {
                        continue;
                    }

                    // a mapping that matches the face's own vertices is not needed
                    if (this.faceVertexA[face] != (this.textureVertexX[texture] & '\uffff') || this.faceVertexB[face] != (this.textureVertexY[texture] & '\uffff') || this.faceVertexC[face] != (this.textureVertexZ[texture] & '\uffff')) {
                        mapped = true;
                        continue;
                    }

                    this.faceTextureMap[face] = -1;
                }

                if (!mapped) {
                    this.faceTextureMap = null;
                }
            }

            if (!usesTextures) {
                this.faceTexture = null;
            }

            if (!usesFaceTypes) {
                this.faceType = null;
            }
        }
    }

    /**
     * Decodes the layout marked by two trailing -1 bytes into this model's fields. It uses a
     * 23-byte header like the first marked layout but without vertex labels or a group data
     * length, so the group section is counted as one byte per vertex. It overwrites the counts and
     * reallocates the arrays it uses. Fields it does not allocate keep whatever values they had.
     */
    @MemberAlias("ab")
    public final void decodeOldFormat(byte[] data) {
        ByteReader first = new ByteReader(data);
        ByteReader second = new ByteReader(data);
        ByteReader third = new ByteReader(data);
        ByteReader fourth = new ByteReader(data);
        ByteReader fifth = new ByteReader(data);
        ByteReader sixth = new ByteReader(data);
        ByteReader seventh = new ByteReader(data);
        // The header occupies the last 23 bytes.
        first.position = data.length - 23;
        int vertexCount = first.readUnsignedShort();
        int faceCount = first.readUnsignedShort();
        int textureCount = first.readSmart();
        int hasFaceTypes = first.readSmart();
        int alphaMode = first.readSmart();
        int hasFaceFlags = first.readSmart();
        int hasFaceLevels = first.readSmart();
        int hasFaceTextures = first.readSmart();
        int hasVertexGroups = first.readSmart();
        int xDataLength = first.readUnsignedShort();
        int yDataLength = first.readUnsignedShort();
        int zDataLength = first.readUnsignedShort();
        int faceIndexLength = first.readUnsignedShort();
        int textureMapLength = first.readUnsignedShort();
        int simpleTextures = 0;
        int complexTextures = 0;
        int typeTwoTextures = 0;
        if (textureCount > 0) {
            this.textureType = new byte[textureCount];
            first.position = 0;

            for (int texture = 0; texture < textureCount; ++texture) {
                byte type = this.textureType[texture] = first.readByte();
                if (type == 0) {
                    ++simpleTextures;
                }

                if (type >= 1 && type <= 3) {
                    ++complexTextures;
                }

                if (type == 2) {
                    ++typeTwoTextures;
                }
            }
        }

        int faceTypeOffset = textureCount + vertexCount;
        int indexTypeOffset;
        if (hasFaceTypes == 1) {
            indexTypeOffset = faceTypeOffset + faceCount;
        } else {
            indexTypeOffset = faceTypeOffset;
        }

        int alphaOffset = indexTypeOffset + faceCount;
        int offset = alphaOffset;
        if (alphaMode == 255) {
            offset += faceCount;
        }

        int levelOffset = offset;
        if (hasFaceLevels == 1) {
            offset += faceCount;
        }

        int groupOffset = offset;
        // The groups are counted as one byte per vertex here, instead of by a header length.
        if (hasVertexGroups == 1) {
            offset += vertexCount;
        }

        int flagOffset = offset;
        if (hasFaceFlags == 1) {
            offset += faceCount;
        }

        int faceIndexOffset = offset;
        int textureOffset = faceIndexOffset + faceIndexLength;
        int textureMapOffset = textureOffset;
        if (hasFaceTextures == 1) {
            textureMapOffset += faceCount * 2;
        }

        int colorOffset = textureMapOffset + textureMapLength;
        int xOffset = colorOffset + faceCount * 2;
        int yOffset = xOffset + xDataLength;
        int zOffset = yOffset + yDataLength;
        int simpleTextureOffset = zOffset + zDataLength;
        int complexTextureOffset = simpleTextureOffset + simpleTextures * 6;
        int scaleOffset = complexTextureOffset + complexTextures * 6;
        int rotationOffset = scaleOffset + complexTextures * 6;
        int directionOffset = rotationOffset + complexTextures * 2;
        int speedOffset = directionOffset + complexTextures;
        int footerOffset = speedOffset + complexTextures * 2 + typeTwoTextures * 2;
        this.vertexCount = vertexCount;
        this.faceCount = faceCount;
        this.textureCount = textureCount;
        this.vertexX = new int[vertexCount];
        this.vertexY = new int[vertexCount];
        this.vertexZ = new int[vertexCount];
        this.faceVertexA = new int[faceCount];
        this.faceVertexB = new int[faceCount];
        this.faceVertexC = new int[faceCount];
        if (hasVertexGroups == 1) {
            this.faceGroup = new int[vertexCount];
        }

        if (hasFaceTypes == 1) {
            this.faceType = new byte[faceCount];
        }

        if (alphaMode == 255) {
            this.faceAlpha = new byte[faceCount];
        } else {
            this.defaultAlpha = (byte) alphaMode;
        }

        if (hasFaceFlags == 1) {
            this.faceFlags = new byte[faceCount];
        }

        if (hasFaceLevels == 1) {
            this.faceLevel = new int[faceCount];
        }

        if (hasFaceTextures == 1) {
            this.faceTexture = new short[faceCount];
        }

        if (hasFaceTextures == 1 && textureCount > 0) {
            this.faceTextureMap = new byte[faceCount];
        }

        this.faceColor = new short[faceCount];
        if (textureCount > 0) {
            this.textureVertexX = new short[textureCount];
            this.textureVertexY = new short[textureCount];
            this.textureVertexZ = new short[textureCount];
        }

        first.position = textureCount;
        second.position = xOffset;
        third.position = yOffset;
        fourth.position = zOffset;
        fifth.position = groupOffset;
        int lastX = 0;
        int lastY = 0;
        int lastZ = 0;

        for (int vertex = 0; vertex < vertexCount; ++vertex) {
            int flags = first.readSmart();
            int dx = 0;
            if ((flags & 1) != 0) {
                dx = second.readShort();
            }

            int dy = 0;
            if ((flags & 2) != 0) {
                dy = third.readShort();
            }

            int dz = 0;
            if ((flags & 4) != 0) {
                dz = fourth.readShort();
            }

            this.vertexX[vertex] = lastX + dx;
            this.vertexY[vertex] = lastY + dy;
            this.vertexZ[vertex] = lastZ + dz;
            lastX = this.vertexX[vertex];
            lastY = this.vertexY[vertex];
            lastZ = this.vertexZ[vertex];
            if (hasVertexGroups == 1) {
                this.faceGroup[vertex] = fifth.readSmart();
            }
        }

        // Each face reads from every per-face section that is present, with textures stored one
        // higher and mapping indices only for textured faces.
        first.position = colorOffset;
        second.position = faceTypeOffset;
        third.position = alphaOffset;
        fourth.position = flagOffset;
        fifth.position = levelOffset;
        sixth.position = textureOffset;
        seventh.position = textureMapOffset;

        int face;
        for (face = 0; face < faceCount; ++face) {
            this.faceColor[face] = (short) first.readUnsignedShort();
            if (hasFaceTypes == 1) {
                this.faceType[face] = second.readByte();
            }

            if (alphaMode == 255) {
                this.faceAlpha[face] = third.readByte();
            }

            if (hasFaceFlags == 1) {
                this.faceFlags[face] = fourth.readByte();
            }

            if (hasFaceLevels == 1) {
                this.faceLevel[face] = fifth.readSmart();
            }

            if (hasFaceTextures == 1) {
                this.faceTexture[face] = (short) (sixth.readUnsignedShort() - 1);
            }

            if (this.faceTextureMap != null && this.faceTexture[face] != -1) {
                this.faceTextureMap[face] = (byte) (seventh.readSmart() - 1);
            }
        }

        first.position = faceIndexOffset;
        second.position = indexTypeOffset;
        int lastVertex = 0;
        int vertexA = 0;
        int vertexC = 0;
        int vertexB = 0;

        // Faces are decoded in order with the same codes 1 to 4 as the other layouts, each
        // building on the previous face's corners.
        for (face = 0; face < faceCount; ++face) {
            int indexType = second.readSmart();
            if (indexType == 1) {
                vertexA = first.readShort() + lastVertex;
                vertexB = first.readShort() + vertexA;
                lastVertex = first.readShort() + vertexB;
                this.faceVertexA[face] = vertexA;
                this.faceVertexB[face] = vertexB;
                this.faceVertexC[face] = lastVertex;
                vertexC = lastVertex;
            }

            if (indexType == 2) {
                lastVertex += first.readShort();
                this.faceVertexA[face] = vertexA;
                this.faceVertexB[face] = vertexC;
                this.faceVertexC[face] = lastVertex;
                vertexB = vertexC;
                vertexC = lastVertex;
            }

            if (indexType == 3) {
                lastVertex += first.readShort();
                this.faceVertexA[face] = vertexC;
                this.faceVertexB[face] = vertexB;
                this.faceVertexC[face] = lastVertex;
                vertexA = vertexC;
                vertexC = lastVertex;
            }

            if (indexType == 4) {
                vertexC = first.readShort() + lastVertex;
                this.faceVertexA[face] = vertexB;
                this.faceVertexB[face] = vertexA;
                this.faceVertexC[face] = vertexC;
                lastVertex = vertexC;
                int swap = vertexB;
                vertexB = vertexA;
                vertexA = swap;
            }
        }

        first.position = simpleTextureOffset;
        second.position = complexTextureOffset;
        third.position = scaleOffset;
        fourth.position = rotationOffset;
        fifth.position = directionOffset;
        sixth.position = speedOffset;

        // Only type 0 mappings read three vertex indices from the type 0 section.
        for (int texture = 0; texture < textureCount; ++texture) {
            if ((this.textureType[texture] & 255) == 0) {
                this.textureVertexX[texture] = (short) first.readUnsignedShort();
                this.textureVertexY[texture] = (short) first.readUnsignedShort();
                this.textureVertexZ[texture] = (short) first.readUnsignedShort();
            }
        }

        first.position = footerOffset;
        if (first.readSmart() != 0) {
            first.readUnsignedShort();
            first.readUnsignedShort();
            first.readUnsignedShort();
            first.readUnsignedShort();
        }

    }

    /**
     * Scans every vertex once for the x and z ranges, the largest y and the largest -y. The result
     * is cached until clearCaches resets boundsValid.
     */
    @MemberAlias("af")
    public final void computeBounds() {
        if (!this.boundsValid) {
            // height keeps the largest -y, while maxY keeps the largest y. Both start
            // at 0, so they never go negative.
            this.height = 0;
            this.maxY = 0;
            this.minX = 999999;
            this.maxX = -999999;
            this.maxZ = -99999;
            this.minZ = 99999;

            for (int vertex = 0; vertex < this.vertexCount; ++vertex) {
                int x = this.vertexX[vertex];
                int y = this.vertexY[vertex];
                int z = this.vertexZ[vertex];
                if (x < this.minX) {
                    this.minX = x;
                }

                if (x > this.maxX) {
                    this.maxX = x;
                }

                if (z < this.minZ) {
                    this.minZ = z;
                }

                if (z > this.maxZ) {
                    this.maxZ = z;
                }

                if (-y > this.height) {
                    this.height = -y;
                }

                if (y > this.maxY) {
                    this.maxY = y;
                }
            }

            this.boundsValid = true;
        }

    }

    /**
     * Builds vertexNormals and faceNormals once, while vertexNormals is null. Each face's normal
     * is the cross product AB x AC, shrunk and then rescaled to a length of about 256. Type 0
     * faces add it to all three corners and raise their counts, type 1 faces store it alone, and
     * other types add nothing. Example: A (0, 0, 0), B (100, 0, 0) and C (0, 0, 100) give (0,
     * -10000, 0), which is halved to (0, -5000, 0) and scaled to (0, -256, 0).
     */
    @MemberAlias("ag")
    public final void computeNormals() {
        if (this.vertexNormals == null) {
            this.vertexNormals = new SpriteLoader[this.vertexCount];

            int index;
            for (index = 0; index < this.vertexCount; ++index) {
                this.vertexNormals[index] = new SpriteLoader();
            }

            for (index = 0; index < this.faceCount; ++index) {
                int a = this.faceVertexA[index];
                int b = this.faceVertexB[index];
                int c = this.faceVertexC[index];
                int abX = this.vertexX[b] - this.vertexX[a];
                int abY = this.vertexY[b] - this.vertexY[a];
                int abZ = this.vertexZ[b] - this.vertexZ[a];
                int acX = this.vertexX[c] - this.vertexX[a];
                int acY = this.vertexY[c] - this.vertexY[a];
                int acZ = this.vertexZ[c] - this.vertexZ[a];
                int normalX = abY * acZ - acY * abZ;
                int normalY = abZ * acX - acZ * abX;
                int normalZ = abX * acY - acX * abY;

                // shrink the cross product so the squares below fit in an int
                while (normalX > 8192 || normalY > 8192 || normalZ > 8192 || normalX < -8192 || normalY < -8192 || normalZ < -8192) {
                    normalX >>= 1;
                    normalY >>= 1;
                    normalZ >>= 1;
                }

                // After shrinking, each component lies within ±8192, so the sum of squares is at
                // most 3 * 8192 * 8192, about 201 million, which is under the int limit.
                int length = (int) Math.sqrt((double) (normalZ * normalZ + (normalY * normalY + normalX * normalX)));
                // A zero-area face has length 0. Using 1 avoids a division by zero and leaves a
                // zero normal.
                if (length <= 0) {
                    length = 1;
                }

                // Integer division truncates toward zero, so the result can be slightly shorter
                // than 256.
                normalX = normalX * 256 / length;
                normalY = normalY * 256 / length;
                normalZ = normalZ * 256 / length;
                byte type;
                if (this.faceType == null) {
                    type = 0;
                } else {
                    type = this.faceType[index];
                }

                // Type 0 normals are summed, not averaged. light divides by the count kept in
                // offsetY.
                if (type == 0) {
                    SpriteLoader normal = this.vertexNormals[a];
                    normal.width += normalX;
                    normal.height += normalY;
                    normal.offsetX += normalZ;
                    ++normal.offsetY;
                    normal = this.vertexNormals[b];
                    normal.width += normalX;
                    normal.height += normalY;
                    normal.offsetX += normalZ;
                    ++normal.offsetY;
                    normal = this.vertexNormals[c];
                    normal.width += normalX;
                    normal.height += normalY;
                    normal.offsetX += normalZ;
                    ++normal.offsetY;
                } else if (type == 1) {
                    if (this.faceNormals == null) {
                        this.faceNormals = new IntTriple[this.faceCount];
                    }

                    IntTriple faceNormal = this.faceNormals[index] = new IntTriple();
                    faceNormal.rowIndex = normalX;
                    faceNormal.colIndex = normalY;
                    faceNormal.level = normalZ;
                }
            }

        }
    }

    /**
     * Shifts every vertex and then calls clearCaches. That also drops face normals and the blended
     * normals from markSharedFaces, even though a shift leaves face normals unchanged.
     */
    @MemberAlias("aq")
    public final void translate(int dx, int dy, int dz) {
        for (int i = 0; i < this.vertexCount; ++i) {
            int[] values = this.vertexX;
            values[i] += dx;
            values = this.vertexY;
            values[i] += dy;
            values = this.vertexZ;
            values[i] += dz;
        }

        this.clearCaches();
    }

    /**
     * Makes computeNormals and computeBounds rebuild on their next call. Blends from
     * markSharedFaces are lost and must be redone with another call.
     */
    @MemberAlias("ad")
    public final void clearCaches() {
        this.vertexNormals = null;
        this.sharedVertexNormals = null;
        this.faceNormals = null;
        this.boundsValid = false;
    }

    /**
     * Returns this model's index for source's vertex at index. It reuses an existing vertex at the
     * same position, or appends a new one with its group id and labels, after a linear search over
     * the current vertices. Appending writes past vertexCount without growing the arrays, so they
     * must already be large enough, as the merging constructor ensures. Example: adding a vertex
     * at (5, 0, 5) twice returns the same index both times.
     */
    @MemberAlias("ap")
    @Descriptor(descriptor = "(Lkq;I)I")
    public final int addVertex(Model source, int index) {
        int x = source.vertexX[index];
        int y = source.vertexY[index];
        int z = source.vertexZ[index];

        int vertex;
        for (vertex = 0; vertex < this.vertexCount; ++vertex) {
            // On a match, the existing vertex keeps its own group id and labels, and the source
            // vertex's are not copied.
            if (x == this.vertexX[vertex] && y == this.vertexY[vertex] && z == this.vertexZ[vertex]) {
                break;
            }
        }

        if (vertex == this.vertexCount) {
            this.vertexX[this.vertexCount] = x;
            this.vertexY[this.vertexCount] = y;
            this.vertexZ[this.vertexCount] = z;
            if (source.faceGroup != null) {
                this.faceGroup[this.vertexCount] = source.faceGroup[index];
            }

            if (source.vertexLabelsA != null) {
                this.vertexLabelsA[this.vertexCount] = source.vertexLabelsA[index];
                this.vertexLabelsB[this.vertexCount] = source.vertexLabelsB[index];
            }

            ++this.vertexCount;
        }

        return vertex;
    }

    /**
     * Reflects the model across z = 0 and swaps each face's first and third corners. The
     * reflection reverses the winding, and without the swap the AB x AC in computeNormals would
     * point the other way. Face corner arrays shared through the copy constructor are swapped for
     * both models.
     */
    @MemberAlias("ae")
    public final void mirror() {
        for (int i = 0; i < this.vertexCount; ++i) {
            this.vertexZ[i] = -this.vertexZ[i];
        }

        for (int i = 0; i < this.faceCount; ++i) {
            int vertexA = this.faceVertexA[i];
            this.faceVertexA[i] = this.faceVertexC[i];
            this.faceVertexC[i] = vertexA;
        }

        this.clearCaches();
    }

    /**
     * Replaces every face color equal to oldColor. If the array is shared through the copy
     * constructor with shareColors true, the other model changes too.
     */
    @MemberAlias("ai")
    public final void replaceFaceColor(short oldColor, short newColor) {
        for (int i = 0; i < this.faceCount; ++i) {
            if (this.faceColor[i] == oldColor) {
                this.faceColor[i] = newColor;
            }
        }

    }

    /**
     * Scales each axis by its factor over 128, so 128 keeps the size and 256 doubles it. Division
     * truncates toward zero. Example: x = 100 with sx = 64 gives 50, and x = -3 gives -1.
     */
    @MemberAlias("an")
    public final void scale(int sx, int sy, int sz) {
        for (int i = 0; i < this.vertexCount; ++i) {
            int[] values = this.vertexX;
            values[i] = values[i] * sx / 128;
            values = this.vertexY;
            values[i] = values[i] * sy / 128;
            values = this.vertexZ;
            values[i] = values[i] * sz / 128;
        }

        this.clearCaches();
    }

    /**
     * Does nothing when the model has no faceTexture array. Untextured faces hold -1, so
     * oldTexture -1 matches them.
     */
    @MemberAlias("aw")
    public final void replaceFaceTexture(short oldTexture, short newTexture) {
        if (this.faceTexture != null) {
            for (int i = 0; i < this.faceCount; ++i) {
                if (this.faceTexture[i] == oldTexture) {
                    this.faceTexture[i] = newTexture;
                }
            }

        }
    }

    static {
        stampA = new int[10000];
        stampB = new int[10000];
        sinTable = Rasterizer.sinTable;
        cosTable = Rasterizer.cosTable;
    }
}
