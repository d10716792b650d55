/*
 * Holds one overlay definition's decoded fields, with defaults set in the initialisers and
 * constructor, and resolves what the renderer needs from them. resolveTransform maps a var value
 * to another definition's id. The sprite getters and getFont load assets lazily through caches
 * keyed by sprite group or font id, storing only successful loads, so absent assets are asked for
 * again on each call. formatText uses a plain, non-regex String.replace: format "%1 hp" with value
 * "12" gives "12 hp", and a format without %1 ignores the value.
 */
package app.scene;

/**
 * A timed overlay drawn over an actor (EntityOverlayRenderer): four edge sprites, a font and text
 * colour, the text format, its movement (startX, startY over duration), vertical offset, fade
 * start, and an optional var-driven transform to another definition. Decoded by
 * VarBitDefinition.loadDefinition (the record layout is documented there).
 */
public final class NpcOverheadInfo extends LinkNode {

    /** Ticks the overlay stays up. */
    public int duration;

    /** Ids selected by a var value, or null when the definition has no transform. */
    public int[] transform;

    public int startX;

    public int startY;

    public int baseOffset;

    /** Cycles shown before fading starts (the alpha then falls to 0 at the end), or -1 for no fade. */
    public int fadeStart = -1;

    public int color = 0xffffff;

    /** Var-bit whose value picks the transform id, or -1. */
    public int transformVarbit = -1;

    /** Var whose value picks the transform id when no var-bit is given, or -1. */
    public int transformVarp = -1;

    /** Sprite group ids (first frame drawn) of the four pieces, or -1 for none. */
    public int leftSprite = -1;

    public int topSprite = -1;

    public int rightSprite = -1;

    public int bottomSprite = -1;

    /** Font id (its glyphs in the sprite archive, its metrics in the font archive), or -1. */
    public int fontId = -1;

    /** The text drawn: every "%1" is replaced by the actor's value. */
    public String format = "%1";

    /** The config group holding these definitions (a group number the code uses for nothing else). */
    public static final int GROUP = 18;

    /** Definitions decoded so far (VarBitDefinition.loadDefinition), by id. */
    public static final RecentCache cache = new RecentCache(64);

    /** The pieces' sprites loaded so far, by sprite group id. */
    static final RecentCache sprites = new RecentCache(64);

    public NpcOverheadInfo() {
        // A definition without opcode 9 stays up 70 client cycles (1.4 s): EntityOverlayRenderer
        // divides by the duration, so it is never 0 by default.
        this.duration = 70;
    }

    /** The definition the transform selects for the current var value, or null. */
    public final NpcOverheadInfo resolveTransform() {
        // As NpcDefinition.transform: the var-bit (else the var) value indexes the ids; a value
        // below 0 or past the second-to-last slot takes the last id, the default; -1 shows nothing.
        int state = -1;
        if (this.transformVarbit != -1) {
            state = WidgetEntryList.lookupBits(this.transformVarbit);
        } else if (this.transformVarp != -1) {
            state = BitUtil.values[this.transformVarp];
        }
        // Example: transform {4, 7}: state 0 gives 4, and state 1, -1 or 9 gives 7. transform must
        // be non-null when this is called.
        int id = state >= 0 && state < this.transform.length - 1 ? this.transform[state] : this.transform[this.transform.length - 1];
        return id == -1 ? null : VarBitDefinition.loadDefinition(id);
    }

    public final Sprite getLeftSprite() {
        // The first cap, drawn at the left end.
        return sprite(this.leftSprite);
    }

    public final Sprite getTopSprite() {
        // The middle piece, repeated under the text.
        return sprite(this.topSprite);
    }

    public final Sprite getRightSprite() {
        // The piece drawn 2 pixels after the left cap, before the middle.
        return sprite(this.rightSprite);
    }

    public final Sprite getBottomSprite() {
        // The end cap, after the middle.
        return sprite(this.bottomSprite);
    }

    public final Font getFont() {
        // The font with this id as the interfaces load theirs (Widget2.loadBlitter): glyph images
        // from the loader's sprite archive, metrics from its font archive, both group fontId,
        // shared through the loader's font cache; null when absent (the renderer then draws with
        // the small font, Block.sharedLoader).
        WidgetLoader loader = Interfaces.loader;
        // Any of these cases returns null before the cache is consulted.
        if (this.fontId < 0 || loader == null || loader.animArchive == null) {
            return null;
        }
        // The cache belongs to the loader, so a font stored here is seen by every other reader of
        // smallCache under the same id.
        Font font = (Font) loader.smallCache.get(this.fontId);
        if (font == null) {
            // Images come from animArchive and metrics from spriteArchive, both using fontId as
            // the group. If either is absent, nothing is cached and null is returned, to be
            // retried on the next call.
            byte[] images = loader.animArchive.getFile(this.fontId, 0, null);
            byte[] metrics = loader.spriteArchive.getFile(this.fontId, 0, null);
            if (images != null && metrics != null) {
                SpriteDecoder.decode(images);
                font = MapSection.decode(metrics);
                // Only a decoded font is stored, keyed by fontId.
                loader.smallCache.put(font, this.fontId);
            }
        }
        return font;
    }

    /** The overlay text for the actor's value text, in this definition's format. */
    public final String formatText(String value) {
        // The format with each "%1" replaced by the value text.
        return this.format.replace("%1", value);
    }

    /**
     * First frame of sprite group id of the sprite archive (ScriptOpcodes.state), loaded as the
     * health bars' sprites are (FontLoader.loadFont) and cached; null for -1 or a missing group.
     */
    static Sprite sprite(int id) {
        // A negative id or an unset sprite archive gives null without touching the cache.
        if (id < 0 || ScriptOpcodes.state == null) {
            return null;
        }
        // One cache serves all four pieces of every definition, so definitions naming the same
        // group share one Sprite.
        Sprite sprite = (Sprite) sprites.get(id);
        if (sprite == null) {
            sprite = FontLoader.loadFont(ScriptOpcodes.state, id);
            // Only a loaded sprite is cached, so a group not yet available is requested again on
            // every call.
            if (sprite != null) {
                sprites.put(sprite, id);
            }
        }
        return sprite;
    }
}
