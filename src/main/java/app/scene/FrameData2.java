/*
 * Describes one animation and poses models with it. A frame-based animation finds the frame group
 * from the packed id and poses a copy with it; a skeletal one poses a copy with the cached
 * skeleton loader. The caller always gets the result of copyForAnimation, which is passed true
 * when the frames or skeleton are missing or not ready. applyPair chains two such poses, and
 * orientationFor turns a step delta into a facing angle.
 */
package app.scene;

import java.util.HashMap;

/**
 * An animation (sequence) definition: its frames (packed frame ids, lengths in client ticks and
 * the step back when it loops) or, for a skeletal animation, a skeleton and a frame range; hand
 * item overrides, sounds per frame, and how it behaves while the actor moves. Loaded by
 * ModelCache2.getFrameData.
 */
@Obfuscation.MemberAlias("hx")
public final class FrameData2 extends LinkNode {

    /** Loaders of skeletal animation pages, by page id (ThreadTask.isPageReady). */
    public static RecentCache loaderCache = new RecentCache(100);

    /** The archives skeletal pages are read from. */
    public static Archive primarySource;
    public static Archive secondarySource;

    /** An archive that the 3700 script ops read (unused there). */
    public static Archive node;

    /** Packed frame ids (frame archive << 16 | frame), one per frame. */
    public int[] frameIds;

    /** Frame ids of the second (overlay) frame set, or null. */
    public int[] secondaryFrameIds;

    /** Length of each frame, in client ticks. */
    public int[] frameLengths;

    /** Frames to step back when the animation loops (-1: does not loop). */
    public int frameStep = -1;

    /** Skeleton of a skeletal animation, or -1. */
    public int skeletonId = -1;

    /** Frame range of a skeletal animation. */
    public int skeletalStartFrame;
    /**
     * The skeletal frame bounds mean something only when skeletonId is 0 or more.
     */
    public int skeletalEndFrame;

    /** Sound per frame (a packed sound id and radius), or null. */
    public HashMap frameSounds;

    /** Item overrides for the two hand slots, or -1. */
    public int overrideA = -1;
    public int overrideB = -1;

    /** Whether and how often the animation repeats. */
    public boolean limitedLoops;
    public int maxLoops;
    public boolean stretches;

    /** While the actor moves (movingBehavior) or stands (idleBehavior): 0 holds the actor in place. */
    public int movingBehavior = -1;
    public int idleBehavior = -1;

    /** 1: the animation is cancelled when the actor starts walking. */
    public int interruptMode;

    /** What restarting the animation does (ActionOption): 1 restarts it, 2 only resets its loop count. */
    public int replayMode;

    /** A new animation replaces the current one only with at least this priority. */
    public int priority;

    /**
     * The no-arg constructor leaves every field at its default: frameStep, skeletonId, both
     * overrides and both behaviours are -1, so isSkeletal is false until a skeleton is set.
     */
    public FrameData2() {
    }

    /** True for an animation driven by a skeleton rather than by frame ids. */
    public final boolean isSkeletal() {
        return this.skeletonId >= 0;
    }

    /** Returns the model posed at the given frame of this animation. */
    public final LitModel applyFrame(LitModel model, int frame) {
        // As ActorModel.buildFrameModel: frame ids pack the frame group in the high 16 bits and
        // the frame in the low 16; a copy is posed, or left unposed while its frames are missing.
        if (!this.isSkeletal()) {
            // frame must be a valid index into frameIds; no bounds check is made here.
            int packed = this.frameIds[frame];
            // The arithmetic shift takes the group from the high half: packed 0x00050003 gives
            // group 5 and frame 3.
            ArchiveSpriteLoader frames = FrameArchive.load(packed >> 16);
            int frameId = packed & 0xffff;
            // When the group is not loaded yet, the model is copied with true and not animated; a
            // later call retries the load.
            if (frames == null) {
                return model.copyForAnimation(true);
            }
            // The flag is true when this frame's entry is not ready, yet animate is still called
            // on the copy.
            LitModel posed = model.copyForAnimation(!frames.isEntryReady(frameId));
            posed.animate(frames, frameId);
            return posed;
        }
        // The skeletal path ignores frameIds entirely; frame goes straight to animateSkeletal.
        AsyncLoader skeleton = ExtraFlags.lookupCached(this.skeletonId);
        if (skeleton == null) {
            return model.copyForAnimation(true);
        }
        // The flag passed is !skeleton.ready, and animateSkeletal runs either way; only a missing
        // loader skips posing.
        LitModel posed = model.copyForAnimation(!skeleton.ready);
        posed.animateSkeletal(skeleton, frame);
        return posed;
    }

    /** Returns the model posed by this animation and a second one (e.g. a walk) together. */
    public final LitModel applyPair(LitModel model, int frame, FrameData2 other, int otherFrame) {
        // No field says which groups each animation owns, so the second pose is applied after the
        // first, on the first's copy (the cached model stays unposed).
        return other.applyFrame(this.applyFrame(model, frame), otherFrame);
    }

    /** The orientation (0-2047) for facing along the tile delta (dx, dy). */
    public static int orientationFor(int dx, int dy) {
        // 2048 units per turn, as PlayerTemplate.updateMovement picks the eight step directions:
        // (0, +) gives 0, (+, 0) 512, (0, -) 1024 and (-, 0) 1536.
        return (int) (Math.atan2(dx, dy) * 1024.0 / Math.PI) & 2047;
    }
}
