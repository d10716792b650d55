package app.scene;

/** Script ops 1900-1999 (and 2900-2999), called by VarBitDefinition.executeOpcode. */
public final class Opcodes1900 {

    /**
     * Runs one op of the group: returns 1 when handled, 2 when not.
     * useActive picks the current-component register (SceneLoader.loadQueueA) over
     * WidgetEntryList.lastWidget.
     */
    public static int runOp(int opcode, boolean useActive) {
        // No file shows what the ops of this group do: none is handled.
        return 2;
    }
}
