/*
 * Assembles scripts with the Script builder, decodes them with ClientConstants.decodeDefinition
 * and runs them through Goal.draw, then reads the int stack from SceneLoader.indexBuffer up to
 * WidgetCache.stackPointer. A callee script is put in an in-memory GameArchives.scripts under
 * CALLEE so CALL can load it, and ModelTemplate.pool is cleared after the archive is replaced so
 * nothing decoded earlier is reused. The other tests check that an op left to executeOpcode or an
 * array index out of range ends the run at that op.
 */
package app.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import org.junit.Test;
import stubs.InterfaceData.Script;

public class GoalTest {

	static final int CALLEE = 250;

	/** Runs a decoded script for an event with the given arguments after the script id. */
	static void run(Script script, Object... args) {
		Object[] elements = new Object[args.length + 1];
		// Element 0 takes the place of the script id; the test's arguments follow it.
		elements[0] = 0;
		System.arraycopy(args, 0, elements, 1, args.length);
		ComponentData event = new ComponentData();
		event.elements = elements;
		Goal.draw(event, ClientConstants.decodeDefinition(script.bytes()), 10000, 0);
	}

	static int[] ints() {
		// The int stack from its bottom up to the current pointer.
		return Arrays.copyOf(SceneLoader.indexBuffer, WidgetCache.stackPointer);
	}

	/**
	 * Branches, a switch (case found and not), a call with int and string arguments that leaves
	 * its results on the stacks, and an array written and read back.
	 */
	@Test
	public void branchesSwitchCallsAndArraysGiveExpectedStacks() {
		MemoryArchive scripts = new MemoryArchive(CALLEE + 1);
		GameArchives.scripts = scripts;
		ModelTemplate.pool.clear();
		// callee(int a, int b, string s): pushes a - ... no arithmetic: pushes b, a and s + "!"
		Script callee = new Script("callee", 2, 1, 2, 1);
		callee.op(Goal.GET_INT_LOCAL, 1).op(Goal.GET_INT_LOCAL, 0)
				.op(Goal.GET_STRING_LOCAL, 0).string("!").op(Goal.JOIN_STRINGS, 2).op(Goal.RETURN, 0);
		scripts.put(CALLEE, 0, callee.bytes());

		// main(int n, string name)
		Script main = new Script("main", 2, 1, 1, 1);
		// Jump offsets count from the op after SWITCH: case 1 goes 2 further, to op 4; case 2 goes
		// 4, to op 6; any other value falls through to op 2.
		main.switchTable(1, 2, 2, 4);
		main.op(Goal.GET_INT_LOCAL, 0).op(Goal.SWITCH, 0)   // 0, 1
				.op(Goal.PUSH_INT, 99).op(Goal.JUMP, 4)      // 2, 3: no case
				.op(Goal.PUSH_INT, 10).op(Goal.JUMP, 2)      // 4, 5: case 1
				.op(Goal.PUSH_INT, 20).op(Goal.JUMP, 0)      // 6, 7: case 2
				// 8: n < 2 ? push 1 : push 0
				.op(Goal.GET_INT_LOCAL, 0).op(Goal.PUSH_INT, 2).op(Goal.IF_LT, 2) // 8, 9, 10
				.op(Goal.PUSH_INT, 0).op(Goal.JUMP, 1)       // 11, 12
				.op(Goal.PUSH_INT, 1)                        // 13
				// array 2 of size 3: [1] = 7, then push [1] and [0]
				.op(Goal.PUSH_INT, 3).op(Goal.DEFINE_ARRAY, 2)
				.op(Goal.PUSH_INT, 1).op(Goal.PUSH_INT, 7).op(Goal.ARRAY_SET, 2)
				.op(Goal.PUSH_INT, 1).op(Goal.ARRAY_GET, 2)
				.op(Goal.PUSH_INT, 0).op(Goal.ARRAY_GET, 2)
				// callee(5, 6, name) and a local kept across the call
				.op(Goal.PUSH_INT, 5).op(Goal.SET_INT_LOCAL, 1)
				.op(Goal.GET_INT_LOCAL, 1).op(Goal.PUSH_INT, 6).op(Goal.GET_STRING_LOCAL, 0).op(Goal.CALL, CALLEE)
				.op(Goal.GET_INT_LOCAL, 1)
				.op(Goal.RETURN, 0);

		run(main, 1, "x");
		// n = 1: case 1 pushes 10; 1 < 2 pushes 1; the array gives 7 then 0; the callee gets a =
		// 5, b = 6 and pushes 6, 5 and "x!"; then the kept local pushes 5.
		assertArrayEquals(new int[] {10, 1, 7, 0, 6, 5, 5}, ints());
		// One string left on the string stack, the callee's "x!".
		assertEquals(1, ViewState.cameraX);
		assertEquals("x!", SceneLoader.labelTable[0]);

		run(main, 2, "y");
		// n = 2: case 2 pushes 20 and 2 < 2 is false, so 0.
		assertArrayEquals(new int[] {20, 0, 7, 0, 6, 5, 5}, ints());

		run(main, 3, "z");
		// n = 3 has no case: 99, and the comparison gives 0.
		assertArrayEquals(new int[] {99, 0, 7, 0, 6, 5, 5}, ints());
		assertEquals(0, SceneLoader.loadCounter);
	}

	/** An op outside 0..99 goes to executeOpcode: a group that answers 2 stops the run there. */
	@Test
	public void opNotHandledStopsTheRun() {
		Script script = new Script("unhandled", 0, 0, 0, 0);
		script.op(Goal.PUSH_INT, 1).op(4000, 0).op(Goal.PUSH_INT, 2).op(Goal.RETURN, 0);
		run(script);
		// The run ends at op 4000, so PUSH_INT 2 never runs.
		assertArrayEquals(new int[] {1}, ints());
	}

	/** An array index past the defined size is an error that ends the run. */
	@Test
	public void arrayIndexOutsideItsSizeStopsTheRun() {
		Script script = new Script("bounds", 0, 0, 0, 0);
		script.op(Goal.PUSH_INT, 2).op(Goal.DEFINE_ARRAY, 0)
				.op(Goal.PUSH_INT, 2).op(Goal.ARRAY_GET, 0).op(Goal.PUSH_INT, 9).op(Goal.RETURN, 0);
		run(script);
		// Index 2 in an array of size 2 fails before the 9 is pushed; the size and the index were
		// already popped, leaving the stack empty.
		assertArrayEquals(new int[0], ints());
	}
}
