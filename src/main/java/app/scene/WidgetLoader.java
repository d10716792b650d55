/*
 * Builds Widget2 objects from archived interface definitions one group at a time, on demand, and
 * keeps them in a two-level array indexed by group and child. getWidget splits a packed id into
 * group and child and calls loadWidget when that slot is empty. loadWidget decodes each child file
 * in one of two byte layouts, chosen by a leading (byte) -1, and records an optional label taken
 * from a second archive. unloadGroup drops a group's decoded widgets and clears the definition
 * archive's entries for it, so a later lookup goes through loadWidget again. The two static
 * helpers work on widgets already loaded: one tests a widget's stored comparison conditions and
 * the other applies script opcodes that move, resize or flag a widget.
 */
package app.scene;

import java.util.HashMap;

/**
 * Widget loader.
 * Source Mapped Class: mr -> WidgetLoader
 */
@Obfuscation.MemberAlias(value = "mr")
public final class WidgetLoader {
    /**
     * Maps a child's label from the text archive to its group index, not its packed widget id; a
     * later child with the same label replaces the earlier entry.
     */
    @Obfuscation.MemberAlias(value = "ac")
    public HashMap widgetIdsByName;
    @Obfuscation.MemberAlias(value = "al")
    @Obfuscation.Descriptor(descriptor = "Llk;")
    public RecentCache largeCache;
    @Obfuscation.MemberAlias(value = "az")
    @Obfuscation.Descriptor(descriptor = "Llk;")
    public RecentCache mediumCache;
    @Obfuscation.MemberAlias(value = "ap")
    @Obfuscation.Descriptor(descriptor = "Llk;")
    public RecentCache smallCache;
    @Obfuscation.MemberAlias(value = "av")
    @Obfuscation.Descriptor(descriptor = "Llk;")
    public RecentCache tinyCache;
    @Obfuscation.MemberAlias(value = "ax")
    @Obfuscation.Descriptor(descriptor = "Lqc;")
    public NodeQueue nodeCache;
    @Obfuscation.MemberAlias(value = "as")
    @Obfuscation.Descriptor(descriptor = "Lqc;")
    public NodeQueue nodeQueue;
    /**
     * Holds one group per interface and one file per child; the number of its groups fixes the
     * length of widgets and loaded.
     */
    @Obfuscation.MemberAlias(value = "at")
    @Obfuscation.Descriptor(descriptor = "Lol;")
    public Archive definitionArchive;
    @Obfuscation.MemberAlias(value = "ar")
    @Obfuscation.Descriptor(descriptor = "Lol;")
    public Archive modelArchive;
    @Obfuscation.MemberAlias(value = "ao")
    @Obfuscation.Descriptor(descriptor = "Lol;")
    public Archive animArchive;
    @Obfuscation.MemberAlias(value = "ab")
    @Obfuscation.Descriptor(descriptor = "Lol;")
    public Archive spriteArchive;
    /**
     * Optional; when set, the file at the same group and child index supplies that child's label.
     */
    @Obfuscation.MemberAlias(value = "ah")
    @Obfuscation.Descriptor(descriptor = "Lol;")
    public Archive textArchive;
    /**
     * Indexed by group and static, so every WidgetLoader shares it and each constructor call
     * replaces it.
     */
    @Obfuscation.MemberAlias(value = "aa")
    public static boolean[] loaded;
    /**
     * Indexed as widgets[group][child]; a group's inner array is created on its first load and set
     * back to null on unload.
     */
    @Obfuscation.MemberAlias(value = "au")
    @Obfuscation.Descriptor(descriptor = "[[Lnn;")
    public Widget2[][] widgets;

    /**
     * Creates the caches and, when a definition archive is given, sizes the group tables
     * by its group count.
     */
    @Obfuscation.Descriptor(descriptor = "(Lol;Lol;Lol;Lol;Lol;)V")
    public WidgetLoader(Archive definitions, Archive models, Archive anims, Archive sprites, Archive texts) {
        widgetIdsByName = new HashMap();
        largeCache = new RecentCache(200);
        mediumCache = new RecentCache(50);
        smallCache = new RecentCache(20);
        tinyCache = new RecentCache(8);
        nodeCache = new NodeQueue(10);
        nodeQueue = new NodeQueue(10);
        // When definitions is null, the other archives are ignored and both tables get length
        // zero, so any group index is out of range for them.
        int groupCount = 0;
        if (definitions != null) {
            definitionArchive = definitions;
            modelArchive = models;
            animArchive = anims;
            spriteArchive = sprites;
            textArchive = texts;
            // Group ids therefore run from 0 to this length minus one.
            groupCount = definitionArchive.childEntries.length;
        }
        widgets = new Widget2[groupCount][];
        // Because loaded is static, this assignment resets the flags for every loader, not only
        // this one.
        loaded = new boolean[groupCount];
    }

    /**
     * The argument is used as a group index, and every child of that group that is not yet present
     * gets decoded. Returns false only when the archive lacks the group. Otherwise the group is
     * marked loaded even if some child files come back null; those slots stay null and later calls
     * return true at once without retrying them.
     */
    @Obfuscation.MemberAlias(value = "ar")
    @Obfuscation.Descriptor(descriptor = "(II)Z")
    public final boolean loadWidget(int widgetId) {
        if (loaded[widgetId]) return true;
        if (!definitionArchive.hasGroup(widgetId)) return false;
        int childCount = definitionArchive.getFileCount(widgetId);
        // A group with no files is marked loaded without allocating a child array, so
        // widgets[group] stays null.
        if (childCount == 0) {
            loaded[widgetId] = true;
            return true;
        }
        // An existing child array is reused and children already decoded are skipped below, so
        // only empty slots get filled.
        if (widgets[widgetId] == null) {
            widgets[widgetId] = new Widget2[childCount];
        }
        int childId = 0;
        while (childId < childCount) {
            if (widgets[widgetId][childId] == null) {
                byte[] data = definitionArchive.getFile(widgetId, childId, null);
                if (data != null) {
                    widgets[widgetId][childId] = new Widget2();
                    // Packs the group into the high 16 bits and the child into the low 16, e.g.
                    // group 3, child 5 gives 196613; getWidget reverses this split.
                    widgets[widgetId][childId].widgetId = (widgetId << 16) + childId;
                    // A first byte of -1 selects the newer layout, whose marker is skipped; any
                    // other first byte starts the older layout, where that byte is already the
                    // type.
                    if (data[0] == (byte) -1) {
                        Widget2 widget = widgets[widgetId][childId];
                        ByteReader buffer = new ByteReader(data);
                        // skip the format marker byte
                        buffer.readUnsignedByte();
                        widget.hidden = true;
                        widget.type = buffer.readUnsignedByte();
                        widget.contentType = buffer.readUnsignedShort();
                        widget.offsetX = buffer.readShort();
                        widget.offsetY = buffer.readShort();
                        widget.sizeX = buffer.readUnsignedShort();
                        // Type 9 stores its height as a signed short, so it may be negative; every
                        // other type reads it unsigned.
                        widget.sizeY = widget.type == 9 ? buffer.readShort() : buffer.readUnsignedShort();
                        widget.borderSize = buffer.readByte();
                        widget.borderWidth = buffer.readByte();
                        widget.marginRight = buffer.readByte();
                        widget.height = buffer.readByte();
                        // A stored parent of 65535 means no parent (-1); otherwise the parent is a
                        // child of the same group, e.g. parent 2 of a widget in group 3 becomes
                        // 196610.
                        int parentId = buffer.readUnsignedShort();
                        widget.alignment = parentId == 65535 ? -1 : parentId + (widget.widgetId & ~0xffff);
                        widget.clipped = buffer.readUnsignedByte() == 1;
                        if (widget.type == 0) {
                            widget.opacity = buffer.readUnsignedShort();
                            widget.colorA = buffer.readUnsignedShort();
                            widget.dirty = buffer.readUnsignedByte() == 1;
                        }
                        if (widget.type == 5) {
                            widget.actionIndex = buffer.readInt();
                            widget.cursorPos = buffer.readUnsignedShort();
                            widget.editable = buffer.readUnsignedByte() == 1;
                            widget.spacingX = buffer.readUnsignedByte();
                            widget.tint = buffer.readUnsignedByte();
                            widget.fontStyle = buffer.readInt();
                            widget.flipX = buffer.readUnsignedByte() == 1;
                            widget.flipY = buffer.readUnsignedByte() == 1;
                        }
                        if (widget.type == 6) {
                            widget.minValue = 1;
                            if ((widget.maxValue = buffer.readUnsignedShort()) == 65535) widget.maxValue = -1;
                            widget.scrollMode = buffer.readShort();
                            widget.dragX = buffer.readShort();
                            widget.dragY = buffer.readUnsignedShort();
                            widget.dragTolerance = buffer.readUnsignedShort();
                            widget.dragDelay = buffer.readUnsignedShort();
                            widget.alpha = buffer.readUnsignedShort();
                            if ((widget.targetType = buffer.readUnsignedShort()) == 65535) widget.targetType = -1;
                            widget.modelOrthographic = buffer.readUnsignedByte() == 1;
                            buffer.readUnsignedShort();
                            // These optional shorts are present only when the borderSize and
                            // borderWidth read earlier are nonzero, so those two fields must be
                            // decoded before this block.
                            if (widget.borderSize != 0) {
                                widget.modelHeightOverride = buffer.readUnsignedShort();
                            }
                            if (widget.borderWidth != 0) {
                                buffer.readUnsignedShort();
                            }
                        }
                        if (widget.type == 4) {
                            // A stored 65535 becomes -1, meaning no variable.
                            if ((widget.varId = buffer.readUnsignedShort()) == 65535) widget.varId = -1;
                            widget.textBefore = buffer.readString();
                            widget.itemId = buffer.readUnsignedByte();
                            widget.itemCount = buffer.readUnsignedByte();
                            widget.itemSlot = buffer.readUnsignedByte();
                            widget.showItems = buffer.readUnsignedByte() == 1;
                            widget.colorB = buffer.readInt();
                        }
                        if (widget.type == 3) {
                            widget.colorB = buffer.readInt();
                            widget.bordered = buffer.readUnsignedByte() == 1;
                            widget.spacingX = buffer.readUnsignedByte();
                        }
                        if (widget.type == 9) {
                            widget.layer = buffer.readUnsignedByte();
                            widget.colorB = buffer.readInt();
                            widget.lineDirection = buffer.readUnsignedByte() == 1;
                        }
                        // The fields from here on are common to all types and follow the
                        // type-specific blocks in a fixed order, so a change to any block above
                        // shifts all of them; modelId is a three-byte value.
                        widget.modelId = buffer.readMedium();
                        widget.name = buffer.readString();
                        int actionCount = buffer.readUnsignedByte();
                        // With zero actions, strings is never assigned here.
                        if (actionCount > 0) {
                            widget.strings = new String[actionCount];
                            for (int a = 0; a < actionCount; a++) {
                                widget.strings[a] = buffer.readString();
                            }
                        }
                        widget.dragZoneSize = buffer.readUnsignedByte();
                        widget.dragThreshold = buffer.readUnsignedByte();
                        widget.isScrollBar = buffer.readUnsignedByte() == 1;
                        widget.title = buffer.readString();
                        // Eighteen object lists and then three int arrays follow, each read
                        // consuming its own section, so their order must match the stream exactly.
                        widget.dataA = widget.readObjects(buffer);
                        widget.dataF = widget.readObjects(buffer);
                        widget.dataH = widget.readObjects(buffer);
                        widget.dataL = widget.readObjects(buffer);
                        widget.dataK = widget.readObjects(buffer);
                        widget.dataM = widget.readObjects(buffer);
                        widget.dataN = widget.readObjects(buffer);
                        widget.dataO = widget.readObjects(buffer);
                        widget.dataP = widget.readObjects(buffer);
                        widget.dataQ = widget.readObjects(buffer);
                        widget.dataG = widget.readObjects(buffer);
                        widget.dataB = widget.readObjects(buffer);
                        widget.dataC = widget.readObjects(buffer);
                        widget.dataD = widget.readObjects(buffer);
                        widget.dataE = widget.readObjects(buffer);
                        widget.dataI = widget.readObjects(buffer);
                        widget.dataJ = widget.readObjects(buffer);
                        widget.dataS = widget.readObjects(buffer);
                        widget.intsA = widget.readIntArray(buffer);
                        widget.intsB = widget.readIntArray(buffer);
                        widget.intsC = widget.readIntArray(buffer);
                    } else {
                        Widget2 widget = widgets[widgetId][childId];
                        ByteReader buffer = new ByteReader(data);
                        // Older layout: there is no marker, the first byte is the type, and a
                        // button type byte follows it.
                        widget.hidden = false;
                        widget.type = buffer.readUnsignedByte();
                        widget.buttonType = buffer.readUnsignedByte();
                        widget.contentType = buffer.readUnsignedShort();
                        widget.offsetX = buffer.readShort();
                        widget.offsetY = buffer.readShort();
                        widget.sizeX = buffer.readUnsignedShort();
                        widget.sizeY = buffer.readUnsignedShort();
                        widget.spacingX = buffer.readUnsignedByte();
                        int parentId = buffer.readUnsignedShort();
                        widget.alignment = parentId == 65535 ? -1 : parentId + (widget.widgetId & ~0xffff);
                        if ((widget.animId = buffer.readUnsignedShort()) == 65535) widget.animId = -1;
                        // Each condition is an operator byte stored in intsD and a comparison
                        // value stored in childIds, the pairs that checkVarConditions evaluates;
                        // with zero conditions both arrays stay unset.
                        int conditionCount = buffer.readUnsignedByte();
                        if (conditionCount > 0) {
                            widget.intsD = new int[conditionCount];
                            widget.childIds = new int[conditionCount];
                            for (int c = 0; c < conditionCount; c++) {
                                widget.intsD[c] = buffer.readUnsignedByte();
                                widget.childIds[c] = buffer.readUnsignedShort();
                            }
                        }
                        // Each script is a length-prefixed list of shorts with 65535 stored as -1;
                        // for example, length 2 followed by 7 and 65535 gives {7, -1}.
                        int scriptCount = buffer.readUnsignedByte();
                        if (scriptCount > 0) {
                            widget.groupTable = new int[scriptCount][];
                            for (int s = 0; s < scriptCount; s++) {
                                int length = buffer.readUnsignedShort();
                                widget.groupTable[s] = new int[length];
                                for (int k = 0; k < length; k++) {
                                    widget.groupTable[s][k] = buffer.readUnsignedShort();
                                    if (widget.groupTable[s][k] == 65535) widget.groupTable[s][k] = -1;
                                }
                            }
                        }
                        if (widget.type == 0) {
                            widget.colorA = buffer.readUnsignedShort();
                            widget.clipped = buffer.readUnsignedByte() == 1;
                        }
                        // Type 1 carries a short and a byte that are read only to move past them.
                        if (widget.type == 1) {
                            buffer.readUnsignedShort();
                            buffer.readUnsignedByte();
                        }
                        if (widget.type == 3) {
                            widget.bordered = buffer.readUnsignedByte() == 1;
                        }
                        // Here the item fields come in the order count, slot, id, while the newer
                        // layout reads the id first.
                        if (widget.type == 4 || widget.type == 1) {
                            widget.itemCount = buffer.readUnsignedByte();
                            widget.itemSlot = buffer.readUnsignedByte();
                            widget.itemId = buffer.readUnsignedByte();
                            if ((widget.varId = buffer.readUnsignedShort()) == 65535) widget.varId = -1;
                            widget.showItems = buffer.readUnsignedByte() == 1;
                        }
                        if (widget.type == 4) {
                            widget.textBefore = buffer.readString();
                            widget.textAfter = buffer.readString();
                        }
                        // Type 1 stores one colour, and types 3 and 4 store that colour plus three
                        // more right after it.
                        if (widget.type == 1 || widget.type == 3 || widget.type == 4) {
                            widget.colorB = buffer.readInt();
                        }
                        if (widget.type == 3 || widget.type == 4) {
                            widget.colorC = buffer.readInt();
                            widget.colorD = buffer.readInt();
                            widget.colorE = buffer.readInt();
                        }
                        if (widget.type == 5) {
                            widget.actionIndex = buffer.readInt();
                            widget.actionAlt = buffer.readInt();
                        }
                        // In this layout minValue and stepValue are fixed at 1 rather than read.
                        if (widget.type == 6) {
                            widget.minValue = 1;
                            if ((widget.maxValue = buffer.readUnsignedShort()) == 65535) widget.maxValue = -1;
                            widget.stepValue = 1;
                            if ((widget.rangeStart = buffer.readUnsignedShort()) == 65535) widget.rangeStart = -1;
                            if ((widget.targetType = buffer.readUnsignedShort()) == 65535) widget.targetType = -1;
                            if ((widget.targetId = buffer.readUnsignedShort()) == 65535) widget.targetId = -1;
                            widget.alpha = buffer.readUnsignedShort();
                            widget.dragY = buffer.readUnsignedShort();
                            widget.dragTolerance = buffer.readUnsignedShort();
                        }
                        if (widget.type == 8) {
                            widget.textBefore = buffer.readString();
                        }
                        if (widget.buttonType == 2) {
                            // Title and tooltip come before a short of which only the low six bits
                            // are kept and shifted up by 11, so a read of 5 ORs 10240 into
                            // modelId.
                            widget.title = buffer.readString();
                            widget.tooltip = buffer.readString();
                            // spell target mask is kept in flag bits 11 and up
                            widget.modelId = (buffer.readUnsignedShort() & 0x3f) << 11 | widget.modelId;
                        }
                        if (widget.buttonType == 1 || widget.buttonType == 4 || widget.buttonType == 5 || widget.buttonType == 6) {
                            widget.buttonLabel = buffer.readString();
                            // An empty label falls back to a default for its button type; a
                            // nonempty label is kept as read.
                            if (widget.buttonLabel.length() == 0) {
                                if (widget.buttonType == 1) widget.buttonLabel = "Ok";
                                if (widget.buttonType == 4) widget.buttonLabel = "Select";
                                if (widget.buttonType == 5) widget.buttonLabel = "Select";
                                if (widget.buttonType == 6) widget.buttonLabel = "Continue";
                            }
                        }
                        // Button types 1, 4 and 5 set bit 22 (0x400000) of modelId and type 6 sets
                        // bit 0, on top of any bits set above.
                        if (widget.buttonType == 1 || widget.buttonType == 4 || widget.buttonType == 5) {
                            widget.modelId |= 0x400000;
                        }
                        if (widget.buttonType == 6) {
                            widget.modelId |= 1;
                        }
                    }
                    // The label comes from the text archive at the same group and child and is
                    // skipped when that file is missing or empty; the name map stores the group
                    // index.
                    if (textArchive != null) {
                        byte[] nameData = textArchive.getFile(widgetId, childId, null);
                        if (nameData != null && nameData.length > 0) {
                            widgets[widgetId][childId].label = new ByteReader(nameData).readString();
                            widgetIdsByName.put(widgets[widgetId][childId].label, widgetId);
                        }
                    }
                }
            }
            childId++;
        }
        // Reached even when some child files were missing, so those children are not looked for
        // again until the group is unloaded.
        loaded[widgetId] = true;
        return true;
    }

    /**
     * Ignores -1 and groups that are not loaded. Clears the definition archive's child entries for
     * the group, then nulls each decoded widget and the group array and resets the flag. The flag
     * is reset only when the group array existed, so a group with zero children stays marked
     * loaded.
     */
    @Obfuscation.MemberAlias(value = "ao")
    @Obfuscation.Descriptor(descriptor = "(IB)V")
    public final void unloadGroup(int groupId) {
        if (groupId == -1) return;
        if (!loaded[groupId]) return;
        for (int i = 0; i < definitionArchive.childEntries[groupId].length; i++) {
            definitionArchive.childEntries[groupId][i] = null;
        }
        if (widgets[groupId] != null) {
            for (int i = 0; i < widgets[groupId].length; i++) {
                if (widgets[groupId][i] != null) {
                    widgets[groupId][i] = null;
                }
            }
            widgets[groupId] = null;
            loaded[groupId] = false;
        }
    }

    @Obfuscation.MemberAlias(value = "lt")
    @Obfuscation.Descriptor(descriptor = "(Lnn;B)Z")
    public static final boolean checkVarConditions(Widget2 widget) {
        // A widget with no conditions counts as failing, not passing.
        if (widget.intsD == null) return false;
        for (int i = 0; i < widget.intsD.length; i++) {
            // FieldComparator supplies the i-th evaluated value for this widget; childIds[i] is
            // the constant decoded alongside that condition's operator.
            int varValue = FieldComparator.evaluateFormula(widget, i);
            int compValue = widget.childIds[i];
            // Operator 2 passes when the value is below the constant, 3 when above, 4 when
            // different, and any other operator when equal; e.g. operator 2 with 4 against 5
            // passes, while 5 against 5 fails and ends the check.
            if (widget.intsD[i] == 2) {
                if (varValue >= compValue) return false;
            } else if (widget.intsD[i] == 3) {
                if (varValue <= compValue) return false;
            } else if (widget.intsD[i] == 4) {
                if (varValue == compValue) return false;
            } else if (varValue != compValue) {
                return false;
            }
        }
        return true;
    }

    /**
     * Applies one widget-changing opcode using values on the shared stack SceneLoader.indexBuffer,
     * whose top is WidgetCache.stackPointer. Returns 1 when the opcode was handled and 2
     * otherwise, as for 1002 or 1004.
     */
    @Obfuscation.MemberAlias(value = "au")
    @Obfuscation.Descriptor(descriptor = "(ILdt;ZB)I")
    public static int executeScriptOp(int opcode, boolean isA) {
        Widget2 widget;
        int targetId = -1;
        // Opcodes from 2000 up act on a widget named by id: the id is popped and 1000 is
        // subtracted, so 2001 behaves as 1001 on the popped widget. The pop happens before
        // dispatch, so an unhandled opcode in this range still consumes the id.
        if (opcode >= 2000) {
            opcode -= 1000;
            targetId = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
            widget = Interfaces.loader.getWidget(targetId);
        } else {
            // Lower opcodes act on an implicit widget, chosen by isA.
            widget = isA ? SceneLoader.loadQueueA : WidgetEntryList.lastWidget;
        }
        if (opcode == 1000) {
            // The pointer is lowered first and the four values are read upward, so the earliest
            // pushed value becomes offsetX and the last becomes height.
            WidgetCache.stackPointer -= 4;
            widget.offsetX = SceneLoader.indexBuffer[WidgetCache.stackPointer];
            widget.offsetY = SceneLoader.indexBuffer[WidgetCache.stackPointer + 1];
            widget.marginRight = SceneLoader.indexBuffer[WidgetCache.stackPointer + 2];
            widget.height = SceneLoader.indexBuffer[WidgetCache.stackPointer + 3];
            // After the change the widget is invalidated and passed to the host; a container (type
            // 0) addressed by id also has its group's layer redrawn.
            Redraw.invalidate(widget);
            Client.instance.host.update(widget);
            if (targetId != -1 && widget.type == 0) {
                WidgetLayer.redrawLayer(Interfaces.loader.widgets[targetId >> 16], widget, false);
            }
            return 1;
        } else if (opcode == 1001) {
            WidgetCache.stackPointer -= 4;
            widget.sizeX = SceneLoader.indexBuffer[WidgetCache.stackPointer];
            widget.sizeY = SceneLoader.indexBuffer[WidgetCache.stackPointer + 1];
            widget.borderSize = SceneLoader.indexBuffer[WidgetCache.stackPointer + 2];
            widget.borderWidth = SceneLoader.indexBuffer[WidgetCache.stackPointer + 3];
            Redraw.invalidate(widget);
            Client.instance.host.update(widget);
            if (targetId != -1 && widget.type == 0) {
                WidgetLayer.redrawLayer(Interfaces.loader.widgets[targetId >> 16], widget, false);
            }
            return 1;
        } else if (opcode == 1003) {
            // The widget is invalidated only when the clip flag actually changes.
            boolean clipped = (SceneLoader.indexBuffer[--WidgetCache.stackPointer] == 1);
            if (clipped != widget.clipped) {
                widget.clipped = clipped;
                Redraw.invalidate(widget);
            }
            return 1;
        } else if (opcode == 1005) {
            // This flag and the one below are stored without invalidating the widget.
            widget.dirty = (SceneLoader.indexBuffer[--WidgetCache.stackPointer] == 1);
            return 1;
        } else if (opcode == 1006) {
            widget.pendingRedraw = (SceneLoader.indexBuffer[--WidgetCache.stackPointer] == 1);
            return 1;
        }
        return 2;
    }

    /**
     * Passes groupId to getWidget as a full packed id. With childId -1 it returns that widget
     * itself; otherwise it returns the entry from the widget's children array, or null when the
     * widget is missing, has no children, or childId is past the end.
     */
    @Obfuscation.MemberAlias(value = "ah")
    @Obfuscation.Descriptor(descriptor = "(III)Lnn;")
    public final Widget2 getChild(int groupId, int childId) {
        Widget2 widget = getWidget(groupId);
        if (childId != -1) {
            if (widget != null && widget.children != null && childId < widget.children.length) {
                return widget.children[childId];
            }
            widget = null;
        }
        return widget;
    }

    /**
     * Splits the id into group (high bits) and child (low 16 bits), e.g. 196613 gives group 3,
     * child 5. An empty slot triggers loadWidget for the group; the result is null when the group
     * cannot be loaded, and also when it loaded but that child had no file.
     */
    @Obfuscation.MemberAlias(value = "at")
    @Obfuscation.Descriptor(descriptor = "(IB)Lnn;")
    public final Widget2 getWidget(int widgetId) {
        int groupId = widgetId >> 16;
        int childId = widgetId & 0xffff;
        if (widgets[groupId] == null || widgets[groupId][childId] == null) {
            if (!loadWidget(groupId)) return null;
        }
        return widgets[groupId][childId];
    }
}
