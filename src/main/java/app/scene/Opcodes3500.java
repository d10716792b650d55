package app.scene;

/** Script op group 3500-3599, called by VarBitDefinition.executeOpcode. */
public final class Opcodes3500 {

    /**
     * Runs one op of the group: returns 1 when handled, 2 when not.
     */
    public static int runOp(int opcode) {
        // No file shows what the ops of this group do: none is handled.
        return 2;
    }
}
