/*
 * Runs one group of script widget operations against an int stack in SceneLoader.indexBuffer,
 * indexed by WidgetCache.stackPointer.
 */
package app.scene;

import app.annotations.Descriptor;
import app.annotations.MemberAlias;

@MemberAlias("qj")
public final class ScriptWidgetOps {

    @MemberAlias("ac")
    @Descriptor(descriptor = "(ILdt;ZI)I")
    public static int executeWidgetOp(int opcode, boolean useLoadQueue) {
        Widget2 target;
        if (opcode >= 2000) {
            opcode -= 1000;
            target = Interfaces.loader.getWidget(SceneLoader.indexBuffer[--WidgetCache.stackPointer]);
        } else if (useLoadQueue) {
            target = SceneLoader.loadQueueA;
        } else {
            target = WidgetEntryList.lastWidget;
        }
        Redraw.invalidate(target);
        if (opcode == 1200 || opcode == 1205 || opcode == 1212) {
            // Two values are popped: the item id first, pushed earlier, then the second value. The
            // item's offsets, rotations and price are copied onto the widget.
            WidgetCache.stackPointer -= 2;
            int off1 = SceneLoader.indexBuffer[WidgetCache.stackPointer];
            int off2 = SceneLoader.indexBuffer[WidgetCache.stackPointer + 1];

            target.soundId = off1;
            target.soundDelay = off2;

            ItemDef group = DefLookup.getItemDef(off1);
            target.dragY = group.offsetX;
            target.dragDelay = group.offsetY;
            target.dragTolerance = group.offsetZ;
            target.scrollMode = group.rotationA;
            target.dragX = group.rotationB;
            int opacity = target.alpha = group.price;

            // 1205 forces quantityMode 0. 1212, or an item whose ambient is 1, gives 1. Anything
            // else gives 2.
            if (opcode == 1205) {
                target.quantityMode = 0;
            } else if (opcode == 1212 | group.ambient == 1) {
                target.quantityMode = 1;
            } else {
                target.quantityMode = 2;
            }

            // Alpha is rescaled as price*32 divided by rotation, or by sizeX when rotation is not
            // positive. For price 2000 and rotation 64 this gives 1000. If both are not positive,
            // alpha stays at the raw price.
            int divisor = target.rotation;

            if (divisor <= 0) {
                divisor = target.sizeX;
                if (divisor <= 0) {
                    return 1;
                }
            }

            target.alpha = opacity * 32 / divisor;
            return 1;
        }
        if (opcode == 1201) {
            target.minValue = 2;
            target.maxValue = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
            return 1;
        } else if (opcode == 1202) {
            target.minValue = 3;
            target.maxValue = CombatLevels.localPlayer.pathState.getCacheId();
            return 1;
        } else if (opcode == 1207) {
            boolean visible = SceneLoader.indexBuffer[--WidgetCache.stackPointer] == 1;
            ScriptRunner.applyLabel(target, CombatLevels.localPlayer.pathState, visible);
            return 1;
        } else if (opcode == 1208) {
            int item = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
            // Opcodes 1208 to 1210 need inputState and throw RuntimeException without it. The
            // stack values are popped first.
            if (target.inputState == null) {
                throw new RuntimeException("");
            } else {
                MapRegion3.markSlotEmpty(target, item);
                return 1;
            }
        } else if (opcode == 1209) {
            WidgetCache.stackPointer -= 2;
            int slot = SceneLoader.indexBuffer[WidgetCache.stackPointer];
            int group = SceneLoader.indexBuffer[WidgetCache.stackPointer + 1];
            ModelData slideInterface = target.inputState;
            if (slideInterface == null) {
                throw new RuntimeException("");
            } else {
                slideInterface.colorIndices[slot] = group;
                slideInterface.reset();
                return 1;
            }
        } else if (opcode == 1210) {
            int slot = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
            if (target.inputState == null) {
                throw new RuntimeException("");
            } else {
                WidgetSlots.assign(target, CombatLevels.localPlayer.pathState.overrides, slot);
                return 1;
            }
        } else {
            return 2;
        }
    }
}
