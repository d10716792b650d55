package app.widget;

import app.solver.SolverMetrics;
import app.solver.SolverSystem;

/**
 * The root of a layout: holds child widgets and places them by solving their constraints
 * inside its own edges (its left and top at 0).
 */
public class ConstraintWidgetContainer extends WidgetContainer {

    public final SolverMetrics cache = new SolverMetrics();

    /** Adds child and makes this its parent. */
    public void add(ConstraintWidget child) {
        children.add(child);
        child.V = this;
    }

    /**
     * Lays out the children: pins this container's edges (its right and bottom follow the
     * children on an axis sized by content), adds every child's rows, solves them and lets each
     * child take its place.
     */
    public void layout() {
        F(cache);
        SolverSystem system = new SolverSystem(cache);
        system.e(system.l(J), 0);
        system.e(system.l(K), 0);
        if (U[0] == WRAP_CONTENT) {
            system.f(system.l(rightAnchor), system.l(J), 0, SolverSystem.STRENGTH_FIXED);
        } else {
            system.e(system.l(rightAnchor), width);
        }
        if (U[1] == WRAP_CONTENT) {
            system.f(system.l(bottomAnchor), system.l(K), 0, SolverSystem.STRENGTH_FIXED);
        } else {
            system.e(system.l(bottomAnchor), height);
        }
        int count = children.size();
        for (int i = 0; i < count; i++) {
            children.get(i).c(system, false);
        }
        system.minimize();
        if (U[0] == WRAP_CONTENT) {
            Q(system.o(rightAnchor));
        }
        if (U[1] == WRAP_CONTENT) {
            L(system.o(bottomAnchor));
        }
        for (int i = 0; i < count; i++) {
            children.get(i).S(system, false);
        }
    }
}
