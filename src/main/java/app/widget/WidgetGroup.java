/*
 * Keeps widgets in an array that starts with four slots, of which the first widgetCount are in
 * use.
 */
package app.widget;

import app.layout.WidgetLayoutHelper;
import app.layout.WidgetVisitor;

import java.util.ArrayList;

public class WidgetGroup extends ConstraintWidget implements LayoutHelper {
    public ConstraintWidget[] widgets;
    public int widgetCount;

    public WidgetGroup() {
        this.widgets = new ConstraintWidget[4];
        this.widgetCount = 0;
    }

    public final void applyToWidgets(ArrayList<WidgetVisitor> widgetsStack, int direction, WidgetVisitor visitor) {
        int i;
        // Every widget goes to visitor.a before any goes to WidgetLayoutHelper.a, so the two
        // passes never interleave.
        for (i = 0; i < this.widgetCount; i++) {
            visitor.a(this.widgets[i]);
        }
        for (i = 0; i < this.widgetCount; i++) {
            WidgetLayoutHelper.a(this.widgets[i], direction, widgetsStack, visitor);
        }
    }
}
