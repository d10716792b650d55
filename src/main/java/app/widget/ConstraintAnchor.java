/*
 * An anchor links its owner widget and edge type to two pieces of state: a final value guarded by
 * the flag c, and the solver variable that SolverSystem.l fills on first use.
 */
package app.widget;

import app.solver.SolverVariable;

/**
 * One edge of a widget (left, top, right or bottom). It may hold a final value set directly
 * (c is then true), and it holds its solver variable while a layout is solved.
 */
public class ConstraintAnchor {

    /** The edge an anchor stands for. */
    public enum Type {
        LEFT, TOP, RIGHT, BOTTOM
    }

    public final ConstraintWidget owner;
    public final Type type;
    /** Whether a final value was set. */
    public boolean c;
    /**
     * Meaningful only while c is true; reset sets it back to 0.
     */
    private int finalValue;
    /** The variable of this anchor in the solver, or null before one is made. */
    public SolverVariable variable;

    public ConstraintAnchor(ConstraintWidget owner, Type type) {
        this.owner = owner;
        this.type = type;
    }

    /** The final value set by j. */
    public int c() {
        return finalValue;
    }

    /** Sets the final value of this anchor. */
    public void j(int value) {
        // Setting a value also raises c, which ConstraintWidget.c checks before it uses the value
        // instead of the position.
        this.finalValue = value;
        this.c = true;
    }

    /** Clears the final value and the solver variable. */
    public void reset() {
        this.c = false;
        this.finalValue = 0;
        // Dropping the variable makes the next SolverSystem.l create a fresh one through its
        // metrics.
        this.variable = null;
    }

    @Override
    public String toString() {
        // Used as the variable name, so anchors of the same widget class and edge share a name;
        // only the variable ids tell them apart.
        return owner.getClass().getSimpleName() + ":" + type;
    }
}
