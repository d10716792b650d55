/*
 * Stores a shaded triangle mesh and takes it to pixels. The constructors build it empty or by
 * merging parts. The transforms (translate, rotate90, scale, frame and skeletal animation, ground
 * bending) move vertices and clear boundsValid, so calculateBounds recomputes lazily.
 * drawOrthographic and forward project every vertex into static scratch arrays, then drawFaces
 * sorts and fills the faces. Those arrays and the depth buckets are shared by all models, so each
 * projection and the drawFaces call after it must run on one thread with no other draw in between.
 * Changes that must not reach a shared source go on a copyForAnimation copy.
 */
package app.scene;

/**
 * A lit model, ready to draw: Model.light turns an unlit Model into one, with per-face shaded
 * colours (faceColorA/B/C; C of -1 marks a flat face, -2 a hidden one) and the vertex and face
 * arrays shared with the source. Actors, locations, items and interface models are drawn through
 * it; animation works on a copy that owns its own vertex arrays (copyForAnimation). The
 * inherited SceneEntity.height is the model height (largest -y), set by calculateBounds.
 */
@Obfuscation.MemberAlias("ka")
public class LitModel extends SceneEntity {

    public int vertexCount;
    public int[] vertexX;
    public int[] vertexY;
    public int[] vertexZ;

    public int faceCount;
    public int[] faceVertexA;
    public int[] faceVertexB;
    public int[] faceVertexC;
    public int[] faceColorA;
    public int[] faceColorB;
    public int[] faceColorC;
    /**
     * Per-face alpha, read as 0 to 255; when it is null, merging takes defaultAlpha as every
     * face's value.
     */
    public byte[] faceAlpha;
    public byte[] faceFlags;
    public byte defaultAlpha;
    /**
     * Texture id per face, with -1 for an untextured face.
     */
    public short[] faceTexture;
    /**
     * Per-face index into the texture-vertex arrays, read as 0 to 255, with -1 for a face mapped
     * on its own corners.
     */
    public byte[] faceTextureMap;

    public int textureCount;
    /**
     * Each texture entry names three vertex indices of a mapping triangle, which drawFace looks up
     * in the view arrays; merging shifts them by the part's vertex base.
     */
    public int[] textureVertexX;
    public int[] textureVertexY;
    public int[] textureVertexZ;

    // Vertex groups and face groups by label (frame animation), and the skeletal labels.
    public int[][] groupedFaces;
    public int[][] levelFaces;
    public int[][] vertexLabelsA;
    public int[][] vertexLabelsB;

    // Bounds from calculateBounds: extent is the radius in the x/z plane, bottom the largest y.
    public boolean boundsValid;
    public int extent;
    public int bottom;

    public boolean isCached;
    public boolean animated;
    public boolean singleTile;

    // Colour overlay (recolour) blended over the faces while drawn.
    public byte overlayHue;
    public byte overlaySaturation;
    public byte overlayLightness;
    /**
     * 0 turns the overlay off; drawFace checks it before choosing a fill.
     */
    public int overlayAmount;
    public short overlayExtent;

    public LitModel() {
    }

    /** Merges the parts into one model; null parts are skipped. */
    public LitModel(LitModel[] parts) {
        // The first pass sums the counts and decides which optional arrays the merged model needs;
        // the second pass copies the data with index offsets.
        boolean alpha = false;
        boolean flags = false;
        boolean textures = false;
        boolean textureMaps = false;
        this.vertexCount = 0;
        this.faceCount = 0;
        this.textureCount = 0;
        // -1 marks that no part's default has been taken yet.
        this.defaultAlpha = -1;
        for (LitModel part : parts) {
            if (part == null) {
                continue;
            }
            this.vertexCount += part.vertexCount;
            this.faceCount += part.faceCount;
            this.textureCount += part.textureCount;
            // Alpha needs a per-face array when any part has one or when the parts' defaults
            // differ. Defaults 0 and 0 keep no array; defaults 0 and 50 force one, filled with 0
            // for the first part's faces and 50 for the second's.
            if (part.faceAlpha != null) {
                alpha = true;
            } else {
                if (this.defaultAlpha == -1) {
                    this.defaultAlpha = part.defaultAlpha;
                }
                if (this.defaultAlpha != part.defaultAlpha) {
                    alpha = true;
                }
            }
            flags |= part.faceFlags != null;
            textures |= part.faceTexture != null;
            textureMaps |= part.faceTextureMap != null;
        }

        this.vertexX = new int[this.vertexCount];
        this.vertexY = new int[this.vertexCount];
        this.vertexZ = new int[this.vertexCount];
        this.faceVertexA = new int[this.faceCount];
        this.faceVertexB = new int[this.faceCount];
        this.faceVertexC = new int[this.faceCount];
        this.faceColorA = new int[this.faceCount];
        this.faceColorB = new int[this.faceCount];
        this.faceColorC = new int[this.faceCount];
        // Optional arrays are allocated only when some part has them; in the copy, parts without
        // them get flag 0, texture -1 and map -1.
        if (flags) {
            this.faceFlags = new byte[this.faceCount];
        }
        if (alpha) {
            this.faceAlpha = new byte[this.faceCount];
        }
        if (textures) {
            this.faceTexture = new short[this.faceCount];
        }
        if (textureMaps) {
            this.faceTextureMap = new byte[this.faceCount];
        }
        if (this.textureCount > 0) {
            this.textureVertexX = new int[this.textureCount];
            this.textureVertexY = new int[this.textureCount];
            this.textureVertexZ = new int[this.textureCount];
        }

        int vertexBase = 0;
        int faceBase = 0;
        int textureBase = 0;
        // Null parts are skipped here exactly as in the first pass, so the running bases match the
        // counts summed above.
        for (LitModel part : parts) {
            if (part == null) {
                continue;
            }
            for (int face = 0; face < part.faceCount; ++face) {
                int f = faceBase + face;
                // Face corners shift by the vertex count of earlier parts: after a part of 10
                // vertices, a face (0, 1, 2) of the next part becomes (10, 11, 12).
                this.faceVertexA[f] = part.faceVertexA[face] + vertexBase;
                this.faceVertexB[f] = part.faceVertexB[face] + vertexBase;
                this.faceVertexC[f] = part.faceVertexC[face] + vertexBase;
                this.faceColorA[f] = part.faceColorA[face];
                this.faceColorB[f] = part.faceColorB[face];
                this.faceColorC[f] = part.faceColorC[face];
                if (alpha) {
                    this.faceAlpha[f] = part.faceAlpha != null ? part.faceAlpha[face] : part.defaultAlpha;
                }
                if (flags && part.faceFlags != null) {
                    this.faceFlags[f] = part.faceFlags[face];
                }
                if (textures) {
                    this.faceTexture[f] = part.faceTexture != null ? part.faceTexture[face] : -1;
                }
                if (textureMaps) {
                    if (part.faceTextureMap != null && part.faceTextureMap[face] != -1) {
                        // Map entries shift by the earlier parts' texture count, and -1 stays -1.
                        this.faceTextureMap[f] = (byte) (part.faceTextureMap[face] + textureBase);
                    } else {
                        this.faceTextureMap[f] = -1;
                    }
                }
            }
            for (int t = 0; t < part.textureCount; ++t) {
                // Texture entries hold vertex indices, so they shift by vertexBase, not
                // textureBase.
                this.textureVertexX[textureBase + t] = part.textureVertexX[t] + vertexBase;
                this.textureVertexY[textureBase + t] = part.textureVertexY[t] + vertexBase;
                this.textureVertexZ[textureBase + t] = part.textureVertexZ[t] + vertexBase;
            }
            for (int v = 0; v < part.vertexCount; ++v) {
                this.vertexX[vertexBase + v] = part.vertexX[v];
                this.vertexY[vertexBase + v] = part.vertexY[v];
                this.vertexZ[vertexBase + v] = part.vertexZ[v];
            }
            vertexBase += part.vertexCount;
            faceBase += part.faceCount;
            textureBase += part.textureCount;
        }
    }

    /**
     * A copy that owns new vertex arrays (and, unless shareAlpha, a new alpha array), so animating
     * it leaves this model as it is; face data is shared.
     */
    public LitModel copyForAnimation(boolean shareAlpha) {
        LitModel copy = new LitModel();
        copy.vertexCount = this.vertexCount;
        copy.faceCount = this.faceCount;
        copy.textureCount = this.textureCount;
        // Only the vertex coordinates are cloned; every other array is shared, so a change to face
        // colours or labels on the copy shows on the original too.
        copy.vertexX = this.vertexX == null ? null : this.vertexX.clone();
        copy.vertexY = this.vertexY == null ? null : this.vertexY.clone();
        copy.vertexZ = this.vertexZ == null ? null : this.vertexZ.clone();
        // applyGroup's type 5 writes faceAlpha, so an alpha animation needs shareAlpha false to
        // keep the source unchanged.
        if (shareAlpha || this.faceAlpha == null) {
            copy.faceAlpha = this.faceAlpha;
        } else {
            copy.faceAlpha = this.faceAlpha.clone();
        }
        copy.faceVertexA = this.faceVertexA;
        copy.faceVertexB = this.faceVertexB;
        copy.faceVertexC = this.faceVertexC;
        copy.faceColorA = this.faceColorA;
        copy.faceColorB = this.faceColorB;
        copy.faceColorC = this.faceColorC;
        copy.faceFlags = this.faceFlags;
        copy.defaultAlpha = this.defaultAlpha;
        copy.faceTexture = this.faceTexture;
        copy.faceTextureMap = this.faceTextureMap;
        copy.textureVertexX = this.textureVertexX;
        copy.textureVertexY = this.textureVertexY;
        copy.textureVertexZ = this.textureVertexZ;
        copy.groupedFaces = this.groupedFaces;
        copy.levelFaces = this.levelFaces;
        copy.vertexLabelsA = this.vertexLabelsA;
        copy.vertexLabelsB = this.vertexLabelsB;
        copy.height = this.height;
        copy.extent = this.extent;
        copy.bottom = this.bottom;
        // The bounds are copied but marked stale, so the next calculateBounds recomputes them from
        // the copied vertices.
        copy.boundsValid = false;
        return copy;
    }

    /** Height (largest -y), bottom (largest y) and x/z radius of the vertices. */
    public void calculateBounds() {
        // Bounds stay cached until a transform clears boundsValid.
        if (this.boundsValid) {
            return;
        }
        this.boundsValid = true;
        // Both start at 0, so neither can go negative: vertices at y -200 and 30 give height 200
        // and bottom 30.
        int top = 0;
        int bottom = 0;
        long radiusSquared = 0;
        for (int v = 0; v < this.vertexCount; ++v) {
            int x = this.vertexX[v];
            int y = this.vertexY[v];
            int z = this.vertexZ[v];
            if (-y > top) {
                top = -y;
            }
            if (y > bottom) {
                bottom = y;
            }
            // The squares are taken in long so that large coordinates cannot overflow an int.
            long r = (long) x * x + (long) z * z;
            if (r > radiusSquared) {
                radiusSquared = r;
            }
        }
        this.height = top;
        this.bottom = bottom;
        // Adding 0.99 before truncating rounds up any fraction above 0.01: a squared radius of 25
        // gives 5, and one of 26 gives 6.
        this.extent = (int) (Math.sqrt((double) radiusSquared) + 0.99);
    }

    /**
     * Moves every vertex; the bounds are recomputed on the next calculateBounds.
     */
    public void translate(int dx, int dy, int dz) {
        for (int v = 0; v < this.vertexCount; ++v) {
            this.vertexX[v] += dx;
            this.vertexY[v] += dy;
            this.vertexZ[v] += dz;
        }
        this.boundsValid = false;
    }

    /** A quarter turn about the vertical axis: (x, z) becomes (z, -x). */
    public void rotate90() {
        for (int v = 0; v < this.vertexCount; ++v) {
            int x = this.vertexX[v];
            // Example: (100, y, 0) becomes (0, y, -100), and four calls restore the model.
            this.vertexX[v] = this.vertexZ[v];
            this.vertexZ[v] = -x;
        }
        this.boundsValid = false;
    }

    /** Scales each axis by s/128. */
    public void scale(int sx, int sy, int sz) {
        for (int v = 0; v < this.vertexCount; ++v) {
            // Integer division truncates toward zero: 200 scaled by 64 becomes 100, and -3 scaled
            // by 64 becomes -1.
            this.vertexX[v] = this.vertexX[v] * sx / 128;
            this.vertexY[v] = this.vertexY[v] * sy / 128;
            this.vertexZ[v] = this.vertexZ[v] * sz / 128;
        }
        this.boundsValid = false;
    }

    /** Applies one frame of a frame archive to the vertex and face groups. */
    public void animate(ArchiveSpriteLoader frames, int frame) {
        // Each entry of the frame applies its base group's transform (FrameSource.types) to the
        // vertex groups (groupedFaces) or face groups (levelFaces) its labels name. Type 0 sets the
        // origin the later rotations and scales work around: the centre of its groups' vertices
        // plus the offset. Angles are in 2048ths of a turn, scales in 128ths, alpha steps of 1.
        if (this.groupedFaces == null || frame == -1) {
            return;
        }
        // frame indexes the entries directly, so it must be a valid entry index of this archive.
        FrameDecoder decoded = frames.entries[frame];
        FrameSource base = decoded.owner;
        // One origin array is carried through all the entries, starting at (0, 0, 0). A type-0
        // entry therefore sets the centre that later rotations and scales in the same frame use.
        int[] origin = new int[3];
        for (int i = 0; i < decoded.count; ++i) {
            int group = decoded.indices[i];
            this.applyGroup(base.types[group], base.labels[group], decoded.xs[i], decoded.ys[i], decoded.zs[i], origin);
        }
        this.boundsValid = false;
    }

    /**
     * Applies one group's transform of the given type to the vertex groups (or, type 5, the face
     * groups) its labels name; origin (x, y, z) is the centre that type 0 sets and types 2 and 3
     * work around, carried from group to group.
     */
    private void applyGroup(int type, int[] labels, int dx, int dy, int dz, int[] origin) {
        int originX = origin[0];
        int originY = origin[1];
        int originZ = origin[2];
        // Type 5 changes face alpha, not vertices: dx is added and the result clamped to 0 to 255,
        // so 250 plus 10 stores 255. Nothing happens when the model has no face groups or no alpha
        // array.
        if (type == 5) {
            if (this.levelFaces != null && this.faceAlpha != null) {
                for (int label : labels) {
                    if (label < this.levelFaces.length) {
                        for (int face : this.levelFaces[label]) {
                            this.faceAlpha[face] = (byte) Math.max(0, Math.min(255, (this.faceAlpha[face] & 0xff) + dx));
                        }
                    }
                }
            }
            return;
        }
        // Types 0 to 3 walk the vertices of every named group; any other type value falls through
        // every branch and moves nothing.
        int sumX = 0;
        int sumY = 0;
        int sumZ = 0;
        int count = 0;
        for (int label : labels) {
            // Labels past the end of the group table are ignored instead of failing.
            if (label >= this.groupedFaces.length) {
                continue;
            }
            for (int v : this.groupedFaces[label]) {
                // Type 0 only averages the vertices here; the origin is set after the loop.
                if (type == 0) {
                    sumX += this.vertexX[v];
                    sumY += this.vertexY[v];
                    sumZ += this.vertexZ[v];
                    ++count;
                } else if (type == 1) {
                    this.vertexX[v] += dx;
                    this.vertexY[v] += dy;
                    this.vertexZ[v] += dz;
                } else if (type == 2) {
                    int x = this.vertexX[v] - originX;
                    int y = this.vertexY[v] - originY;
                    int z = this.vertexZ[v] - originZ;
                    if (dz != 0) {
                        // Turns about z, then x, then y with the 16.16 sine and cosine tables.
                        // Angles are masked with & 2047, so a negative angle wraps to the same
                        // turn.
                        int sin = Rasterizer.sinTable[dz & 2047];
                        int cos = Rasterizer.cosTable[dz & 2047];
                        int t = y * sin + x * cos >> 16;
                        y = y * cos - x * sin >> 16;
                        x = t;
                    }
                    if (dx != 0) {
                        int sin = Rasterizer.sinTable[dx & 2047];
                        int cos = Rasterizer.cosTable[dx & 2047];
                        int t = y * cos - z * sin >> 16;
                        z = y * sin + z * cos >> 16;
                        y = t;
                    }
                    if (dy != 0) {
                        int sin = Rasterizer.sinTable[dy & 2047];
                        int cos = Rasterizer.cosTable[dy & 2047];
                        int t = z * sin + x * cos >> 16;
                        z = z * cos - x * sin >> 16;
                        x = t;
                    }
                    this.vertexX[v] = x + originX;
                    this.vertexY[v] = y + originY;
                    this.vertexZ[v] = z + originZ;
                } else if (type == 3) {
                    // Scales about the origin in 128ths: a vertex 64 units right of the origin
                    // with dx 256 ends up 128 units right.
                    this.vertexX[v] = (this.vertexX[v] - originX) * dx / 128 + originX;
                    this.vertexY[v] = (this.vertexY[v] - originY) * dy / 128 + originY;
                    this.vertexZ[v] = (this.vertexZ[v] - originZ) * dz / 128 + originZ;
                }
            }
        }
        if (type == 0) {
            // The origin becomes the mean of the group's vertices plus the entry's offset:
            // vertices at x 10 and 30 with dx 5 give 25. With no vertices, only the offset
            // remains.
            origin[0] = dx + (count > 0 ? sumX / count : 0);
            origin[1] = dy + (count > 0 ? sumY / count : 0);
            origin[2] = dz + (count > 0 ? sumZ / count : 0);
        }
    }

    /**
     * Applies one frame of a skeletal animation (a loader whose decoding has finished, as
     * ExtraFlags.lookupCached hands it out). Bones: a bone's pose at the frame comes from its bone
     * channels (skeleton.baseTiles[bone][component id]): translation (TRANSLATE_X..Z, model units,
     * rest 0), rotation (ROTATE_X..Z, 2048ths of a turn turned as in a frame: about z, then x,
     * then y; rest 0) and scale (SCALE_X..Z, 128ths, rest 128), all in the bone's rest frame
     * (FrameSource.Bone.rest), then its parent's pose. A vertex follows the bones its skeletal labels name (vertexLabelsA) by
     * their weights (vertexLabelsB, in 255ths; what the weights leave short of 255 stays at rest).
     * Groups: a group of the base with channels of its own (skeleton.overlayTiles[group]) moves
     * as in a frame (applyGroup) by its type's components: types 0 and 1 TRANSLATE_X..Z, 2
     * ROTATE_X..Z, 3 SCALE_X..Z (rest 128), 5 ALPHA; each type-0 group sets the origin, channels
     * or not. Texture channels move nothing: the lit model keeps no texture coordinates.
     */
    public void animateSkeletal(AsyncLoader skeleton, int frame) {
        FrameSource base = skeleton.source;
        // The bone pass needs a bone set, bone channels and per-vertex labels; without any one of
        // them, only the group pass below runs.
        if (base.boneSet != null && skeleton.baseTiles != null && this.vertexLabelsA != null) {
            FrameSource.Bone[] bones = base.boneSet.bones;
            // Poses in model space as Matrix4s from the shared pool (PooledPoint.acquire), given
            // back once the vertices are moved: rest * move * turn * scale * rest inverse, then
            // the parent's pose before it.
            Matrix4[] poses = new Matrix4[bones.length];
            // part is a single scratch matrix, reused for each factor and returned to the pool
            // after the bone loop.
            Matrix4 part = PooledPoint.acquire();
            // Converts 2048ths of a turn to radians.
            float turn = (float) (Math.PI * 2.0 / 2048.0);
            for (int b = 0; b < bones.length; ++b) {
                FrameSource.Bone bone = bones[b];
                Curve[] row = b < skeleton.baseTiles.length ? skeleton.baseTiles[b] : null;
                Matrix4 pose = PooledPoint.acquire();
                // pose starts as the bone's rest matrix, and every factor is multiplied on its
                // right. Applied to a vertex, restInverse therefore acts first, then the scale,
                // the z, x and y turns, the move, and rest last.
                pose.copyFrom(bone.rest);
                set(part, 1, 0, 0, channel(row, ChannelComponent.TRANSLATE_X, frame, 0),
                        0, 1, 0, channel(row, ChannelComponent.TRANSLATE_Y, frame, 0),
                        0, 0, 1, channel(row, ChannelComponent.TRANSLATE_Z, frame, 0));
                // Translation channels rest at 0, so a bone without them adds no move.
                pose.multiply(part);
                float angle = channel(row, ChannelComponent.ROTATE_Y, frame, 0) * turn;
                float sin = (float) Math.sin(angle);
                float cos = (float) Math.cos(angle);
                set(part, cos, 0, sin, 0, 0, 1, 0, 0, -sin, 0, cos, 0);
                pose.multiply(part);
                angle = channel(row, ChannelComponent.ROTATE_X, frame, 0) * turn;
                sin = (float) Math.sin(angle);
                cos = (float) Math.cos(angle);
                set(part, 1, 0, 0, 0, 0, cos, -sin, 0, 0, sin, cos, 0);
                pose.multiply(part);
                angle = channel(row, ChannelComponent.ROTATE_Z, frame, 0) * turn;
                sin = (float) Math.sin(angle);
                cos = (float) Math.cos(angle);
                set(part, cos, sin, 0, 0, -sin, cos, 0, 0, 0, 0, 1, 0);
                pose.multiply(part);
                set(part, channel(row, ChannelComponent.SCALE_X, frame, 128) / 128, 0, 0, 0,
                        0, channel(row, ChannelComponent.SCALE_Y, frame, 128) / 128, 0, 0,
                        0, 0, channel(row, ChannelComponent.SCALE_Z, frame, 128) / 128, 0);
                // Scale channels rest at 128, so a bone without them multiplies by 1 here.
                pose.multiply(part);
                pose.multiply(bone.restInverse);
                // A parent is used only when its index is lower, so its pose is already finished;
                // a bone whose parent index is not lower is posed as a root.
                if (bone.parent >= 0 && bone.parent < b) {
                    Matrix4 global = PooledPoint.acquire();
                    global.copyFrom(poses[bone.parent]);
                    global.multiply(pose);
                    // The local pose goes back to the pool once it is folded into the parent's,
                    // and the combined matrix takes its place.
                    pose.recycle();
                    pose = global;
                }
                poses[b] = pose;
            }
            part.recycle();
            for (int v = 0; v < this.vertexCount; ++v) {
                int[] labels = this.vertexLabelsA[v];
                if (labels == null) {
                    continue;
                }
                float x = this.vertexX[v];
                float y = this.vertexY[v];
                float z = this.vertexZ[v];
                // The moved position starts at rest, and each bone adds its weighted displacement.
                float movedX = x;
                float movedY = y;
                float movedZ = z;
                for (int i = 0; i < labels.length; ++i) {
                    // Labels outside the bone range are skipped; vertexLabelsB[v] must hold a
                    // weight for each label index.
                    if (labels[i] < 0 || labels[i] >= bones.length) {
                        continue;
                    }
                    float[] m = poses[labels[i]].values;
                    // Example: a weight of 128 on a bone that moves the vertex 10 units in x adds
                    // about 5.02.
                    float weight = this.vertexLabelsB[v][i] / 255.0F;
                    movedX += weight * (m[0] * x + m[1] * y + m[2] * z + m[3] - x);
                    movedY += weight * (m[4] * x + m[5] * y + m[6] * z + m[7] - y);
                    movedZ += weight * (m[8] * x + m[9] * y + m[10] * z + m[11] - z);
                }
                // x, y and z were read before any write, so each vertex moves from its own prior
                // position; results round to the nearest unit.
                this.vertexX[v] = Math.round(movedX);
                this.vertexY[v] = Math.round(movedY);
                this.vertexZ[v] = Math.round(movedZ);
            }
            // Every pose, including the combined ones, goes back to the pool here; none is kept
            // past this call.
            for (Matrix4 pose : poses) {
                pose.recycle();
            }
        }
        // The group pass runs after the bone pass, on the vertices it has already moved, and needs
        // group channels and vertex groups.
        if (skeleton.overlayTiles != null && this.groupedFaces != null) {
            int[] origin = new int[3];
            for (int group = 0; group < base.groupCount; ++group) {
                Curve[] row = group < skeleton.overlayTiles.length ? skeleton.overlayTiles[group] : null;
                int type = base.types[group];
                // Type 0 groups run even without channels, so later rotations and scales still get
                // their origin.
                if (row == null && type != 0) {
                    continue;
                }
                ChannelComponent x = type == 2 ? ChannelComponent.ROTATE_X : type == 3 ? ChannelComponent.SCALE_X : ChannelComponent.TRANSLATE_X;
                ChannelComponent y = type == 2 ? ChannelComponent.ROTATE_Y : type == 3 ? ChannelComponent.SCALE_Y : ChannelComponent.TRANSLATE_Y;
                ChannelComponent z = type == 2 ? ChannelComponent.ROTATE_Z : type == 3 ? ChannelComponent.SCALE_Z : ChannelComponent.TRANSLATE_Z;
                // Type 5 takes its amount from ALPHA through dx; its y and z channels are read but
                // applyGroup does not use them.
                if (type == 5) {
                    x = ChannelComponent.ALPHA;
                }
                // Scale groups rest at 128, so a missing scale channel leaves the group's size
                // unchanged; other types rest at 0.
                float rest = type == 3 ? 128 : 0;
                this.applyGroup(type, base.labels[group], Math.round(channel(row, x, frame, rest)), Math.round(channel(row, y, frame, rest)), Math.round(channel(row, z, frame, rest)), origin);
            }
        }
        this.boundsValid = false;
    }

    /** A channel's value at the frame, or the rest value where the row has no finished curve for it. */
    private static float channel(Curve[] row, ChannelComponent component, int frame, float rest) {
        // Falls back to rest for a null row, a row too short for the component id, or a curve that
        // is null, disabled or without samples.
        Curve curve = row == null || component.id >= row.length ? null : row[component.id];
        return curve == null || !curve.enabled || curve.samples == null ? rest : curve.sampleCurve(frame);
    }

    /** Sets m to the affine transform of the three given rows (the last column the move). */
    private static void set(Matrix4 m, float... rows) {
        // The twelve values are the first three rows in row-major order, so indices 3, 7 and 11
        // carry the move, as the vertex loop reads m. Fewer than twelve values make arraycopy
        // throw.
        System.arraycopy(rows, 0, m.values, 0, 12);
        m.values[12] = 0;
        m.values[13] = 0;
        m.values[14] = 0;
        m.values[15] = 1;
    }

    /** Bends the model to the ground heights around (x, z); blendLevel limits the depth. */
    public LitModel animate(int[][] heights, int x, int height, int z, boolean copy, int blendLevel) {
        // The footprint is a square of side twice the extent around (x, z), so the bounds must be
        // current first.
        this.calculateBounds();
        int minX = x - this.extent;
        int maxX = x + this.extent;
        int minZ = z - this.extent;
        int maxZ = z + this.extent;
        // Only when the footprint lies on the height grid and the ground under it is not flat.
        if (minX < 0 || (maxX + 128 >> 7) >= heights.length || minZ < 0 || (maxZ + 128 >> 7) >= heights[0].length) {
            return this;
        }
        // Example: x 1000 with extent 100 gives tile columns 900 >> 7 = 7 to (1100 + 127) >> 7 =
        // 9.
        minX >>= 7;
        maxX = maxX + 127 >> 7;
        minZ >>= 7;
        maxZ = maxZ + 127 >> 7;
        // Only the four corner heights are compared with the reference height, so uneven ground
        // between equal corners leaves the model unbent.
        if (height == heights[minX][minZ] && height == heights[maxX][minZ] && height == heights[minX][maxZ] && height == heights[maxX][maxZ]) {
            return this;
        }
        LitModel model = this;
        // The copy shares alpha and gets a fresh vertexY that the loop fills completely; its x and
        // z arrays are clones left as they are.
        if (copy) {
            model = this.copyForAnimation(true);
            model.vertexY = new int[this.vertexCount];
        }
        // The loop reads this model's vertices and writes model's y, so with copy false it bends
        // this model in place.
        for (int v = 0; v < this.vertexCount; ++v) {
            int worldX = x + this.vertexX[v];
            int worldZ = z + this.vertexZ[v];
            int fracX = worldX & 127;
            int fracZ = worldZ & 127;
            int tileX = worldX >> 7;
            int tileZ = worldZ >> 7;
            // The ground under the vertex, blended between the four corner heights.
            int south = heights[tileX][tileZ] * (128 - fracX) + heights[tileX + 1][tileZ] * fracX >> 7;
            int north = heights[tileX][tileZ + 1] * (128 - fracX) + heights[tileX + 1][tileZ + 1] * fracX >> 7;
            // A bilinear blend in 128ths of a tile: fracX 32 weights the west corner 96/128 and
            // the east corner 32/128, so heights 0 and 128 give 32 along one edge.
            int ground = south * (128 - fracZ) + north * fracZ >> 7;
            int y = this.vertexY[v];
            if (blendLevel <= 0 || this.height <= 0) {
                // Each vertex moves by the ground's offset from the reference height at that
                // vertex.
                model.vertexY[v] = y + ground - height;
            } else {
                // Vertices near the base follow the ground fully, fading to none at blendLevel
                // (a fraction of the model height in 16.16).
                int depth = (-y << 16) / this.height;
                // depth is the vertex's height above the base as a 16.16 fraction of the model
                // height: 0 at y 0 and 65536 at the top. With blendLevel 32768, a base vertex
                // follows the ground fully, one a quarter up (depth 16384) follows it by half, and
                // one above half height does not move.
                model.vertexY[v] = depth < blendLevel ? y + (ground - height) * (blendLevel - depth) / blendLevel : y;
            }
        }
        model.boundsValid = false;
        return model;
    }

    // Projected vertices of the model being drawn: screen column and row (clip-relative), and the
    // camera-space x, y and depth (z) the textured fills and the face sort use.
    public static int[] screenX = new int[4700];
    /**
     * These arrays start sized for 4700 vertices, and ensureCapacity replaces them with larger
     * ones when a model needs more.
     */
    public static int[] screenY = new int[4700];
    public static int[] viewX = new int[4700];
    public static int[] viewY = new int[4700];
    public static int[] viewZ = new int[4700];
    // Faces sorted back to front in buckets of one unit of mean depth behind the nearest face.
    public static int[] bucketCount = new int[1600];
    /**
     * A bucket holds at most 512 faces; drawFaces leaves out any further face that falls in a full
     * bucket.
     */
    public static int[][] bucketFaces = new int[1600][512];
    /**
     * Per-face mean depth, or Integer.MIN_VALUE for a face that is not drawn; drawFaces grows it
     * when a model has more faces.
     */
    public static int[] faceDepth = new int[4700];

    /** Grows the projected-vertex arrays to hold a model of this many vertices. */
    private static void ensureCapacity(int vertices) {
        // Nothing carries over to the new arrays, since every draw projects all vertices again
        // before reading them; faceDepth and the buckets are not grown here.
        if (screenX.length < vertices) {
            screenX = new int[vertices];
            screenY = new int[vertices];
            viewX = new int[vertices];
            viewY = new int[vertices];
            viewZ = new int[vertices];
        }
    }

    /** Draws the model centred on the current Rasterizer centre (interfaces). */
    public void draw(int yaw, int roll, int pitch, int x, int y, int z) {
        // zoom 0 selects the perspective projection.
        this.drawOrthographic(yaw, roll, pitch, x, y, z, 0);
    }

    /**
     * Draws the model with the given rotation (yaw about y, roll about z, pitch about x) at camera
     * offset (x, y, z); a zoom above 0 draws it orthographically at that scale (zoom / 512 pixels
     * per unit), 0 in perspective.
     */
    public void drawOrthographic(int yaw, int roll, int pitch, int x, int y, int z, int zoom) {
        ensureCapacity(this.vertexCount);
        // A focal length of 0 or less falls back to 512.
        int focal = ClientState2.focalLength > 0 ? ClientState2.focalLength : 512;
        StreamState clip = Rasterizer.clipState;
        for (int v = 0; v < this.vertexCount; ++v) {
            int vx = this.vertexX[v];
            int vy = this.vertexY[v];
            int vz = this.vertexZ[v];
            // Roll is applied first, then yaw, then pitch; each is skipped at angle 0.
            if (roll != 0) {
                int sin = Rasterizer.sinTable[roll & 2047];
                int cos = Rasterizer.cosTable[roll & 2047];
                int t = vy * sin + vx * cos >> 16;
                vy = vy * cos - vx * sin >> 16;
                vx = t;
            }
            if (yaw != 0) {
                int sin = Rasterizer.sinTable[yaw & 2047];
                int cos = Rasterizer.cosTable[yaw & 2047];
                int t = vz * sin + vx * cos >> 16;
                vz = vz * cos - vx * sin >> 16;
                vx = t;
            }
            if (pitch != 0) {
                int sin = Rasterizer.sinTable[pitch & 2047];
                int cos = Rasterizer.cosTable[pitch & 2047];
                int t = vy * cos - vz * sin >> 16;
                vz = vy * sin + vz * cos >> 16;
                vy = t;
            }
            vx += x;
            vy += y;
            vz += z;
            // The camera-space coordinates are kept for depth sorting and texture mapping.
            viewX[v] = vx;
            viewY[v] = vy;
            viewZ[v] = vz;
            if (zoom > 0) {
                // clip.width and clip.height are added as the screen-centre offset; with zoom
                // 1024, a vertex 100 units right lands 200 pixels right of centre.
                screenX[v] = clip.width + vx * zoom / 512;
                screenY[v] = clip.height + vy * zoom / 512;
            } else if (vz >= 50) {
                // Perspective divides by depth: x 100 at depth 1000 with focal 512 lands 51 pixels
                // right of centre.
                screenX[v] = clip.width + vx * focal / vz;
                screenY[v] = clip.height + vy * focal / vz;
            } else {
                // A vertex nearer than 50 is not projected; it is marked with x -5000, and
                // drawFaces skips every face that uses it.
                screenX[v] = -5000;
            }
        }
        this.drawFaces(false, -1L);
    }

    /** Projects and draws the model in the scene, and records it for picking under tag. */
    @Override
    public void forward(int orientation, int pitchSin, int pitchCos, int yawSin, int yawCos, int x, int y, int z, long tag) {
        this.calculateBounds();
        // The model's centre in camera space: turned by the camera yaw, then tilted by the pitch.
        int centreZ = z * yawCos - x * yawSin >> 16;
        // The same yaw and pitch steps as the vertex loop below, applied to the model origin, so
        // depth matches the centre's camera-space z.
        int depth = y * pitchSin + centreZ * pitchCos >> 16;
        // radius bounds every vertex's distance from the origin: the x/z extent plus the larger of
        // height and bottom.
        int radius = this.extent + (this.height > this.bottom ? this.height : this.bottom);
        // Culls when the whole sphere is nearer than 50 or farther than 3500: depth 3600 with
        // radius 200 still reaches 3400 and is drawn.
        if (depth + radius <= 50 || depth - radius >= 3500) {
            return;
        }
        int focal = ClientState2.focalLength > 0 ? ClientState2.focalLength : 512;
        StreamState clip = Rasterizer.clipState;
        ensureCapacity(this.vertexCount);
        int sin = orientation != 0 ? Rasterizer.sinTable[orientation & 2047] : 0;
        // Orientation 0 skips the model's own turn; cos 65536 is 1.0 in 16.16.
        int cos = orientation != 0 ? Rasterizer.cosTable[orientation & 2047] : 65536;
        for (int v = 0; v < this.vertexCount; ++v) {
            int vx = this.vertexX[v];
            int vy = this.vertexY[v];
            int vz = this.vertexZ[v];
            if (orientation != 0) {
                int t = vz * sin + vx * cos >> 16;
                vz = vz * cos - vx * sin >> 16;
                vx = t;
            }
            vx += x;
            vy += y;
            vz += z;
            // Camera yaw, then pitch, using the 16.16 sine and cosine pairs from the caller.
            int t = vz * yawSin + vx * yawCos >> 16;
            vz = vz * yawCos - vx * yawSin >> 16;
            vx = t;
            t = vy * pitchCos - vz * pitchSin >> 16;
            vz = vy * pitchSin + vz * pitchCos >> 16;
            vy = t;
            viewX[v] = vx;
            viewY[v] = vy;
            viewZ[v] = vz;
            if (vz >= 50) {
                screenX[v] = clip.width + vx * focal / vz;
                screenY[v] = clip.height + vy * focal / vz;
            } else {
                screenX[v] = -5000;
            }
        }
        // Picking is requested only when NetConfig is initialized and the tag is not -1.
        this.drawFaces(NetConfig.initialized && tag != -1L, tag);
    }

    /**
     * Sorts the visible faces back to front and fills them; a face is drawn when its projected
     * corners run clockwise on screen (rows grow downwards). With pick set, the first face that
     * holds the pointer (NetConfig.width, height) records tag in NetConfig.timestamps.
     */
    private void drawFaces(boolean pick, long tag) {
        int faces = this.faceCount;
        // Grows faceDepth when this model has more faces than any model before it.
        if (faceDepth.length < faces) {
            faceDepth = new int[faces];
        }
        int nearest = Integer.MAX_VALUE;
        boolean picked = false;
        for (int f = 0; f < faces; ++f) {
            // MIN_VALUE marks the face as not drawn until it passes the hidden, clipped and facing
            // tests below.
            faceDepth[f] = Integer.MIN_VALUE;
            if (this.faceColorC[f] == -2) {
                continue;
            }
            int a = this.faceVertexA[f];
            int b = this.faceVertexB[f];
            int c = this.faceVertexC[f];
            if (screenX[a] == -5000 || screenX[b] == -5000 || screenX[c] == -5000) {
                continue;
            }
            int xA = screenX[a], yA = screenY[a], xB = screenX[b], yB = screenY[b], xC = screenX[c], yC = screenY[c];
            // Twice the signed screen area: A (0, 0), B (10, 0), C (0, 10) gives 100 and is drawn.
            // The same corners in reverse order give -100 and are culled, as are degenerate faces
            // at 0.
            long cross = (long) (xB - xA) * (yC - yA) - (long) (yB - yA) * (xC - xA);
            if (cross <= 0) {
                continue;
            }
            // Only facing, unclipped faces take part, and only the first hit counts, so the tag is
            // recorded once per model however many faces hold the pointer; depth plays no part.
            if (pick && !picked && contains(xA, yA, xB, yB, xC, yC, NetConfig.width, NetConfig.height)) {
                picked = true;
            }
            // The integer mean of the three corners' camera depths.
            int depth = (viewZ[a] + viewZ[b] + viewZ[c]) / 3;
            faceDepth[f] = depth;
            if (depth < nearest) {
                nearest = depth;
            }
        }
        // The tag is dropped when the timestamps array is full.
        if (picked && NetConfig.bufferSize < NetConfig.timestamps.length) {
            NetConfig.timestamps[NetConfig.bufferSize++] = tag;
        }
        // Buckets of one unit of depth behind the nearest face (the last bucket takes the rest).
        java.util.Arrays.fill(bucketCount, 0);
        // The counts are reset on every draw because the buckets are static; farthest stays -1
        // when no face passed.
        int farthest = -1;
        for (int f = 0; f < faces; ++f) {
            if (faceDepth[f] == Integer.MIN_VALUE) {
                continue;
            }
            // With nearest 500, depth 520 goes to bucket 20, and depth 2500 goes to the last
            // bucket, 1599.
            int bucket = faceDepth[f] - nearest;
            if (bucket >= bucketCount.length) {
                bucket = bucketCount.length - 1;
            }
            if (bucketCount[bucket] < bucketFaces[bucket].length) {
                bucketFaces[bucket][bucketCount[bucket]++] = f;
            }
            if (bucket > farthest) {
                farthest = bucket;
            }
        }
        // The farthest bucket is drawn first, so nearer faces are filled over farther ones; within
        // a bucket, faces go in index order.
        for (int bucket = farthest; bucket >= 0; --bucket) {
            int count = bucketCount[bucket];
            for (int i = 0; i < count; ++i) {
                this.drawFace(bucketFaces[bucket][i]);
            }
        }
    }

    /** True when (px, py) lies inside or on the triangle. */
    static boolean contains(int xA, int yA, int xB, int yB, int xC, int yC, int px, int py) {
        long d1 = (long) (xB - xA) * (py - yA) - (long) (yB - yA) * (px - xA);
        long d2 = (long) (xC - xB) * (py - yB) - (long) (yC - yB) * (px - xB);
        long d3 = (long) (xA - xC) * (py - yC) - (long) (yA - yC) * (px - xC);
        // The point is inside when the three edge tests never disagree in sign, which works for
        // either winding; a zero counts with both signs, so points on an edge are inside.
        boolean negative = d1 < 0 || d2 < 0 || d3 < 0;
        boolean positive = d1 > 0 || d2 > 0 || d3 > 0;
        return !(negative && positive);
    }

    /** Fills one projected face: flat, Gouraud or textured, opaque or with its alpha. */
    private void drawFace(int f) {
        int a = this.faceVertexA[f];
        int b = this.faceVertexB[f];
        int c = this.faceVertexC[f];
        StreamState clip = Rasterizer.clipState;
        // The face's alpha goes into the shared clip state for this fill and is reset to 0 at the
        // end, so it does not carry over to later fills.
        clip.state = this.faceAlpha == null ? 0 : this.faceAlpha[f] & 255;
        // Per-corner depth values that every fill routine receives.
        float depthA = LocationLoader.computeScale(viewZ[a]);
        float depthB = LocationLoader.computeScale(viewZ[b]);
        float depthC = LocationLoader.computeScale(viewZ[c]);
        Rasterizer.checkBounds(screenX[a], screenX[b], screenX[c]);
        int colorA = this.faceColorA[f];
        int colorC = this.faceColorC[f];
        // Textures take precedence over the overlay and the plain fills.
        if (this.faceTexture != null && this.faceTexture[f] != -1) {
            // The mapping triangle defaults to the face's own corners; a map entry swaps in the
            // texture triangle's three vertex indices, whose camera-space positions drive the
            // mapping.
            int p = a, m = b, n = c;
            if (this.faceTextureMap != null && this.faceTextureMap[f] != -1) {
                int t = this.faceTextureMap[f] & 255;
                p = this.textureVertexX[t];
                m = this.textureVertexY[t];
                n = this.textureVertexZ[t];
            }
            // A flat face (C of -1) gives all three corners colour A.
            int shadeB = colorC == -1 ? colorA : this.faceColorB[f];
            int shadeC = colorC == -1 ? colorA : colorC;
            Rasterizer.drawTriangleBlended(screenY[a], screenY[b], screenY[c], screenX[a], screenX[b], screenX[c], depthA, depthB, depthC, colorA, shadeB, shadeC, viewX[p], viewX[m], viewX[n], viewY[p], viewY[m], viewY[n], viewZ[p], viewZ[m], viewZ[n], this.faceTexture[f]);
        } else if (this.overlayAmount != 0 && colorC == -1) {
            // The recolour overlay (an actor's tint window, Navigator / ActorState): the face's
            // shades moved toward overlayHue / Saturation / Lightness by overlayAmount (128 all
            // the way, a target of -1 leaves that part), through Rasterizer's blend fills.
            Rasterizer.drawTriangleTextured(screenY[a], screenY[b], screenY[c], screenX[a], screenX[b], screenX[c], depthA, depthB, depthC, colorA, this.overlayHue, this.overlaySaturation, this.overlayLightness, (byte) this.overlayAmount);
        } else if (this.overlayAmount != 0) {
            // Shaded faces under the overlay keep their three corner colours.
            Rasterizer.drawTriangleColored(screenY[a], screenY[b], screenY[c], screenX[a], screenX[b], screenX[c], depthA, depthB, depthC, colorA, this.faceColorB[f], colorC, this.overlayHue, this.overlaySaturation, this.overlayLightness, (byte) this.overlayAmount);
        } else if (colorC == -1) {
            // A flat, untextured face is filled with the active renderer's palette entry for
            // colour A.
            Rasterizer.drawTriangleFlat(screenY[a], screenY[b], screenY[c], screenX[a], screenX[b], screenX[c], depthA, depthB, depthC, Rasterizer.activeRenderer.palette[colorA]);
        } else {
            // Otherwise the three corner colours are interpolated across the face.
            Rasterizer.drawTriangleGouraud(screenY[a], screenY[b], screenY[c], screenX[a], screenX[b], screenX[c], depthA, depthB, depthC, colorA, this.faceColorB[f], colorC);
        }
        clip.state = 0;
    }
}
