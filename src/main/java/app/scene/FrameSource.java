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

    /**
     * Decodes the base with the given id from its file. No file of the first commit shows the
     * layout; this plain one is used: unsigned byte groupCount, groupCount unsigned-byte types,
     * groupCount unsigned-byte label counts, then each group's labels as unsigned bytes. A
     * skeletal base (boneSet) has no layout here: it stays null (TODO scene: no file shows it).
     */
    public FrameSource(int id, byte[] data) {
        this.id = id;
        // ArchiveSpriteLoader finds a loaded base by its key.
        this.key = id;
        ByteReader in = new ByteReader(data);
        this.groupCount = in.readUnsignedByte();
        this.types = new int[this.groupCount];
        this.labels = new int[this.groupCount][];
        for (int group = 0; group < this.groupCount; ++group) {
            this.types[group] = in.readUnsignedByte();
        }
        for (int group = 0; group < this.groupCount; ++group) {
            this.labels[group] = new int[in.readUnsignedByte()];
        }
        for (int group = 0; group < this.groupCount; ++group) {
            for (int i = 0; i < this.labels[group].length; ++i) {
                this.labels[group][i] = in.readUnsignedByte();
            }
        }
    }

    /** The bones of a skeletal base. */
    public static final class BoneSet {

        public Bone[] bones;
    }

    /** One bone of a skeleton; its transform data come with the skeletal decoding (TODO scene). */
    public static final class Bone {
    }
}
