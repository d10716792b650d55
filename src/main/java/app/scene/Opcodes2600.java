package app.scene;

/** Script ops 2600-2699 (getters on a popped component id), called by VarBitDefinition.executeOpcode. */
public final class Opcodes2600 {

    /**
     * Runs one op of the group: returns 1 when handled, 2 when not.
     */
    public static int runOp(int opcode) {
        throw new UnsupportedOperationException("TODO ui");
    }
}
