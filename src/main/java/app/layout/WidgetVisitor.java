/*
 * Keeps an insertion-ordered list of widgets with no duplicates. Because contains scans the whole
 * list, each add takes time linear in the group's size.
 */
package app.layout;

import java.util.ArrayList;

import app.widget.ConstraintWidget;

/**
 * A group of widgets that depend on one another for their placement along one direction.
 */
public class WidgetVisitor {

    /**
     * WidgetLayoutHelper reads this list directly to test membership and to find a widget's group.
     */
    public final ArrayList<ConstraintWidget> widgets = new ArrayList<>();

    /** Adds widget to the group, once. */
    public void a(ConstraintWidget widget) {
        if (!widgets.contains(widget)) {
            widgets.add(widget);
        }
    }
}
