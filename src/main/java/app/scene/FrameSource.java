/*
 * Decodes a frame base from raw bytes: the group count, each group's transform type and label
 * list, then an optional bone skeleton when bytes remain. Each bone keeps its rest matrix and an
 * inverse computed once here at decode time. All reads go through one ByteReader in order, so the
 * layout is fixed by the sequence of reads.
 */
package app.scene;

/**
 * The base (skeleton) of animation frames, "kd": the transform type of each vertex group
 * (0 origin, 1 translate, 2 rotate, 3 scale, 5 alpha) and the labels each group moves. Frames
 * (FrameDecoder) refer to it; ArchiveSpriteLoader keeps the bases it loaded in a list by id.
 */
@Obfuscation.MemberAlias("kd")
public class FrameSource extends CacheNode {

    public int id;
    /**
     * groupCount equals the lengths of both types and labels.
     */
    public int groupCount;
    public int[] types;
    /**
     * labels[g] holds the labels that group g moves.
     */
    public int[][] labels;

    /** The skeleton of a skeletal base (DecodeTask makes one curve row per bone), else null. */
    public BoneSet boneSet;

    /**
     * Decodes the base with the given id from its file. No file of the first commit shows the
     * layout; this plain one is used: unsigned byte groupCount, groupCount unsigned-byte types,
     * groupCount unsigned-byte label counts, then each group's labels as unsigned bytes. A
     * skeletal base (the base of a skeletal animation, AsyncLoader) goes on with its skeleton,
     * which no file shows either: unsigned short boneCount, then for each bone a short parent
     * (-1 for a root; a parent comes before its children) and its rest transform, the 16 floats
     * Matrix4(ByteReader) reads (row after row, a point p going to M p, so the move is in
     * values 3, 7 and 11): the bone's frame in the model at rest, which the bone turns and scales
     * about. A base that ends after its labels has no skeleton (boneSet null), as frame bases do.
     */
    public FrameSource(int id, byte[] data) {
        this.id = id;
        // ArchiveSpriteLoader finds a loaded base by its key.
        this.key = id;
        // Reads are strictly sequential; the three loops must stay in this order because all label
        // counts come before any label value.
        ByteReader in = new ByteReader(data);
        // An unsigned byte, so at most 255 groups; a count of zero gives empty arrays and no label
        // reads.
        this.groupCount = in.readUnsignedByte();
        this.types = new int[this.groupCount];
        this.labels = new int[this.groupCount][];
        for (int group = 0; group < this.groupCount; ++group) {
            this.types[group] = in.readUnsignedByte();
        }
        for (int group = 0; group < this.groupCount; ++group) {
            // Only the sizes are set in this pass: counts 2 and 0 give labels[0] of length 2 and
            // an empty labels[1], filled in the next pass.
            this.labels[group] = new int[in.readUnsignedByte()];
        }
        for (int group = 0; group < this.groupCount; ++group) {
            for (int i = 0; i < this.labels[group].length; ++i) {
                this.labels[group][i] = in.readUnsignedByte();
            }
        }
        // in.position is the reader's offset into data; equality means the base ended right after
        // its labels.
        if (in.position < data.length) {
            this.boneSet = new BoneSet();
            this.boneSet.bones = new Bone[in.readUnsignedShort()];
            for (int b = 0; b < this.boneSet.bones.length; ++b) {
                Bone bone = new Bone();
                // A signed short, which lets a root store -1.
                bone.parent = in.readShort();
                bone.rest = new Matrix4(in);
                // restInverse is built from rest and then inverted with invert(), giving the
                // inverse at decode time.
                bone.restInverse = new Matrix4(bone.rest);
                bone.restInverse.invert();
                this.boneSet.bones[b] = bone;
            }
        }
    }

    /** The bones of a skeletal base. */
    public static final class BoneSet {

        /**
         * One entry per bone in file order; each bone's parent is an index into this array.
         */
        public Bone[] bones;
    }

    /**
     * One bone of a skeleton: its parent bone (-1 for none) and its rest transform with its
     * inverse. Its pose in a frame comes from the bone channels of the animation
     * (AsyncLoader.baseTiles[bone]).
     */
    public static final class Bone {

        /**
         * An index into BoneSet.bones.
         */
        public int parent;
        public Matrix4 rest;
        public Matrix4 restInverse;
    }
}
