/*
 * Identity-only constants: each kind is a distinct instance with no fields. Kinds are therefore
 * told apart by reference and not by any value, and no ordering or numbering exists among them.
 */
package app.scene;

/**
 * The kinds of zone update (game.WidgetTrigger.dispatchUpdate reads one of each); StackTraces
 * lists them all. The code gives each kind's payload layout in dispatchUpdate but not its packet
 * id or size.
 */
@Obfuscation.MemberAlias("ly")
public final class EntryKind {

    public static final EntryKind OBJ_SPAWN_A = new EntryKind();
    public static final EntryKind OBJ_REMOVE_B = new EntryKind();
    public static final EntryKind PLAYER_ACTION = new EntryKind();
    public static final EntryKind OBJ_UPDATE = new EntryKind();
    public static final EntryKind PROJECTILE_A = new EntryKind();
    public static final EntryKind OBJ_COLOR = new EntryKind();
    public static final EntryKind ANIMATE = new EntryKind();
    public static final EntryKind OBJ_REMOVE = new EntryKind();
    public static final EntryKind PROJECTILE_B = new EntryKind();
    public static final EntryKind PROJECTILE_C = new EntryKind();
    public static final EntryKind PATH = new EntryKind();
    public static final EntryKind SPOT_ANIM = new EntryKind();
    public static final EntryKind OBJ_DELETE = new EntryKind();

    /**
     * The public constructor lets other code create further kinds, each unequal to every constant
     * here because comparison is by reference.
     */
    public EntryKind() {
    }
}
