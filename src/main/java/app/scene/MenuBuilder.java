package app.scene;

@Obfuscation.MemberAlias("dw")
public final class MenuBuilder {
    @Obfuscation.MemberAlias("ac")
    public static byte[][][] flags;

    @Obfuscation.MemberAlias("md")
    @Obfuscation.Descriptor(descriptor="(Lnn;I)V")
    public static final void buildMenu(Widget2 component) {
        String action = null;
        if (component.updateChildren == 1) {
            OrderComparator.addEntry(component.buttonText, "", 24, 0, 0, component.applyTransforms, component.soundId, false);
        }
        if (component.updateChildren == 2 && !ClientState2.menuHidden && (action = Flags.buildTitle(component)) != null) {
            OrderComparator.addEntry(action, ColourTag.colourTag(65280) + component.tooltip, 25, 0, -1, component.applyTransforms, component.soundId, false);
        }
        if (component.updateChildren == 3) {
            MessageLog.add("Close", "", 26, 0, 0, component.applyTransforms);
        }
        if (component.updateChildren == 4) {
            MessageLog.add(component.buttonText, "", 28, 0, 0, component.applyTransforms);
        }
        if (component.updateChildren == 5) {
            MessageLog.add(component.buttonText, "", 29, 0, 0, component.applyTransforms);
        }
        if (component.updateChildren == 6 && ClientState2.selectedWidget == null) {
            MessageLog.add(component.buttonText, "", 30, 0, -1, component.applyTransforms);
        }
        if (component.hidden) {
            if (!ClientState2.menuHidden) {
                for (int i = 9; i >= 5; --i) {
                    String option = null;
                    // Options 5 to 9 count only when their bit is set or dataQ is present and the
                    // string is non-blank; the entry argument is the index plus one.
                    if (BitOps.isBitSet(SizeTables.getRenderDepth(component), i) || component.dataQ != null) {
                        if (component.strings != null && component.strings.length > i && component.strings[i] != null && component.strings[i].trim().length() != 0) {
                            option = component.strings[i];
                        }
                    }
                    if (option == null) continue;
                    OrderComparator.addEntry(option, component.actionText, 1007, i + 1, component.childIndex, component.applyTransforms, component.soundId, false);
                }
                if ((action = Flags.buildTitle(component)) != null) {
                    OrderComparator.addEntry(action, component.actionText, 25, 0, component.childIndex, component.applyTransforms, component.soundId, false);
                }
                for (int i = 4; i >= 0; --i) {
                    String option = null;
                    if ((BitOps.isBitSet(SizeTables.getRenderDepth(component), i) || component.dataQ != null) && component.strings != null && component.strings.length > i && component.strings[i] != null && component.strings[i].trim().length() != 0) {
                        option = component.strings[i];
                    }
                    if (option == null) continue;
                    OrderComparator.addEntry(option, component.actionText, 57, i + 1, component.childIndex, component.applyTransforms, component.soundId, component.pendingLayout);
                }
                // Bit 0 of the depth value adds a Continue entry.
                if ((SizeTables.getRenderDepth(component) & 1) != 0) {
                    MessageLog.add("Continue", "", 30, 0, component.childIndex, component.applyTransforms);
                }
                return;
            }
            // While the menu is hidden, a use-on entry appears only when bit 21 is set and flag
            // bit 0x20 is on.
            if ((SizeTables.getRenderDepth(component) >> 21 & 1) != 0 && (HitMarkerSprites.flagBits & 0x20) == 32) {
                OrderComparator.addEntry(ClientState2.selectedName, ClientState2.selectedTarget + " -> " + component.actionText, 58, 0, component.childIndex, component.applyTransforms, component.soundId, false);
            }
        }
    }
}
