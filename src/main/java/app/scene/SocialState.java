package app.scene;

/**
 * The friend and ignore lists (ArrayUtils.socialState), with the name format used to build their
 * keys and the friend list state: 0 and 1 while loading, 2 once loaded (script op 3600).
 */
public final class SocialState {

    /** The format names are normalised with when they become list keys. */
    public CacheKind nameFormat;

    /** Friend list state: 0 and 1 while loading, 2 once the list has arrived. */
    public int listType;

    /** Friend entries are BaseNodes (SortableItem: world, rank), as ScriptCommands 3602/3603 and the sort keys read them. */
    public NodeCache friends;

    /** Ignore entries are SlotSortKeys (names and insertion order), as ScriptCommands 3622 reads them. */
    public FontLoader ignores;

    public SocialState(CacheKind nameFormat) {
        this.nameFormat = nameFormat;
        this.friends = new NodeCache(nameFormat);
        this.ignores = new FontLoader(nameFormat);
    }

    /** True once the friend list has arrived. */
    public final boolean isLoaded() {
        return this.listType == 2;
    }

    public final boolean containsFriend(Username name) {
        return this.friends.contains(name);
    }

    public final boolean containsIgnore(Username name) {
        return this.ignores.contains(name);
    }

    /** Removes a friend and tells the server. */
    public final void removeFriend(String name) {
        throw new UnsupportedOperationException("TODO ui");
    }

    /** Adds a name to the ignore list and tells the server. */
    public final void addIgnore(String name) {
        throw new UnsupportedOperationException("TODO ui");
    }

    /** Removes a name from the ignore list (op 3608) and tells the server. */
    public final void updateEntry(String name, boolean notify) {
        throw new UnsupportedOperationException("TODO ui");
    }
}
