package app.scene;

/**
 * The base (skeleton) of animation frames, "kd": the transform type of each vertex group
 * (0 origin, 1 translate, 2 rotate, 3 scale, 5 alpha) and the labels each group moves. Frames
 * (FrameDecoder) refer to it; ArchiveSpriteLoader keeps the bases it loaded in a list by id.
 */
@Obfuscation.MemberAlias("kd")
public class FrameSource extends CacheNode {

    public int id;
    public int groupCount;
    public int[] types;
    public int[][] labels;

    /** The skeleton of a skeletal base (DecodeTask makes one curve row per bone), else null. */
    public BoneSet boneSet;

    /** Decodes the base with the given id from its file. */
    public FrameSource(int id, byte[] data) {
        throw new UnsupportedOperationException("TODO scene");
    }

    /** The bones of a skeletal base. */
    public static final class BoneSet {

        public Bone[] bones;
    }

    /** One bone of a skeleton; its transform data come with the skeletal decoding (TODO scene). */
    public static final class Bone {
    }
}
