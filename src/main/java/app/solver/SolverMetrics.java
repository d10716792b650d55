/*
 * Hands out solver variables, numbering them from one counter.
 */
package app.solver;

/**
 * The store the solver's variables come from. Widgets reset against it drop the variables of
 * their anchors, so that the next solve gives them fresh ones.
 */
public final class SolverMetrics {

    /** The number of variables created so far; it numbers the next one. */
    public int variablesCreated;

    /** A new variable named name. */
    public SolverVariable newVariable(String name) {
        // Post-increment: the first variable gets id 0 and leaves the counter at 1, so ids are
        // unique within one metrics object.
        return new SolverVariable(variablesCreated++, name);
    }
}
