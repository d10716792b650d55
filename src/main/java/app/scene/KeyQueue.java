/*
 * Collects keyboard input in two forms. pressKey and queueChar append events to a 128-slot ring,
 * and a key code of -1 marks a typed character. pressKey and releaseKey also keep per-key flags
 * for codes 0..111 and log pressed and released codes in order. nextEvent takes ring events from
 * readPos up to tickWritePos, so events written after that mark wait for a later call. No method
 * here clears the press and release logs or their counts, and reset does nothing.
 */
package app.scene;

@Obfuscation(alias = "il")
public final class KeyQueue implements KeyInput {

	@Obfuscation(alias = "gv", intValue = -60348737)
	public static int keyCountSeed;

	@Obfuscation(alias = "jn", intValue = -1311681143)
	public static int keyStateSeed;

	/**
	 * Character for each ring slot; '\0' for slots written by pressKey.
	 */
	@Obfuscation(alias = "at")
	public char[] charBuffer = new char[128];

	/**
	 * Key code for each ring slot, or -1 when the slot holds a typed character.
	 */
	@Obfuscation(alias = "ah")
	public int[] keyCodeBuffer = new int[128];

	/**
	 * Holds the codes given to pressKey in press order; only the first pressedCount entries are
	 * meaningful.
	 */
	@Obfuscation(alias = "ar")
	public int[] keyTimeBuffer = new int[128];

	@Obfuscation(alias = "ao", intValue = 855313001)
	public int pressedCount = 0;

	/**
	 * Codes given to releaseKey in release order; the first releasedCount entries are valid.
	 */
	@Obfuscation(alias = "ab")
	public int[] releasedKeys = new int[128];

	@Obfuscation(alias = "au", intValue = -1867836669)
	public int releasedCount = 0;

	/**
	 * Ring indices in 0..127. Equal values mean empty, and one slot always stays unused, so at
	 * most 127 events wait at once.
	 */
	@Obfuscation(alias = "aa", intValue = -879893607)
	public int readPos = 0;

	@Obfuscation(alias = "ac", intValue = 266395581)
	public int writePos = 0;

	/** writePos when the tick began (Client.update): nextEvent hands out the events before it. */
	@Obfuscation(alias = "al", intValue = -1341174997)
	public int tickWritePos = 0;

	/**
	 * Indexed by key code 0..111; keyDown and keyHeld are set and cleared together by pressKey and
	 * releaseKey.
	 */
	@Obfuscation(alias = "az")
	public boolean[] keyDown = new boolean[112];

	@Obfuscation(alias = "ap")
	public boolean[] keyHeld = new boolean[112];

	@Obfuscation(alias = "av")
	public boolean[] keyReleased = new boolean[112];

	/**
	 * Filled by nextEvent with the event it just took.
	 */
	@Obfuscation(alias = "ax")
	public char currentChar;

	@Obfuscation(alias = "as", intValue = 2118557339)
	public int currentCode;

	@Override
	@Obfuscation(alias = "at", descriptor = "(IS)Z")
	public final boolean pressKey(int keyCode) {
		// Event buffer is a 128-entry ring; new events are dropped when it is full.
		int nextWritePos = writePos + 1 & 127;
		// With writePos 127 and readPos 0, nextWritePos wraps to 0 and equals readPos, so the ring
		// counts as full and the event is dropped.
		if (nextWritePos != readPos) {
			keyCodeBuffer[writePos] = keyCode;
			charBuffer[writePos] = '\0';
			writePos = nextWritePos;
		}
		// Codes outside 0..111 have no held state and are only queued as events.
		if (keyCode < 0 || keyCode >= 112) return true;
		keyDown[keyCode] = true;
		keyHeld[keyCode] = true;
		keyReleased[keyCode] = false;
		// Writes at the old count, then raises it: with pressedCount 2, slot 2 is written and the
		// count becomes 3.
		keyTimeBuffer[++pressedCount - 1] = keyCode;
		return true;
	}

	@Override
	@Obfuscation(alias = "ar", descriptor = "(CI)Z")
	public final boolean queueChar(char ch) {
		int nextWritePos = writePos + 1 & 127;
		if (nextWritePos != readPos) {
			keyCodeBuffer[writePos] = -1;
			charBuffer[writePos] = ch;
			writePos = nextWritePos;
		}
		return false;
	}

	@Override
	@Obfuscation(alias = "ao", descriptor = "(ZB)Z")
	public final void reset() {
	}

	@Override
	@Obfuscation(alias = "ah", descriptor = "(II)Z")
	public final boolean releaseKey(int keyCode) {
		// Out-of-range codes are ignored, and a release never adds a ring event.
		if (keyCode < 0 || keyCode >= 112) return true;
		keyDown[keyCode] = false;
		keyHeld[keyCode] = false;
		keyReleased[keyCode] = true;
		releasedKeys[++releasedCount - 1] = keyCode;
		return true;
	}

	@Obfuscation(alias = "ak", descriptor = "(II)Z")
	public final boolean isKeyDown(int keyCode) {
		// Codes outside 0..111 report false instead of indexing past the array.
		return keyCode >= 0 && keyCode < 112 ? keyDown[keyCode] : false;
	}

	@Obfuscation(alias = "am", descriptor = "(I)[I")
	public final int[] getPressedKeys() {
		// Returns a fresh array exactly pressedCount long, so callers never see the unused tail.
		int[] keys = new int[pressedCount];
		for (int i = 0; i < pressedCount; i++) {
			keys[i] = keyTimeBuffer[i];
		}
		return keys;
	}

	@Obfuscation(alias = "aq", descriptor = "(I)[I")
	public final int[] getReleasedKeys() {
		int[] keys = new int[releasedCount];
		for (int i = 0; i < releasedCount; i++) {
			keys[i] = releasedKeys[i];
		}
		return keys;
	}

	@Obfuscation(alias = "as", descriptor = "(I)Z")
	public final boolean nextEvent() {
		// Stops at tickWritePos rather than writePos, so only events written before that mark are
		// handed out.
		if (tickWritePos == readPos) {
			return false;
		}
		currentCode = keyCodeBuffer[readPos];
		currentChar = charBuffer[readPos];
		// Masking wraps index 127 back to 0.
		readPos = readPos + 1 & 127;
		return true;
	}
}
