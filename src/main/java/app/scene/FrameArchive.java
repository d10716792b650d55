package app.scene;

/** Loads the animation frame groups (ArchiveSpriteLoader) by group id. */
public final class FrameArchive {

    private FrameArchive() {
    }

    /** The frames of the group, or null while the group is not loaded yet. */
    public static ArchiveSpriteLoader load(int groupId) {
        throw new UnsupportedOperationException("TODO cache");
    }
}
