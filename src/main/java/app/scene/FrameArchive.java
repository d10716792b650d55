/*
 * Builds frame groups and caches them, handing one out only once every file of the group and every
 * base those files name is loaded. Until then callers get null and must ask again later. Built
 * groups are kept in a 100-entry cache keyed by group id, so a group is checked and built only
 * once while it stays cached.
 */
package app.scene;

/**
 * Loads the animation frame groups (ArchiveSpriteLoader) by group id from the frames archive; each
 * frame file names its frame base (a group of the bases archive) in its first two bytes.
 */
public final class FrameArchive {

    /** The frames and frame-bases archives (set by the loading stages). */
    public static Archive frames;
    public static Archive bases;

    /** Frame groups already made, by group id. */
    public static RecentCache cache = new RecentCache(100);

    private FrameArchive() {
    }

    /** The frames of the group, or null while the group or one of its bases is not loaded yet. */
    public static ArchiveSpriteLoader load(int groupId) {
        ArchiveSpriteLoader loaded = (ArchiveSpriteLoader) cache.get(groupId);
        if (loaded != null) {
            return loaded;
        }
        int[] ids = frames.getFileIds(groupId);
        if (ids == null) {
            return null;
        }
        boolean ready = true;
        for (int id : ids) {
            byte[] data = frames.isLoaded(groupId, id) ? frames.getFile(groupId, id) : null;
            if (data == null) {
                ready = false;
            } else if (!bases.isLoaded((data[0] & 255) << 8 | data[1] & 255, 0)) {
                ready = false;
            }
        }
        if (!ready) {
            return null;
        }
        loaded = new ArchiveSpriteLoader(frames, bases, groupId);
        cache.put(loaded, groupId);
        return loaded;
    }
}
