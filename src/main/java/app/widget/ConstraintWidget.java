/*
 * Holds a widget's position, size and four edge anchors, and takes part in a solve in three steps.
 * c registers the anchors and pins each edge at fixed strength, and it adds the wrap-content
 * inequalities against the parent. After SolverSystem.minimize, S reads the rounded edges back
 * into position and size. D and F clear the state between layouts.
 */
package app.widget;

import java.util.ArrayList;

import app.solver.SolverMetrics;
import app.solver.SolverSystem;

/**
 * A widget placed by the layout solver: its position (a0, b0) and size in its parent, its four
 * edge anchors, and how each axis is sized (U).
 */
public class ConstraintWidget {

    /** U value: the size on that axis follows the content. */
    public static final int WRAP_CONTENT = 2;

    /** The left edge. */
    public final ConstraintAnchor J = new ConstraintAnchor(this, ConstraintAnchor.Type.LEFT);
    /** The top edge. */
    public final ConstraintAnchor K = new ConstraintAnchor(this, ConstraintAnchor.Type.TOP);
    public final ConstraintAnchor rightAnchor = new ConstraintAnchor(this, ConstraintAnchor.Type.RIGHT);
    public final ConstraintAnchor bottomAnchor = new ConstraintAnchor(this, ConstraintAnchor.Type.BOTTOM);
    /** The anchors by slot: left, right, top, bottom. */
    public ConstraintAnchor[] R = {J, rightAnchor, K, bottomAnchor};
    /** The anchors in use. */
    public ArrayList<ConstraintAnchor> S = new ArrayList<>();
    /** How the width (index 0) and the height (index 1) are sized: 0 fixed, WRAP_CONTENT. */
    public int[] U = {0, 0};
    /** The parent, or null. */
    public ConstraintWidget V;
    /** x in the parent. */
    public int a0;
    /** y in the parent. */
    public int b0;
    public int width;
    public int height;

    public ConstraintWidget() {
        S.add(J);
        S.add(K);
        S.add(rightAnchor);
        S.add(bottomAnchor);
    }

    /** Whether both horizontal edges hold final values. */
    public boolean B() {
        return J.c && rightAnchor.c;
    }

    /** Whether both vertical edges hold final values. */
    public boolean C() {
        return K.c && bottomAnchor.c;
    }

    /** Whether a barrier may take this widget into account: every widget here is shown. */
    public boolean d() {
        return true;
    }

    /** The anchor for type. */
    public ConstraintAnchor h(ConstraintAnchor.Type type) {
        // The cases cover all four Type constants, so a non-null type always returns an anchor.
        switch (type) {
            case LEFT:
                return J;
            case TOP:
                return K;
            case RIGHT:
                return rightAnchor;
            case BOTTOM:
                return bottomAnchor;
        }
        return null;
    }

    /**
     * Adds this widget's rows: each edge is pinned to its final value, or else to the widget's
     * position and size; in a parent whose size follows the content, the parent's right and
     * bottom edges are kept at or beyond this widget's.
     */
    public void c(SolverSystem system, boolean isInLoop) {
        // A final value wins over the position. Example: a final left of 10 with width 50 and no
        // final right gives a right edge of 60.
        int left = J.c ? J.c() : a0;
        int top = K.c ? K.c() : b0;
        // All four edges are pinned at the fixed strength, so these rows claim pivots before the
        // strength-5 parent inequalities.
        system.e(system.l(J), left);
        system.e(system.l(K), top);
        system.e(system.l(rightAnchor), rightAnchor.c ? rightAnchor.c() : left + width);
        system.e(system.l(bottomAnchor), bottomAnchor.c ? bottomAnchor.c() : top + height);
        ConstraintWidget parent = this.V;
        if (parent != null) {
            // The parent's right edge is kept at or beyond this widget's. If a fixed row already
            // pins the parent's right edge lower, the promoted row conflicts with it and is
            // dropped, so the edge does not move.
            if (parent.U[0] == WRAP_CONTENT) {
                system.f(system.l(parent.rightAnchor), system.l(rightAnchor), 0, SolverSystem.STRENGTH_EQUALITY);
            }
            if (parent.U[1] == WRAP_CONTENT) {
                system.f(system.l(parent.bottomAnchor), system.l(bottomAnchor), 0, SolverSystem.STRENGTH_EQUALITY);
            }
        }
    }

    /** Takes position and size from the solved edges. */
    public void S(SolverSystem system, boolean optimize) {
        // Reads the rounded solved edges; the size is the difference between the edges, clamped at
        // 0 by Q and L.
        int left = system.o(J);
        int top = system.o(K);
        this.a0 = left;
        this.b0 = top;
        Q(system.o(rightAnchor) - left);
        L(system.o(bottomAnchor) - top);
    }

    /** Forgets position, size, parent, sizing and every anchor's value and variable. */
    public void D() {
        // Unlike F, this also clears the final values, the parent and the sizing.
        J.reset();
        K.reset();
        rightAnchor.reset();
        bottomAnchor.reset();
        V = null;
        a0 = 0;
        b0 = 0;
        width = 0;
        height = 0;
        U[0] = 0;
        U[1] = 0;
    }

    /** Drops the solver variables of the anchors, so the next solve makes new ones. */
    public void F(SolverMetrics cache) {
        J.variable = null;
        K.variable = null;
        rightAnchor.variable = null;
        bottomAnchor.variable = null;
    }

    /** Sets the width; a negative width counts as 0. */
    public void Q(int width) {
        // Example: a solved right edge of 40 and a left edge of 50 give −10, which is stored as 0.
        this.width = Math.max(0, width);
    }

    /** Sets the height; a negative height counts as 0. */
    public void L(int height) {
        this.height = Math.max(0, height);
    }

    /** The width. */
    public int r() {
        return width;
    }

    /** The height. */
    public int k() {
        return height;
    }
}
