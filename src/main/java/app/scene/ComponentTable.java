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
    public static PieceRequest archive;

    public static PieceRequest request;

    public int id;

    // Fields as named by the decoder (ItemDefinitionLoader). Which decoder opcode fills which of
    // the drawing fields below is not shown by the code.
    public int opcode2Value;
    public int opcode3Value;
    public int opcode5Value;
    public int opcode7Value;
    public int opcode8Value;
    public int opcode11Value;
    public int opcode14Value;
    public int opcode15Value;

    // Fields as named by the drawing code (EntityOverlayRenderer).
    public int primarySpriteId = -1;
    public int secondarySpriteId = -1;
    public int barPadding;
    public int barLength;
    public int maxTicks;
    public int minTicks = -1;

    public ComponentTable() {
    }

    /** Drops every cached definition and sprite. */
    public static void reset() {
        cache.clear();
        spriteCache.clear();
    }
}
