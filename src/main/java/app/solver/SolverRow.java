/*
 * Holds one row as an insertion-ordered coefficient map, a constant, an inequality flag and a
 * strength; SolverSystem builds, sorts and solves these rows.
 */
package app.solver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One linear constraint: the sum of coefficient times variable over the terms in d, plus
 * constant, is 0 (an equality) or at least 0 (an inequality). Its strength decides which of two
 * conflicting constraints holds: the stronger one.
 */
public final class SolverRow {

    /** The terms: coefficient per variable. */
    public static final class Terms {

        /**
         * Insertion order matters, because the solver walks terms in this order and gives a tie
         * for the largest coefficient to the first-added variable.
         */
        final LinkedHashMap<SolverVariable, Float> coefficients = new LinkedHashMap<>();

        /** Sets the coefficient of variable; 0 removes the term. */
        public void b(SolverVariable variable, float coefficient) {
            // Setting a variable again overwrites its coefficient instead of adding to it, and an
            // exact zero deletes the term, so no stored term is 0.
            if (coefficient == 0.0F) {
                coefficients.remove(variable);
            } else {
                coefficients.put(variable, coefficient);
            }
        }

        Map<SolverVariable, Float> all() {
            return coefficients;
        }
    }

    public final Terms d = new Terms();
    public float constant;
    public boolean inequality;
    /**
     * Rows start at the fixed strength, so a row added without setting it, as e does, is among the
     * strongest.
     */
    public int strength = SolverSystem.STRENGTH_FIXED;
}
