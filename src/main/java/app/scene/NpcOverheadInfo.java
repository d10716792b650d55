package app.scene;

/**
 * A timed overlay drawn over an actor (EntityOverlayRenderer): four edge sprites, a font and text
 * colour, the text format, its movement (startX, startY over duration), vertical offset, fade
 * start, and an optional var-driven transform to another definition.
 */
public final class NpcOverheadInfo extends LinkNode {

    /** Ticks the overlay stays up. */
    public int duration;

    /** Ids selected by a var value, or null when the definition has no transform. */
    public int[] transform;

    public int startX;

    public int startY;

    public int baseOffset;

    /** Tick (counted down) at which fading starts, or -1 for no fade. */
    public int fadeStart = -1;

    public int color;

    public NpcOverheadInfo() {
    }

    /** The definition the transform selects for the current var value, or null. */
    public final NpcOverheadInfo resolveTransform() {
        // No file shows this definition's fields (loadDefinition is not written either).
        throw new UnsupportedOperationException("TODO ui");
    }

    public final Sprite getLeftSprite() {
        // No file shows this definition's fields (loadDefinition is not written either).
        throw new UnsupportedOperationException("TODO ui");
    }

    public final Sprite getTopSprite() {
        // No file shows this definition's fields (loadDefinition is not written either).
        throw new UnsupportedOperationException("TODO ui");
    }

    public final Sprite getRightSprite() {
        // No file shows this definition's fields (loadDefinition is not written either).
        throw new UnsupportedOperationException("TODO ui");
    }

    public final Sprite getBottomSprite() {
        // No file shows this definition's fields (loadDefinition is not written either).
        throw new UnsupportedOperationException("TODO ui");
    }

    public final Font getFont() {
        // No file shows this definition's fields (loadDefinition is not written either).
        throw new UnsupportedOperationException("TODO ui");
    }

    /** The overlay text for the actor's value text, in this definition's format. */
    public final String formatText(String value) {
        // No file shows this definition's fields (loadDefinition is not written either).
        throw new UnsupportedOperationException("TODO ui");
    }
}
