/*
 * Sets one property of an interface component from the script stacks. For ops of 2000 and up, the
 * target is the component whose id is popped from the int stack, and the op is shifted down by
 * 1000. Otherwise the target is one of two current-component registers. Every handled op marks the
 * component for redraw.
 */
package app.scene;

/** Script ops 1100-1199 (and 2100-2199 on a popped component id), called by VarBitDefinition.executeOpcode. */
public final class Opcodes1100 {

    /**
     * Runs one op of the group: returns 1 when handled, 2 when not.
     * useActive picks the current-component register (SceneLoader.loadQueueA) over
     * WidgetEntryList.lastWidget.
     */
    public static int runOp(int opcode, boolean useActive) {
        // 1100 + k sets, from the popped value, the field that 1600 + k pushes; 1113 (the fill
        // mode, an enum) has no setter shown and is not handled.
        Widget2 widget;
        // Example: 2105 pops a component id and becomes 1105; the value popped next then sets that
        // component's alpha.
        if (opcode >= 2000) {
            opcode -= 1000;
            widget = Interfaces.loader.getWidget(SceneLoader.indexBuffer[--WidgetCache.stackPointer]);
        } else {
            widget = useActive ? SceneLoader.loadQueueA : WidgetEntryList.lastWidget;
        }

        if (opcode == 1102) {
            // 1102 takes a string from labelTable, counted by ViewState.cameraX, rather than an
            // int, so it is handled before the int pop below.
            widget.textBefore = SceneLoader.labelTable[--ViewState.cameraX];
            Redraw.invalidate(widget);
            return 1;
        }
        // The range check runs before the value pop, so an unhandled op leaves the int stack
        // untouched, except for a component id already popped for a 2000-range op.
        if (opcode < 1100 || opcode > 1114 || opcode == 1113) {
            return 2;
        }

        // Every other op from 1100 to 1114 takes exactly one int.
        int value = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
        switch (opcode) {
            case 1100: widget.paddingX = value; break;
            case 1101: widget.paddingY = value; break;
            case 1103: widget.opacity = value; break;
            case 1104: widget.colorA = value; break;
            case 1105: widget.alpha = value; break;
            case 1106: widget.dragY = value; break;
            case 1107: widget.dragTolerance = value; break;
            case 1108: widget.dragDelay = value; break;
            case 1109: widget.spacingX = value; break;
            case 1110: widget.spacingY = value; break;
            case 1111: widget.colorB = value; break;
            case 1112: widget.colorC = value; break;
            // Only 1114 reaches this case; any value other than 1 makes hoverable false.
            default: widget.hoverable = value == 1; break;
        }
        Redraw.invalidate(widget);
        return 1;
    }
}
