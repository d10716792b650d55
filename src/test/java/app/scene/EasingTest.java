/*
 * Checks Easing.ease for types 0 to 27 at both ends and at chosen midpoints, and the Interpolable
 * stepper that holds an eased value and moves it one step per advance call. run builds an
 * Interpolable through an empty anonymous subclass.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The ease types through Interpolable, which steps an eased value from 0 to its last step. */
public class EasingTest {

	private static Interpolable run(int steps, int type) {
		return new Interpolable(steps, type) {
		};
	}

	/** Type 6 (quadratic in-out) over 4 steps: 2t^2 up to the middle, 1 - 2(1-t)^2 after it. */
	@Test
	public void quadraticInOutStepsFromZeroToOne() {
		Interpolable value = run(4, 6);
		// Six values for four steps, so the last check proves the value holds at 1.0 after the
		// end; at t = 1/4, 2 * (1/4)^2 = 0.125, and at t = 3/4, 1 - 2 * (1/4)^2 = 0.875.
		double[] expected = {0.0, 0.125, 0.5, 0.875, 1.0, 1.0};
		for (double e : expected) {
			assertEquals(e, value.eased, 1e-9);
			value.advance();
		}
	}

	/**
	 * Each type starts at 0 and ends at 1; in the middle: sine out sin(pi/4), cubic in 1/8, expo in
	 * 2^-5, circular out sqrt(3)/2; back in dips below 0 and elastic out passes 1.
	 */
	@Test
	public void everyTypeRunsFromZeroToOneWithItsOwnCurve() {
		for (int type = 0; type < 28; ++type) {
			assertEquals("start of " + type, 0.0, Easing.ease(0, 10, type), 1e-9);
			assertEquals("end of " + type, 1.0, Easing.ease(10, 10, type), 1e-9);
		}
		// ease(1, 2, type) is the midpoint t = 0.5, where sin(pi/4) = sqrt(0.5).
		assertEquals(Math.sqrt(0.5), Easing.ease(1, 2, 2), 1e-9);
		assertEquals(0.125, Easing.ease(1, 2, 7), 1e-9);
		// Expo in at t = 0.5 is 2^-5 = 1/32.
		assertEquals(1.0 / 32, Easing.ease(1, 2, 16), 1e-9);
		assertEquals(Math.sqrt(3) / 2, Easing.ease(1, 2, 20), 1e-9);
		assertTrue(Easing.ease(2, 10, 22) < 0);
		assertTrue(Easing.ease(5, 10, 26) > 1);
	}

	/** A type outside 0-27 is linear; a run of no steps is at its end and never moves. */
	@Test
	public void unknownTypeIsLinearAndEmptyRunIsDone() {
		Interpolable value = run(4, 28);
		value.advance();
		// Linear: one step of four is 0.25.
		assertEquals(0.25, value.eased, 1e-9);
		Interpolable empty = run(0, 4);
		// Zero steps starts at 1.0 rather than 0.
		assertEquals(1.0, empty.eased, 1e-9);
		empty.advance();
		assertEquals(1.0, empty.eased, 1e-9);
	}
}
