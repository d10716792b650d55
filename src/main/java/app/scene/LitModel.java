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
    public byte[] faceAlpha;
    public byte[] faceFlags;
    public byte defaultAlpha;
    public short[] faceTexture;
    public byte[] faceTextureMap;

    public int textureCount;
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
    public int overlayAmount;
    public short overlayExtent;

    public LitModel() {
    }

    /** Merges the parts into one model; null parts are skipped. */
    public LitModel(LitModel[] parts) {
        boolean alpha = false;
        boolean flags = false;
        boolean textures = false;
        boolean textureMaps = false;
        this.vertexCount = 0;
        this.faceCount = 0;
        this.textureCount = 0;
        this.defaultAlpha = -1;
        for (LitModel part : parts) {
            if (part == null) {
                continue;
            }
            this.vertexCount += part.vertexCount;
            this.faceCount += part.faceCount;
            this.textureCount += part.textureCount;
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
        for (LitModel part : parts) {
            if (part == null) {
                continue;
            }
            for (int face = 0; face < part.faceCount; ++face) {
                int f = faceBase + face;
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
                        this.faceTextureMap[f] = (byte) (part.faceTextureMap[face] + textureBase);
                    } else {
                        this.faceTextureMap[f] = -1;
                    }
                }
            }
            for (int t = 0; t < part.textureCount; ++t) {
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
        copy.vertexX = this.vertexX == null ? null : this.vertexX.clone();
        copy.vertexY = this.vertexY == null ? null : this.vertexY.clone();
        copy.vertexZ = this.vertexZ == null ? null : this.vertexZ.clone();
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
        copy.boundsValid = false;
        return copy;
    }

    /** Height (largest -y), bottom (largest y) and x/z radius of the vertices. */
    public void calculateBounds() {
        if (this.boundsValid) {
            return;
        }
        this.boundsValid = true;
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
            long r = (long) x * x + (long) z * z;
            if (r > radiusSquared) {
                radiusSquared = r;
            }
        }
        this.height = top;
        this.bottom = bottom;
        this.extent = (int) (Math.sqrt((double) radiusSquared) + 0.99);
    }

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
            this.vertexX[v] = this.vertexZ[v];
            this.vertexZ[v] = -x;
        }
        this.boundsValid = false;
    }

    /** Scales each axis by s/128. */
    public void scale(int sx, int sy, int sz) {
        for (int v = 0; v < this.vertexCount; ++v) {
            this.vertexX[v] = this.vertexX[v] * sx / 128;
            this.vertexY[v] = this.vertexY[v] * sy / 128;
            this.vertexZ[v] = this.vertexZ[v] * sz / 128;
        }
        this.boundsValid = false;
    }

    /** Applies one frame of a frame archive to the vertex and face groups. */
    public void animate(ArchiveSpriteLoader frames, int frame) {
        throw new UnsupportedOperationException("TODO scene");
    }

    /** Applies one frame of a skeletal animation. */
    public void animateSkeletal(AsyncLoader skeleton, int frame) {
        throw new UnsupportedOperationException("TODO scene");
    }

    /** Bends the model to the ground heights around (x, z); blendLevel limits the depth. */
    public LitModel animate(int[][] heights, int x, int height, int z, boolean copy, int blendLevel) {
        throw new UnsupportedOperationException("TODO scene");
    }

    /** Draws the model centred on the current Rasterizer centre (interfaces). */
    public void draw(int yaw, int roll, int pitch, int x, int y, int z) {
        throw new UnsupportedOperationException("TODO scene");
    }

    /** Draws the model with an orthographic projection at the given zoom. */
    public void drawOrthographic(int yaw, int roll, int pitch, int x, int y, int z, int zoom) {
        throw new UnsupportedOperationException("TODO scene");
    }

    /** Projects and draws the model in the scene, and records it for picking under tag. */
    @Override
    public void forward(int orientation, int pitchSin, int pitchCos, int yawSin, int yawCos, int x, int y, int z, long tag) {
        throw new UnsupportedOperationException("TODO scene");
    }
}
