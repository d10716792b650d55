/*
 * Owns a list of child widgets. F runs on the container first and then on each child in list
 * order. D empties the list before calling super.D.
 */
package app.widget;

import app.solver.SolverMetrics;

import java.util.ArrayList;

public class WidgetContainer extends ConstraintWidget {
    public ArrayList<ConstraintWidget> children = new ArrayList<>();

    @Override
    public void D() {
        this.children.clear();
        super.D();
    }

    @Override
    public final void F(SolverMetrics solverMetrics) {
        super.F(solverMetrics);
        int size = this.children.size();
        for (int i = 0; i < size; i++) {
            ConstraintWidget widget = this.children.get(i);
            widget.F(solverMetrics);
        }
    }

    public void resetAllChildren() {
        // Stops at a null list; otherwise it descends only into children that are themselves
        // containers.
        if (this.children == null) {
            return;
        }
        int size = this.children.size();
        for (int i = 0; i < size; i++) {
            ConstraintWidget widget = this.children.get(i);
            if (widget instanceof WidgetContainer) {
                ((WidgetContainer) widget).resetAllChildren();
            }
        }
    }
}
