package app.scene;

/** The source colours of the five body parts that Palette.colors replaces (player appearance). */
public final class ShortValues {

    /** TODO scene: the five source colours; null until they are known. */
    public static short[] shortValues;

    private ShortValues() {
    }
}
