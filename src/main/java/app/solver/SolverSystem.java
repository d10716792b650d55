/*
 * Collects rows over anchor variables and solves them by repeated Gauss-Jordan elimination.
 * Variables are registered through l, and rows arrive through e, d, f or c. minimize writes
 * computedValue into every registered variable, and o rounds that value for the widget. Equalities
 * are sorted strongest first so that stronger rows claim pivots before weaker ones. Each round
 * moves the strongest broken inequality into the equality set and solves again from scratch.
 */
package app.solver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.widget.ConstraintAnchor;

/**
 * The layout equations: variables for anchor positions, and equality and inequality rows between
 * them, each with a strength. minimize() solves them: the strongest constraints are kept first,
 * a constraint that conflicts with stronger ones is dropped, and a variable nothing fixes is 0.
 */
public final class SolverSystem {

    /** Strength of an inequality that keeps a widget inside its parent. */
    public static final int STRENGTH_EQUALITY = 5;
    /** Strength of a fixed position or a pinned value. */
    public static final int STRENGTH_FIXED = 8;

    /**
     * An inequality counts as broken only when its sum is below -1e-4, so float rounding in
     * computedValue does not promote a row that holds.
     */
    private static final double EPSILON = 1e-4;

    public final SolverMetrics cache = new SolverMetrics();
    /**
     * Only variables in this list receive a computedValue from minimize; a variable that appears
     * in a row but was never registered through l keeps its old value.
     */
    private final ArrayList<SolverVariable> variables = new ArrayList<>();
    private final ArrayList<SolverRow> rows = new ArrayList<>();

    /** The variable of anchor, created and registered here on first use. */
    public SolverVariable l(ConstraintAnchor anchor) {
        // An anchor keeps its variable until it is reset, so a second call in the same system
        // returns the same variable without adding it twice.
        SolverVariable variable = anchor.variable;
        if (variable == null) {
            variable = cache.newVariable(anchor.toString());
            anchor.variable = variable;
        }
        // A variable last registered in another system, or in none, is re-registered here with its
        // value reset to 0, so a stale result from an earlier system is not read.
        if (variable.system != this) {
            variable.system = this;
            variable.computedValue = 0.0F;
            variables.add(variable);
        }
        return variable;
    }

    /** The solved position of anchor, rounded to the nearest int; 0 when it has no variable. */
    public int o(ConstraintAnchor anchor) {
        SolverVariable variable = anchor.variable;
        if (variable == null) {
            return 0;
        }
        // The cast truncates toward zero after adding 0.5, so a positive value such as 12.6
        // becomes 13.1 and then 13.
        return (int) (variable.computedValue + 0.5F);
    }

    /** A new empty equality row, to be filled and then added with c. */
    public SolverRow m() {
        return new SolverRow();
    }

    /** Adds row. */
    public void c(SolverRow row) {
        rows.add(row);
    }

    /** a = value, fixed. */
    public void e(SolverVariable a, int value) {
        // The row is a·1 − value = 0, which solves to a = value at the default fixed strength.
        SolverRow row = m();
        row.d.b(a, 1.0F);
        row.constant = -value;
        c(row);
    }

    /** a = b + margin, at strength. */
    public void d(SolverVariable a, SolverVariable b, int margin, int strength) {
        c(difference(a, b, margin, strength, false));
    }

    /** a >= b + margin, at strength. */
    public void f(SolverVariable a, SolverVariable b, int margin, int strength) {
        c(difference(a, b, margin, strength, true));
    }

    private SolverRow difference(SolverVariable a, SolverVariable b, int margin, int strength, boolean inequality) {
        SolverRow row = m();
        row.d.b(a, 1.0F);
        // b() overwrites rather than adds, so writing −1 for the same variable would replace the
        // +1. Skipping it makes the row a − margin, that is a = margin.
        if (b != a) {
            row.d.b(b, -1.0F);
        }
        // The row reads a − b − margin, which is 0 for d and at least 0 for f; for example, a =
        // 30, b = 10 and margin 20 gives 0.
        row.constant = -margin;
        row.strength = strength;
        row.inequality = inequality;
        return row;
    }

    /**
     * Solves the rows into each variable's computedValue. The equalities are taken strongest
     * first; an inequality that the result breaks is then held as an equality (strongest
     * first), and the solve repeats until no inequality is broken.
     */
    public void minimize() {
        ArrayList<SolverRow> active = new ArrayList<>();
        ArrayList<SolverRow> inequalities = new ArrayList<>();
        // Equalities go straight into the active set, and inequalities are held back and checked
        // only against each round's result.
        for (SolverRow row : rows) {
            (row.inequality ? inequalities : active).add(row);
        }
        sortByStrength(active);
        sortByStrength(inequalities);
        while (true) {
            Map<SolverVariable, Double> values = solve(active);
            for (SolverVariable variable : variables) {
                Double value = values.get(variable);
                // A variable that got no pivot is absent from values and is set to 0, which
                // matches what solve assumes for free variables.
                variable.computedValue = value == null ? 0.0F : value.floatValue();
            }
            SolverRow broken = null;
            // Only the first broken inequality in strength order is promoted per round. Each round
            // removes one row from inequalities, so the loop ends after at most one round per
            // inequality plus one.
            for (SolverRow row : inequalities) {
                // Example: a parent right edge of 100 and a child right edge of 120 give 100 − 120
                // + 0 = −20, so the row is promoted and then held as an equality.
                if (evaluate(row) < -EPSILON) {
                    broken = row;
                    break;
                }
            }
            if (broken == null) {
                return;
            }
            // A promoted row is never checked again, even if solve later skips it because it
            // conflicts with stronger rows.
            inequalities.remove(broken);
            active.add(broken);
            sortByStrength(active);
        }
    }

    private static void sortByStrength(List<SolverRow> list) {
        // stable: rows of equal strength keep the order they were added in
        list.sort((first, second) -> Integer.compare(second.strength, first.strength));
    }

    /**
     * Reads the float computedValue of the last solve, not the double results, so the check sees
     * exactly what o and the widgets see.
     */
    private static double evaluate(SolverRow row) {
        double sum = row.constant;
        for (Map.Entry<SolverVariable, Float> term : row.d.all().entrySet()) {
            sum += term.getKey().computedValue * (double) term.getValue();
        }
        return sum;
    }

    /**
     * Gauss-Jordan elimination over the rows in order: each row is reduced by the pivots found so
     * far; a row that reduces to no terms is redundant or in conflict with stronger rows and is
     * skipped. Variables left without a pivot are 0.
     */
    private static Map<SolverVariable, Double> solve(List<SolverRow> ordered) {
        LinkedHashMap<SolverVariable, LinkedHashMap<SolverVariable, Double>> pivots = new LinkedHashMap<>();
        LinkedHashMap<SolverVariable, Double> constants = new LinkedHashMap<>();
        for (SolverRow row : ordered) {
            LinkedHashMap<SolverVariable, Double> terms = new LinkedHashMap<>();
            for (Map.Entry<SolverVariable, Float> term : row.d.all().entrySet()) {
                // Copies the row into doubles so that elimination does not accumulate float error;
                // the keys are already unique, so merge only converts.
                terms.merge(term.getKey(), (double) term.getValue(), Double::sum);
            }
            double constant = row.constant;
            // Every stored pivot row is kept free of the other pivot variables, so one pass over
            // the pivots fully reduces the new row. Example: with pivot a (a − 5 = 0), the row b −
            // a − 10 becomes b − 15, so b = 15.
            for (Map.Entry<SolverVariable, LinkedHashMap<SolverVariable, Double>> pivot : pivots.entrySet()) {
                Double factor = terms.get(pivot.getKey());
                if (factor == null) {
                    continue;
                }
                for (Map.Entry<SolverVariable, Double> term : pivot.getValue().entrySet()) {
                    terms.merge(term.getKey(), -factor * term.getValue(), Double::sum);
                }
                constant -= factor * constants.get(pivot.getKey());
            }
            // Coefficients left near zero by cancellation are dropped. If nothing is left, the row
            // adds nothing new, whatever its leftover constant, and it is skipped.
            terms.values().removeIf(value -> Math.abs(value) < 1e-9);
            if (terms.isEmpty()) {
                continue;
            }
            SolverVariable pivotVariable = null;
            double pivotCoefficient = 0.0;
            // The largest absolute coefficient becomes the pivot, which limits growth of rounding
            // error; the strict > sends ties to the earliest term.
            for (Map.Entry<SolverVariable, Double> term : terms.entrySet()) {
                if (Math.abs(term.getValue()) > Math.abs(pivotCoefficient)) {
                    pivotVariable = term.getKey();
                    pivotCoefficient = term.getValue();
                }
            }
            // Dividing the row by the pivot coefficient makes the pivot's coefficient 1, so its
            // value can later be read straight from the constant.
            for (Map.Entry<SolverVariable, Double> term : terms.entrySet()) {
                term.setValue(term.getValue() / pivotCoefficient);
            }
            constant /= pivotCoefficient;
            // remove the new pivot from the rows found before
            for (Map.Entry<SolverVariable, LinkedHashMap<SolverVariable, Double>> pivot : pivots.entrySet()) {
                LinkedHashMap<SolverVariable, Double> other = pivot.getValue();
                Double factor = other.get(pivotVariable);
                if (factor == null) {
                    continue;
                }
                for (Map.Entry<SolverVariable, Double> term : terms.entrySet()) {
                    other.merge(term.getKey(), -factor * term.getValue(), Double::sum);
                }
                other.values().removeIf(value -> Math.abs(value) < 1e-9);
                other.put(pivot.getKey(), 1.0);
                // The earlier pivot's constant is updated with the same factor as its terms, so
                // the row still states the same equation.
                constants.put(pivot.getKey(), constants.get(pivot.getKey()) - factor * constant);
            }
            pivots.put(pivotVariable, terms);
            constants.put(pivotVariable, constant);
        }
        // pivot + sum(free terms) + constant = 0, with every free variable at 0
        LinkedHashMap<SolverVariable, Double> values = new LinkedHashMap<>();
        // Each pivot row reads pivot + free terms + constant = 0; with the free variables at 0,
        // the pivot equals −constant.
        for (SolverVariable pivot : pivots.keySet()) {
            values.put(pivot, -constants.get(pivot));
        }
        return values;
    }
}
