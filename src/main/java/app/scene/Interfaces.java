package app.scene;

/**
 * Holder of the one interface loader: every group of components (interfaces) is read and cached
 * through it. Callers look components up by packed id (group << 16 | child).
 */
public final class Interfaces {

    /** The interface loader shared by layout, drawing, clicks and script ops. */
    public static WidgetLoader loader;
}
