/*
 * Holds two tests on a world number as public IntPredicate fields, primary and secondary, which
 * other code assigns and reads.
 */
package app.scene;

import java.util.function.IntPredicate;

/**
 * Two tests on a world number (ArrayUtils.checker): LocationState caches the answer of each for
 * its entry's world (isPrimary, isSecondary). The code does not show who sets them.
 */
public final class WorldPredicates {

	public IntPredicate primary;

	public IntPredicate secondary;
}
