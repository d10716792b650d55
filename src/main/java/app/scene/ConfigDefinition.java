/*
 * Holds one decoded group-32 definition as plain public fields. The initialisers give the values
 * an absent entry leaves, so a definition with no data keeps spriteId, varbitId and varpId at -1
 * and transforms at null. The static cache and archive are shared by every instance rather than
 * held per definition.
 */
package app.scene;

/**
 * A definition from config group 32 (VarBitDefinition.getConfigDefinition): a sprite, a name and
 * text style, offsets, and an optional var-driven transform table.
 */
@Obfuscation.MemberAlias("hz")
public final class ConfigDefinition extends LinkNode {

    /** Definitions already decoded, by id. */
    public static RecentCache cache;

    /** The config archive the definitions are read from. */
    public static Archive archive;

    public int spriteId = -1;
    public String name;
    public int width;
    public int height;
    public int offsetX;
    public int offsetY;
    public boolean mirrored;
    public int scale;
    public int textColor;
    public boolean rotated;
    public int shadowColor;
    public int fontId;
    public boolean flipped;
    public int varbitId = -1;
    public int varpId = -1;
    /** Ids selected by the var value; the last entry is the fallback. */
    public int[] transforms;

    public ConfigDefinition() {
    }
}
