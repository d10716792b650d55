/*
 * Runs a component getter on a component named by id instead of the current one. It pops the id,
 * swaps that component into SceneLoader.loadQueueA, reruns the op as its 1600 counterpart, and
 * restores the register in finally, even when the op throws.
 */
package app.scene;

/** Script ops 2600-2699 (getters on a popped component id), called by VarBitDefinition.executeOpcode. */
public final class Opcodes2600 {

    /**
     * Runs one op of the group: returns 1 when handled, 2 when not.
     */
    public static int runOp(int opcode) {
        // The 1600s on the component whose id is popped: it stands in the current-component
        // register while the 1600 op runs, and the register is restored after.
        Widget2 saved = SceneLoader.loadQueueA;
        SceneLoader.loadQueueA = Interfaces.loader.getWidget(SceneLoader.indexBuffer[--WidgetCache.stackPointer]);
        try {
            // Example: 2603 runs as 1603 with useActive true, so the getter reads loadQueueA,
            // which now holds the popped component.
            return VarBitDefinition.executeOpcode(opcode - 1000, null, true);
        } finally {
            SceneLoader.loadQueueA = saved;
        }
    }
}
