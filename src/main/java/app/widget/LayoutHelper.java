package app.widget;

/**
 * Marks a widget that lays out a group of other widgets.
 */
public interface LayoutHelper {
}
