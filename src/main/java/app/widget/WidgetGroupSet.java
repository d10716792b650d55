/*
 * Adds nothing to WidgetGroup, so it stores and visits widgets the same way.
 */
package app.widget;

public class WidgetGroupSet extends WidgetGroup {
}
