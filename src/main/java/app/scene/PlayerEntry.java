/*
 * An entry describing another player, numbered from a shared pool counter and stamped with the
 * current world id each time it is initialized. Its ignore-list and friend-list status are looked
 * up lazily from the shared social state and cached in two three-state fields, which initialize
 * resets so that a reused entry looks them up again for its new name.
 */
package app.scene;

@Obfuscation.MemberAlias("co")
public final class PlayerEntry extends LinkNode {

    @Obfuscation.MemberAlias("ev")
    @Obfuscation.Descriptor(descriptor = "Ldb;")
    public static ThreadTask cache;

    @Obfuscation.HashAnnotation(intValue = -649141539)
    @Obfuscation.MemberAlias("at")
    public int index;
    @Obfuscation.HashAnnotation(intValue = -1710752709)
    @Obfuscation.MemberAlias("ah")
    public int world;
    @Obfuscation.HashAnnotation(intValue = 776749757)
    @Obfuscation.MemberAlias("ar")
    public int rank;
    @Obfuscation.MemberAlias("ao")
    public String title;
    @Obfuscation.MemberAlias("ab")
    @Obfuscation.Descriptor(descriptor = "Lvj;")
    public Username username;
    @Obfuscation.MemberAlias("ac")
    public String email;
    @Obfuscation.MemberAlias("al")
    public String note;
    /**
     * Ignore-list cache: tertiary means not yet checked, primary means the username was found, and
     * secondary means it was not.
     */
    @Obfuscation.MemberAlias("au")
    @Obfuscation.Descriptor(descriptor = "Lrw;")
    public TileColours state;
    /**
     * The same three-state cache, used for the friends list.
     */
    @Obfuscation.MemberAlias("aa")
    @Obfuscation.Descriptor(descriptor = "Lrw;")
    public TileColours friendState;

    @Obfuscation.MemberAlias("ar")
    @Obfuscation.Descriptor(descriptor = "(S)Z")
    public final boolean isMember() {
        // Membership is looked up once and cached; initialize resets it to tertiary so that it is
        // looked up again.
        if (this.state == TileColours.tertiary) {
            this.state = ArrayUtils.socialState.ignores.contains(this.username) ? TileColours.primary : TileColours.secondary;
        }

        return this.state == TileColours.primary;
    }

    public PlayerEntry(int rank, String title, String email, String note) {
        this.state = TileColours.tertiary;
        this.friendState = TileColours.tertiary;
        this.initialize(rank, title, email, note);
    }

    @Obfuscation.MemberAlias("au")
    @Obfuscation.Descriptor(descriptor = "(B)Z")
    public final boolean isFriend() {
        if (this.friendState == TileColours.tertiary) {
            this.friendState = ArrayUtils.socialState.friends.contains(this.username) ? TileColours.primary : TileColours.secondary;
        }

        return this.friendState == TileColours.primary;
    }

    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;I)V")
    public final void initialize(int rank, String title, String email, String note) {
        // Takes the pool counter's value before incrementing it, so on a counter starting at 0 the
        // first entry gets index 0 and the next gets 1.
        this.index = ++ShadeUtil.poolSize - 1;
        this.world = ClientState2.worldId;
        this.rank = rank;
        this.title = title;
        // The username is built from the title after stripping a prefix, using the default kind; a
        // null title leaves username null.
        this.username = title != null ? new Username(NamePrefixFilter.stripPrefix(title), SortComparator.defaultKind) : null;
        this.email = email;
        this.note = note;
        // Reset here as well as in the constructor, so that a re-initialized entry does not keep a
        // status that was cached for its previous name.
        this.state = TileColours.tertiary;
        this.friendState = TileColours.tertiary;
    }
}
