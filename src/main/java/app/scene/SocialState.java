/*
 * Holds the friend and ignore lists, both keyed by names normalised with one shared format, and
 * sends friend and ignore requests to the server. A removal changes the local list first and then
 * queues a request. An ignore addition only sends the request. All requests go through sendName on
 * the current connection in ClientState2.
 */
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
        // Both lists get the same format, so a Username built here with nameFormat matches their
        // keys.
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
        // A null name, or a name not on the list, changes nothing and sends nothing.
        if (name != null) {
            BaseCommand entry = this.friends.findByKey(new Username(name, this.nameFormat));
            if (entry != null) {
                this.friends.remove(entry);
                // id not named by the code: an otherwise unused byte-sized tag
                sendName(TagKind.TAG_87, name);
            }
        }
    }

    /**
     * Adds a name to the ignore list and tells the server. As with a friend (op 3605), only the
     * request is sent: the entry comes with the list the server sends back.
     */
    public final void addIgnore(String name) {
        // The request is sent only for a valid name that is not already ignored, so a repeated add
        // sends nothing.
        if (name != null && new Username(name, this.nameFormat).isValid() && !this.containsIgnore(new Username(name, this.nameFormat))) {
            // id not named by the code: an otherwise unused byte-sized tag
            sendName(TagKind.TAG_89, name);
        }
    }

    /** Removes a name from the ignore list (op 3608) and, when notify is set, tells the server. */
    public final void updateEntry(String name, boolean notify) {
        if (name != null) {
            BaseCommand entry = this.ignores.findByKey(new Username(name, this.nameFormat));
            if (entry != null) {
                this.ignores.remove(entry);
                // With notify false the entry is removed locally only.
                if (notify) {
                    // id not named by the code: an otherwise unused byte-sized tag
                    sendName(TagKind.TAG_81, name);
                }
            }
        }
    }

    /** Sends a name request in the form op 3605 sends a friend request: its length byte, then the name. */
    private static void sendName(TagKind type, String name) {
        ConnectionHandler connection = ClientState2.connection;
        TileInteraction request = HttpRequestHandler.newRequest(type, connection.buffer);
        // The length byte counts one more than the name's characters: "Bob" gives 4.
        request.sprite.writeByte(1 + name.length());
        request.sprite.writeString(name);
        // The request is queued on the connection rather than written at once.
        connection.enqueue(request);
    }
}
