package app.scene;

/** Script op group 5700-6299, called by VarBitDefinition.executeOpcode. */
public final class Opcodes5700 {

    /**
     * Runs one op of the group: returns 1 when handled, 2 when not.
     */
    public static int runOp(int opcode) {
        // No file shows what the ops of this group do: none is handled.
        return 2;
    }
}
