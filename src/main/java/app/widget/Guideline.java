/*
 * A widget with one active anchor that answers TOP and BOTTOM for orientation 0, or LEFT and RIGHT
 * for 1. c adds solver terms from guideBegin, else guideEnd, else guidePercent. S reads back an
 * int for the anchor. setPosition sets dirty, so the next c takes a short path and then clears it.
 */
package app.widget;

import app.solver.SolverRow;
import app.solver.SolverSystem;
import app.solver.SolverVariable;

public final class Guideline extends ConstraintWidget {
    public boolean dirty;
    /**
     * -1 marks guidePercent, guideBegin and guideEnd as unset. With guideBegin 20 and guideEnd 30,
     * only 20 is used.
     */
    public float guidePercent = -1.0F;
    public int guideBegin = -1;
    public int guideEnd = -1;
    /**
     * Starts as K to match orientation 0; setOrientation switches it to J for orientation 1.
     */
    public ConstraintAnchor anchor = this.K;
    public int orientation = 0;

    @Override
    public boolean B() {
        return this.dirty;
    }

    @Override
    public boolean C() {
        return this.dirty;
    }

    @Override
    public void S(SolverSystem solver, boolean isDryRun) {
        if (this.V == null) {
            return;
        }

        // The solver.o result goes to a0 for orientation 1 or to b0 otherwise, and the other is
        // set to 0. L or Q gets the parent's k() or r() on that side, the other gets 0.
        int pos = solver.o(this.anchor);
        if (this.orientation == 1) {
            this.a0 = pos;
            this.b0 = 0;
            L(this.V.k());
            Q(0);
        } else {
            this.a0 = 0;
            this.b0 = pos;
            Q(this.V.r());
            L(0);
        }
    }

    @Override
    public void c(SolverSystem solver, boolean isInLoop) {
        ConstraintWidgetContainer parent = (ConstraintWidgetContainer) this.V;
        if (parent == null) {
            return;
        }

        ConstraintAnchor left = parent.h(ConstraintAnchor.Type.LEFT);
        ConstraintAnchor right = parent.h(ConstraintAnchor.Type.RIGHT);
        ConstraintWidget parentWidget = this.V;
        // Orientation picks the U index and the parent anchors together: index 0 with LEFT/RIGHT
        // for 1, index 1 with TOP/BOTTOM for 0.
        boolean hasInferredOrientation =
                parentWidget != null && parentWidget.U[0] == 2;

        if (this.orientation == 0) {
            left = parent.h(ConstraintAnchor.Type.TOP);
            right = parent.h(ConstraintAnchor.Type.BOTTOM);
            parentWidget = this.V;
            hasInferredOrientation =
                    parentWidget != null && parentWidget.U[1] == 2;
        }

        // This path passes anchor.c() to solver.e and adds only the U-dependent f links.
        // guidePercent is never read here.
        if (this.dirty && this.anchor.c) {
            SolverVariable guideVar = solver.l(this.anchor);
            solver.e(guideVar, this.anchor.c());

            if (this.guideBegin != -1) {
                if (hasInferredOrientation) {
                    SolverVariable parentRight = solver.l(right);
                    solver.f(parentRight, guideVar, 0, 5);
                }
            } else if (this.guideEnd != -1) {
                if (hasInferredOrientation) {
                    SolverVariable parentRight = solver.l(right);
                    SolverVariable parentLeft = solver.l(left);
                    solver.f(guideVar, parentLeft, 0, 5);
                    solver.f(parentRight, guideVar, 0, 5);
                }
            }
            this.dirty = false;
            return;
        }

        if (this.guideBegin != -1) {
            SolverVariable guideVar = solver.l(this.anchor);
            // For guideEnd the link goes to the far side instead, so guideEnd 30 gives offset -30.
            solver.d(guideVar, solver.l(left), this.guideBegin, 8);
            if (!hasInferredOrientation) {
                return;
            }
            SolverVariable parentRight = solver.l(right);
            solver.f(parentRight, guideVar, 0, 5);
        } else if (this.guideEnd != -1) {
            SolverVariable guideVar = solver.l(this.anchor);
            SolverVariable parentRight = solver.l(right);
            solver.d(guideVar, parentRight, -this.guideEnd, 8);
            if (!hasInferredOrientation) {
                return;
            }
            SolverVariable parentLeft = solver.l(left);
            solver.f(guideVar, parentLeft, 0, 5);
            solver.f(parentRight, guideVar, 0, 5);
        } else if (this.guidePercent != -1.0F) {
            SolverVariable guideVar = solver.l(this.anchor);
            SolverVariable parentRight = solver.l(right);
            float percent = this.guidePercent;
            // The row holds -1 for the guide and guidePercent for the far side, for example 0.25.
            SolverRow row = solver.m();
            row.d.b(guideVar, -1.0F);
            row.d.b(parentRight, percent);
            solver.c(row);
        }
    }

    public void setPosition(int position) {
        // Without dirty, c keeps using the begin, end or percent terms instead of the anchor
        // value.
        this.anchor.j(position);
        this.dirty = true;
    }

    public void setOrientation(int orientation) {
        if (this.orientation == orientation) {
            return;
        }
        this.orientation = orientation;
        // Leaves S holding only the new anchor and points every slot of R at it, as the
        // constructor does.
        this.S.clear();
        if (this.orientation == 1) {
            this.anchor = this.J;
        } else {
            this.anchor = this.K;
        }
        this.S.add(this.anchor);
        int length = this.R.length;
        for (int i = 0; i < length; i++) {
            this.R[i] = this.anchor;
        }
    }

    public Guideline() {
        this.S.clear();
        this.S.add(this.anchor);
        int length = this.R.length;
        for (int i = 0; i < length; i++) {
            this.R[i] = this.anchor;
        }
    }

    @Override
    public boolean d() {
        return true;
    }

    @Override
    public ConstraintAnchor h(ConstraintAnchor.Type anchorType) {
        switch (anchorType) {
            case LEFT:
            case RIGHT:
                if (this.orientation == 1) {
                    return this.anchor;
                }
                return null;
            case TOP:
            case BOTTOM:
                if (this.orientation == 0) {
                    return this.anchor;
                }
                return null;
        }
        return null;
    }
}
