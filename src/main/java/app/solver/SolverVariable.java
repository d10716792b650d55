/*
 * Pairs an id from SolverMetrics and a name with the last solved value. SolverSystem.l sets system
 * when it registers the variable, and minimize writes computedValue.
 */
package app.solver;

/**
 * An unknown of the layout equations, such as the position of one widget edge; computedValue
 * holds its value after the last solve.
 */
public final class SolverVariable {

    public final int id;
    public final String name;
    public float computedValue;
    /** The system this variable is registered in. */
    SolverSystem system;

    SolverVariable(int id, String name) {
        this.id = id;
        this.name = name;
    }

}
