/*
 * Pairs an abstract path-finding target area with static client helpers and a small stack-based
 * script interpreter. draw runs a script: the event's arguments seed the locals, ops below 100 are
 * handled inline and higher ones are handed to VarBitDefinition. A CALL pushes a saved frame onto
 * a shared frame array and a RETURN pops it. The int and string stacks, their pointers and the
 * call depth live in static fields of other classes, so each run resets them at its start and
 * clears the frame array at its end. Any exception ends the run and is reported with the script
 * name, op and position.
 */
package app.scene;

/**
 * A path-finding goal: the area (x, y, width, height) and the test whether a tile reaches it.
 * Also holds a few client-mode helpers.
 */
@Obfuscation.MemberAlias("it")
public abstract class Goal {

	public int x;

	public int y;

	public int width;

	public int height;

	/** True when the tile (x, y) counts as reaching the goal. */
	public abstract boolean reached(int x, int y);

	/** The client's window mode as sent to the server. */
	public static int getMode() {
		// 1 fixed size, 2 resizable: HttpMethod.updateSettings keeps the mode in minimapVisible.
		return ClientState2.minimapVisible ? 2 : 1;
	}

	/** The key sent in the handshake packet. */
	public static long create() {
		// Gives the same value on every call within a run, drawn from SecureRandom when the class
		// loads.
		return SESSION_KEY;
	}

	/** This run's key, drawn once. */
	private static final long SESSION_KEY = new java.security.SecureRandom().nextLong();

	/** Core script op: pushes the int operand. */
	public static final int PUSH_INT = 0;
	/** Core script op: pushes the string operand. */
	public static final int PUSH_STRING = 1;
	/** Core script op: pushes client var (varp) number operand. */
	public static final int GET_VAR = 2;
	/** Core script op: pops a value into client var number operand. */
	public static final int SET_VAR = 3;
	/** Core script op: moves the program counter by the operand. */
	public static final int JUMP = 4;
	/** Core script ops 5-10: pop b, then a; when a OP b holds, move by the operand. */
	public static final int IF_NE = 5, IF_EQ = 6, IF_LT = 7, IF_GT = 8, IF_LE = 9, IF_GE = 10;
	/** Core script ops: int local read / write, string local read / write (operand = slot). */
	public static final int GET_INT_LOCAL = 11, SET_INT_LOCAL = 12, GET_STRING_LOCAL = 13, SET_STRING_LOCAL = 14;
	/** Core script ops: drop the top int / string. */
	public static final int POP_INT = 15, POP_STRING = 16;
	/** Core script op: calls the script whose id is the operand, its arguments taken from the stacks. */
	public static final int CALL = 17;
	/** Core script op: returns to the caller, or ends the run in the outermost script. */
	public static final int RETURN = 18;
	/** Core script op: pops a value and moves by the offset table operand gives for it, if any. */
	public static final int SWITCH = 19;
	/** Core script op: pops operand strings and pushes them joined in push order. */
	public static final int JOIN_STRINGS = 20;
	/** Core script ops on the int arrays (operand = array 0-4): pop size; pop index; pop index and value. */
	public static final int DEFINE_ARRAY = 21, ARRAY_GET = 22, ARRAY_SET = 23;

	/**
	 * Runs a client script for an event: the interpreter loop. The script's int operand of an op
	 * from 100 up picks the component register (0: SceneLoader.loadQueueA, else
	 * WidgetEntryList.lastWidget), and the op goes to VarBitDefinition.executeOpcode, whose answer
	 * 2 (not handled) ends the run as an error. The event's arguments after the script id fill the
	 * first int and string locals; the event's component is the current one. A run stops with an
	 * error after opLimit ops; reportLimit is not used.
	 */
	public static void draw(ComponentData event, ModelTemplate script, int opLimit, int reportLimit) {
		// The script sets the local sizes: widthValue int slots and heightValue string slots.
		int[] intLocals = new int[script.widthValue];
		String[] stringLocals = new String[script.heightValue];
		Object[] args = event.elements;
		int intCount = 0;
		int stringCount = 0;
		// Element 0 is the script id and is skipped; the rest fill locals in order by type, so
		// args 5, "a", 7 give int locals 5, 7 and string local "a". Values of any other type are
		// ignored.
		for (int i = 1; i < args.length; ++i) {
			if (args[i] instanceof Integer) {
				intLocals[intCount++] = (Integer) args[i];
			} else if (args[i] instanceof String) {
				stringLocals[stringCount++] = (String) args[i];
			}
		}

		// Without a parent link the register keeps whatever it held before.
		if (event.parentLink != null) {
			SceneLoader.loadQueueA = event.parentLink;
		}

		// Both stack pointers and the call depth start at zero each run; stackPointer indexes ints
		// and cameraX indexes strings.
		WidgetCache.stackPointer = 0;
		ViewState.cameraX = 0;
		SceneLoader.loadCounter = 0;
		int[] ints = SceneLoader.indexBuffer;
		String[] strings = SceneLoader.labelTable;
		// pc starts at -1 because each step increments it before fetching.
		int pc = -1;
		int ops = 0;
		int opcode = -1;
		try {
			while (true) {
				// Counting ops bounds runaway loops: with opLimit 500, the 501st fetch throws.
				if (++ops > opLimit) {
					throw new RuntimeException("script ran past " + opLimit + " ops");
				}

				opcode = script.codes[++pc];
				// colors holds each op's int operand, parallel to codes.
				int operand = script.colors[pc];
				if (opcode >= 100) {
					// operand 0 picks loadQueueA as the component register and any other value
					// picks lastWidget; only the answer 1 lets the run continue.
					if (VarBitDefinition.executeOpcode(opcode, script, operand == 0) != 1) {
						throw new IllegalStateException("op not handled");
					}
					continue;
				}

				switch (opcode) {
					case PUSH_INT:
						ints[WidgetCache.stackPointer++] = operand;
						break;
					case PUSH_STRING:
						// String operands sit in labels at the same pc.
						strings[ViewState.cameraX++] = script.labels[pc];
						break;
					case GET_VAR:
						ints[WidgetCache.stackPointer++] = BitUtil.values[operand];
						break;
					case SET_VAR:
						// notifyChanged gets the var number after the write.
						BitUtil.values[operand] = ints[--WidgetCache.stackPointer];
						SettingChanges.notifyChanged(operand);
						break;
					case JUMP:
						// Jumps are relative to this op, and the next fetch adds one more, so
						// operand 0 goes on to the next op and -1 runs this jump again.
						pc += operand;
						break;
					case IF_NE:
					case IF_EQ:
					case IF_LT:
					case IF_GT:
					case IF_LE:
					case IF_GE: {
						// b is the top of the stack and a the value below it: push 3 then 5, and
						// IF_LT tests 3 < 5 and branches.
						WidgetCache.stackPointer -= 2;
						int a = ints[WidgetCache.stackPointer];
						int b = ints[WidgetCache.stackPointer + 1];
						boolean taken = opcode == IF_NE ? a != b : opcode == IF_EQ ? a == b : opcode == IF_LT ? a < b
								: opcode == IF_GT ? a > b : opcode == IF_LE ? a <= b : a >= b;
						if (taken) {
							pc += operand;
						}
						break;
					}
					case GET_INT_LOCAL:
						ints[WidgetCache.stackPointer++] = intLocals[operand];
						break;
					case SET_INT_LOCAL:
						intLocals[operand] = ints[--WidgetCache.stackPointer];
						break;
					case GET_STRING_LOCAL:
						strings[ViewState.cameraX++] = stringLocals[operand];
						break;
					case SET_STRING_LOCAL:
						stringLocals[operand] = strings[--ViewState.cameraX];
						break;
					case POP_INT:
						--WidgetCache.stackPointer;
						break;
					case POP_STRING:
						--ViewState.cameraX;
						break;
					case CALL: {
						// The callee is looked up before anything is saved, so a missing script
						// throws with the caller's state intact.
						ModelTemplate callee = Region.loadById(operand);
						if (callee == null) {
							throw new IllegalStateException("no script " + operand);
						}
						// The length of the saved-frame array caps the call depth.
						if (SceneLoader.loadCounter >= SceneLoader.widgets.length) {
							throw new RuntimeException("script calls nested too deep");
						}
						// The frame keeps the caller's script, pc and locals; RETURN restores them
						// so execution resumes just after the CALL.
						ObjectLocator frame = new ObjectLocator();
						frame.grid = script;
						frame.currentIndex = pc;
						frame.flags = intLocals;
						frame.labels = stringLocals;
						SceneLoader.widgets[SceneLoader.loadCounter++] = frame;
						intLocals = new int[callee.widthValue];
						stringLocals = new String[callee.heightValue];
						// Arguments move off the stacks into the callee's first locals in push
						// order: depth 2 with a stack ending 4, 9 gives int locals 4 and 9;
						// strings work the same with count.
						WidgetCache.stackPointer -= callee.depth;
						System.arraycopy(ints, WidgetCache.stackPointer, intLocals, 0, callee.depth);
						ViewState.cameraX -= callee.count;
						System.arraycopy(strings, ViewState.cameraX, stringLocals, 0, callee.count);
						script = callee;
						// -1 so the next fetch starts at the callee's first op.
						pc = -1;
						break;
					}
					case RETURN: {
						// Depth 0 means the outermost script: draw returns, and the finally block
						// still clears the frames.
						if (SceneLoader.loadCounter == 0) {
							return;
						}
						ObjectLocator frame = SceneLoader.widgets[--SceneLoader.loadCounter];
						// Clearing the slot drops the reference to the saved frame.
						SceneLoader.widgets[SceneLoader.loadCounter] = null;
						script = frame.grid;
						// pc is the CALL's own index; the pre-increment resumes execution right
						// after it.
						pc = frame.currentIndex;
						intLocals = frame.flags;
						stringLocals = frame.labels;
						break;
					}
					case SWITCH: {
						// parts[operand] maps each case value to a relative offset; a value with
						// no case goes on to the next op.
						IntNode target = (IntNode) script.parts[operand].get((long) ints[--WidgetCache.stackPointer]);
						if (target != null) {
							pc += target.value;
						}
						break;
					}
					case JOIN_STRINGS: {
						// Strings are joined bottom to top: with "a" then "b" pushed and operand
						// 2, the result is "ab" and the stack shrinks by one.
						ViewState.cameraX -= operand;
						StringBuilder joined = new StringBuilder();
						for (int i = 0; i < operand; ++i) {
							joined.append(strings[ViewState.cameraX + i]);
						}
						strings[ViewState.cameraX++] = joined.toString();
						break;
					}
					case DEFINE_ARRAY: {
						int size = ints[--WidgetCache.stackPointer];
						// size must fit the backing row; bufferSizes holds the logical length that
						// ARRAY_GET and ARRAY_SET check against.
						if (size < 0 || size > SceneLoader.cacheRows[operand].length) {
							throw new RuntimeException("array size " + size);
						}
						SceneLoader.bufferSizes[operand] = size;
						// Only the first size cells are zeroed.
						java.util.Arrays.fill(SceneLoader.cacheRows[operand], 0, size, 0);
						break;
					}
					case ARRAY_GET: {
						int index = ints[--WidgetCache.stackPointer];
						if (index < 0 || index >= SceneLoader.bufferSizes[operand]) {
							throw new RuntimeException("array index " + index);
						}
						ints[WidgetCache.stackPointer++] = SceneLoader.cacheRows[operand][index];
						break;
					}
					case ARRAY_SET: {
						// Pops the value on top and the index below it: push index 2 then value 7
						// to set element 2 to 7.
						WidgetCache.stackPointer -= 2;
						int index = ints[WidgetCache.stackPointer];
						if (index < 0 || index >= SceneLoader.bufferSizes[operand]) {
							throw new RuntimeException("array index " + index);
						}
						SceneLoader.cacheRows[operand][index] = ints[WidgetCache.stackPointer + 1];
						break;
					}
					// Op numbers 24 to 99 are not defined and end the run.
					default:
						throw new IllegalStateException("op not handled");
				}
			}
		} catch (Exception e) {
			// script and pc name where the failure happened, which may be inside a callee.
			ErrorReporter.report("script " + script.name + " op " + opcode + " at " + pc, e);
		} finally {
			// Saved frames are cleared on every exit, normal or not, so no caller state carries
			// into the next run.
			for (int i = 0; i < SceneLoader.loadCounter; ++i) {
				SceneLoader.widgets[i] = null;
			}
			SceneLoader.loadCounter = 0;
		}
	}
}
