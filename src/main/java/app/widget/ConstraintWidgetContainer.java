package app.widget;

/**
 * The root of a layout: the parent whose edges its child widgets, such as a guideline, are placed
 * against.
 */
public class ConstraintWidgetContainer extends WidgetContainer {
}
