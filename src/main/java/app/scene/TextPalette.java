/*
 * Holds one static cache reference, null until assigned.
 */
package app.scene;

/** A shared cache that TagKind.isValidRadix36 reads but does not use. */
public final class TextPalette {

    public static RecentCache pool;
}
