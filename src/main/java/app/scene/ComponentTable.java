/*
 * Holds one bar-style definition's values, with class-wide caches for decoded definitions and
 * their sprites, plus the archive and request they load from. The field initialisers are the
 * values an absent opcode leaves. reset empties both caches in one step.
 */
package app.scene;

/**
 * A definition from config group 33, loaded by ItemDefinitionLoader and drawn by
 * EntityOverlayRenderer as the bar of a timed overlay entry (background and fill sprites,
 * padding, length and fade timing).
 */
@Obfuscation.MemberAlias("gh")
public final class ComponentTable extends LinkNode {

    /** Definitions already decoded, by id. */
    public static RecentCache cache = new RecentCache(64);

    /** Sprites of these definitions, by sprite id. */
    public static RecentCache spriteCache = new RecentCache(64);

    /** The config archive the definitions are read from. */
    public static Archive archive;

    public static PieceRequest request;

    /**
     * The definition's id within group 33.
     */
    public int id;

    // Set by ItemDefinitionLoader (opcodes 2 and 3); nothing reads them.
    public int opcode2Value;
    public int opcode3Value;

    // The bar as EntityOverlayRenderer draws it, from the decoder's opcodes: 7 and 8 the
    // background and fill sprites (-1 none), 15 the fill's padding, 14 the length (the health
    // scale and the plain bar's width), 5 the cycles a change stays shown, 11 the cycle the fade
    // starts (4: at once; -1 never). The opcodes that read a smart (5, 11) are the two counts of
    // cycles. No file shows the defaults of the length and the cycles: a 30 pixel bar shown for
    // 70 cycles (a division by the length needs it above 0).
    public int primarySpriteId = -1;
    public int secondarySpriteId = -1;
    public int barPadding;
    public int barLength = 30;
    public int maxTicks = 70;
    public int minTicks = -1;

    /**
     * Leaves every field at the initialiser values above, which stand for any opcode the data does
     * not carry.
     */
    public ComponentTable() {
    }

    /** Drops every cached definition and sprite. */
    public static void reset() {
        // Both caches are emptied together; the archive and request references are left as they
        // are.
        cache.clear();
        spriteCache.clear();
    }
}
