/*
 * Holds the single shared interface loader. open must run before any lookup, and calling it again
 * replaces the loader that every reader sees.
 */
package app.scene;

/**
 * Holder of the one interface loader: every group of components (interfaces) is read and cached
 * through it. Callers look components up by packed id (group << 16 | child).
 */
public final class Interfaces {

    /** The interface loader shared by layout, drawing, clicks and script ops. */
    public static WidgetLoader loader;

    /**
     * Builds the loader from its archives: the interface groups, the models, the sprites (also the
     * glyph images of fonts) and the font metrics; component names are not loaded.
     */
    public static void open(Archive interfaces, Archive models, Archive sprites, Archive fonts) {
        loader = new WidgetLoader(interfaces, models, sprites, fonts, null);
    }
}
