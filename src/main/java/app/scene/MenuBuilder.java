/*
 * Adds the menu options for one Widget2. The options depend on its buttonType and, for hidden
 * components, on its per-slot option strings. Each option goes to OrderComparator.enqueueOp or
 * MessageLog.add with a numeric code for its kind and the widgetId. While a selection is active, a
 * hidden component only gets the selected action aimed at it (code 58), and only when bit 21 of
 * its render depth and flag 0x20 of HitMarkerSprites.selectedFlags are both set.
 */
package app.scene;

@Obfuscation.MemberAlias("dw")
public final class MenuBuilder {
    @Obfuscation.MemberAlias("ac")
    public static byte[][][] flags;

    @Obfuscation.MemberAlias("md")
    @Obfuscation.Descriptor(descriptor="(Lnn;I)V")
    public static final void buildMenu(Widget2 component) {
        String action = null;
        if (component.buttonType == 1) {
            OrderComparator.enqueueOp(component.buttonLabel, "", 24, 0, 0, component.widgetId, component.soundId, false);
        }
        // Type 2 needs no active selection and a non-blank label from Flags.getNonBlankLabel. The
        // tooltip follows the tag from ColourTag.colourTag(65280).
        if (component.buttonType == 2 && !ClientState2.selectionActive && (action = Flags.getNonBlankLabel(component)) != null) {
            OrderComparator.enqueueOp(action, ColourTag.colourTag(65280) + component.tooltip, 25, 0, -1, component.widgetId, component.soundId, false);
        }
        if (component.buttonType == 3) {
            MessageLog.add("Close", "", 26, 0, 0, component.widgetId);
        }
        if (component.buttonType == 4) {
            MessageLog.add(component.buttonLabel, "", 28, 0, 0, component.widgetId);
        }
        if (component.buttonType == 5) {
            MessageLog.add(component.buttonLabel, "", 29, 0, 0, component.widgetId);
        }
        // Type 6 is offered only while no widget is selected.
        if (component.buttonType == 6 && ClientState2.selectedWidget == null) {
            MessageLog.add(component.buttonLabel, "", 30, 0, -1, component.widgetId);
        }
        if (component.hidden) {
            if (!ClientState2.selectionActive) {
                // Slots 9 down to 5 are added first with code 1007, then the label option, then
                // slots 4 down to 0 with code 57, each passing i+1 as its slot number. A slot
                // counts when its render-depth bit is set or dataQ is non-null, and its string
                // exists and is not blank.
                for (int i = 9; i >= 5; --i) {
                    String option = null;
                    if (FrameSequence.testBit(SizeTables.getRenderDepth(component), i) || component.dataQ != null) {
                        if (component.strings != null && component.strings.length > i && component.strings[i] != null && component.strings[i].trim().length() != 0) {
                            option = component.strings[i];
                        }
                    }
                    if (option == null) continue;
                    OrderComparator.enqueueOp(option, component.name, 1007, i + 1, component.linkId, component.widgetId, component.soundId, false);
                }
                if ((action = Flags.getNonBlankLabel(component)) != null) {
                    OrderComparator.enqueueOp(action, component.name, 25, 0, component.linkId, component.widgetId, component.soundId, false);
                }
                for (int i = 4; i >= 0; --i) {
                    String option = null;
                    if ((FrameSequence.testBit(SizeTables.getRenderDepth(component), i) || component.dataQ != null) && component.strings != null && component.strings.length > i && component.strings[i] != null && component.strings[i].trim().length() != 0) {
                        option = component.strings[i];
                    }
                    if (option == null) continue;
                    OrderComparator.enqueueOp(option, component.name, 57, i + 1, component.linkId, component.widgetId, component.soundId, component.pendingLayout);
                }
                // Bit 0 of the render depth adds a Continue option with code 30.
                if ((SizeTables.getRenderDepth(component) & 1) != 0) {
                    MessageLog.add("Continue", "", 30, 0, component.linkId, component.widgetId);
                }
                // Returning here keeps the selection branch below from also running.
                return;
            }
            if ((SizeTables.getRenderDepth(component) >> 21 & 1) != 0 && (HitMarkerSprites.selectedFlags & 0x20) == 32) {
                OrderComparator.enqueueOp(ClientState2.selectedActionName, ClientState2.selectedTargetName + " -> " + component.name, 58, 0, component.linkId, component.widgetId, component.soundId, false);
            }
        }
    }
}
