/*
 * Groups widgets by recursion. Each widget joins a WidgetVisitor group, and a WidgetGroup pulls
 * each of its members into that same group, along with their own members. The caller's groups list
 * collects every group used. Passing the returned group back in puts the next widget beside the
 * earlier ones.
 */
package app.layout;

import java.util.ArrayList;

import app.widget.ConstraintWidget;
import app.widget.WidgetGroup;

/**
 * Collects the widgets whose placement depends on one another into groups.
 */
public final class WidgetLayoutHelper {

    private WidgetLayoutHelper() {
    }

    /**
     * Puts widget into group, or, when group is null, into the group of groups that already
     * holds it, or else into a new group added to groups; a widget that groups others brings its
     * members along. Widgets here are placed by their own anchors only, so the grouping is the
     * same in both directions.
     */
    public static WidgetVisitor a(ConstraintWidget widget, int direction, ArrayList<WidgetVisitor> groups, WidgetVisitor group) {
        // The search for a holding group runs only when no group is passed in. A group that is
        // passed in is used even if another group already holds the widget.
        if (group == null) {
            for (WidgetVisitor existing : groups) {
                if (existing.widgets.contains(widget)) {
                    group = existing;
                    break;
                }
            }
            if (group == null) {
                group = new WidgetVisitor();
            }
        }
        // Whether the group is new, found or passed in, it enters groups only once, even when
        // recursion reaches it again.
        if (!groups.contains(group)) {
            groups.add(group);
        }
        group.a(widget);
        if (widget instanceof WidgetGroup) {
            WidgetGroup members = (WidgetGroup) widget;
            for (int i = 0; i < members.widgetCount; i++) {
                // Members already in the group are skipped, so widgets that group one another do
                // not recurse forever.
                if (!group.widgets.contains(members.widgets[i])) {
                    a(members.widgets[i], direction, groups, group);
                }
            }
        }
        // The widget's final group is returned so that callers can hand it to the next call.
        return group;
    }
}
