package app.scene;

/** Script ops 1100-1199 (and 2100-2199 on a popped component id), called by VarBitDefinition.executeOpcode. */
public final class Opcodes1100 {

    /**
     * Runs one op of the group: returns 1 when handled, 2 when not.
     * useActive picks the current-component register (SceneLoader.loadQueueA) over
     * WidgetEntryList.lastWidget.
     */
    public static int runOp(int opcode, boolean useActive) {
        throw new UnsupportedOperationException("TODO ui");
    }
}
