/*
 * A scene entity whose model is built from definition x using y. It also has two static helpers:
 * one folds accented Latin letters to plain ASCII, and one finds or creates an ItemSlot keyed by
 * plane, x, y and kind, then overwrites its geometry.
 */
package app.scene;

@Obfuscation.MemberAlias("ec")
public final class ItemNode extends SceneEntity {

    @Obfuscation.HashAnnotation(intValue = -1683425433)
    @Obfuscation.MemberAlias("at")
    public int x;

    @Obfuscation.MemberAlias("ah")
    @Obfuscation.HashAnnotation(intValue = 232562963)
    public int y;

    /**
     * Starts at 31 for each new instance.
     */
    @Obfuscation.MemberAlias("ao")
    @Obfuscation.HashAnnotation(intValue = 553790659)
    public int hash = 31;

    @Obfuscation.MemberAlias("ah")
    @Obfuscation.Descriptor(descriptor = "(CLof;I)C")
    public static char foldAccent(char c, RegionType type) {
        // Within U+00C0 to U+00FF, accented letters map to their base letter and case is kept. For
        // example, U+00C9 gives 'E' and U+00E9 gives 'e'. Code points with no mapping, such as
        // U+00D7, U+00D8 and U+00F7, are returned unchanged.
        if (c >= '\u00c0' && c <= '\u00FF') {
            if (c >= '\u00c0' && c <= '\u00c6') {
                return 'A';
            } else if (c == '\u00c7') {
                return 'C';
            } else if (c >= '\u00c8' && c <= '\u00cb') {
                return 'E';
            } else if (c >= '\u00cc' && c <= '\u00cf') {
                return 'I';
            }  else if(c == '\u00d1' && type != RegionType.DEFAULT) {
                return 'N';
            } else if (c >= '\u00d2' && c <= '\u00d6') {
                return 'O';
            } else if (c >= '\u00d9' && c <= '\u00dc') {
                return 'U';
            } else if (c == '\u00dd') {
                return 'Y';
            } else if (c == '\u00df') {
                return 's';
            } else if (c >= '\u00e0' && c <= '\u00e6') {
                return 'a';
            } else if (c == '\u00e7') {
                return 'c';
            } else if (c >= '\u00e8' && c <= '\u00eb') {
                return 'e';
            } else if (c >= '\u00ec' && c <= '\u00ef') {
                return 'i';
            }  else if(c == '\u00f1' && type != RegionType.DEFAULT) {
                return 'n';
            } else if (c >= '\u00f2' && c <= '\u00f6') {
                return 'o';
            } else if (c >= '\u00f9' && c <= '\u00fc') {
                return 'u';
            } else if (c == '\u00fd' || c == '\u00ff') {
                return 'y';
            } else {
                return c;
            }
        } else if(c == '\u0152') {
            return 'O';
        } else if(c == '\u0153') {
            return 'o';
        } else if(c == '\u0178') {
            return 'Y';
        } else {
            return c;
        }
    }

    @Obfuscation.MemberAlias("kq")
    @Obfuscation.Descriptor(descriptor = "(IIIIIIIIIII)V")
    public static final void addDrawRegion(int index, int state, int region, int bit, int left, int top, int right, int bottom, int width, int pad) {
        CacheNode o = ClientState2.itemSlots.first();

        ItemSlot drawRegion;
        // drawRegion is reset to null after each non-matching slot, so it ends null when the scan
        // finds no match on plane, x, y and kind.
        for(drawRegion = null; o != null; o = ClientState2.itemSlots.next()) {
            drawRegion = (ItemSlot) o;
            if(index == drawRegion.plane && drawRegion.x == state && region == drawRegion.y && bit == drawRegion.kind) {
                break;
            }

            drawRegion = null;
        }

        // A new slot gets order -1 and is passed to ObjectLocator.updateSlot before it is appended
        // to itemSlots.
        if(drawRegion == null) {
            drawRegion = new ItemSlot();
            drawRegion.plane = index;
            drawRegion.kind = bit;
            drawRegion.x = state;
            drawRegion.y = region;
            drawRegion.order = -1;
            ObjectLocator.updateSlot(drawRegion);
            ClientState2.itemSlots.addLast(drawRegion);
        }

        // Geometry is overwritten on every call, whether the slot was found or new. Note the
        // mapping: right goes to width, bottom to height, width to flagsA and pad to flagsB.
        drawRegion.offsetX = left;
        drawRegion.offsetY = top;
        drawRegion.width = right;
        drawRegion.flagsA = width;
        drawRegion.flagsB = pad;
        drawRegion.height = bottom;
    }

    @Override
    @Obfuscation.MemberAlias("ah")
    @Obfuscation.Descriptor(descriptor = "(B)Lka;")
    public final LitModel getHandler() {
        // The definition is looked up by x, and y is passed to buildLitModel.
        return DefLookup.getItemDef(this.x).buildLitModel(this.y);
    }
}
