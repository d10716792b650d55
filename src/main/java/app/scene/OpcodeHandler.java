/*
 * Turns one chosen menu action, given as an opcode with its arguments, into client-side effects
 * and, for most opcodes, an outgoing packet. The static dispatch method first folds opcodes of
 * 2000 and above down by 2000, then runs a chain of independent opcode tests; no opcode matches
 * two of them, so at most one action block runs per call. A typical block records the click in
 * ClientState2, gets a packet of a fixed TagKind from HttpRequestHandler.newRequest on the
 * connection's buffer, writes fields into packet.sprite in an order and encoding chosen for that
 * opcode, and passes the packet to the connection's enqueue. Other blocks change local state
 * instead: they select interface components, flip or set entries of BitUtil.values, call the world
 * map or click the minimap. All working state is static and shared through ClientState2,
 * Constants, ColorSettings, ClientConstants and Interfaces; the only instance state is the int set
 * by the constructor.
 */
package app.scene;

import java.util.Objects;

/**
 * dispatch is static and reads no instance member, so instances carry nothing but the code field.
 */
@Obfuscation.MemberAlias("px")
public final class OpcodeHandler {

    /**
     * Set by the constructor and not read anywhere in this class.
     */
    @Obfuscation.HashAnnotation(intValue = 719897105)
    @Obfuscation.MemberAlias("at")
    public int code;

    /**
     * Runs the action for one opcode and returns nothing; every effect lands in static state or in
     * enqueued packets. target is used as an index into ClientState2.npcs or players, or written
     * straight into a packet. mouseX and mouseY are offset coordinates for scene actions, but
     * opcodes 25, 30, 57, 58 and 1007 pass them to Interfaces.loader.getChild as its two keys, and
     * 24, 28 and 29 use mouseX alone as a widget key. gameX and gameY only become clickX and
     * clickY. actionArg is read by 25, 57/1007 and 58, actionText by 57/1007 and 58.
     */
    @Obfuscation.MemberAlias("kx")
    @Obfuscation.Descriptor(descriptor = "(IIIIILjava/lang/String;Ljava/lang/String;IIB)V")
    public static final void dispatch(int mouseY, int mouseX, int opcode, int target, int actionArg, String actionText, int gameX, int gameY) {
        // Opcodes offset by 2000 are handled as their base opcode.
        if (opcode >= 2000) {
            // The subtraction happens once: 2011 becomes 11 and takes the opcode 11 path, 1003 is
            // left as it is, and 4011 becomes 2011, which no test below matches.
            opcode -= 2000;
        }

        // Opcode 1004 records the click position but leaves lastTargetX and lastTargetY unchanged,
        // and its packet carries no key flag, only target and the two coordinates.
        if (opcode == 1004) {
            ClientState2.clickX = gameX;
            ClientState2.clickY = gameY;
            ClientState2.clickState = 2;
            ClientState2.clickTimer = 0;
            TagKind kind = TagKind.TAG_39; // one of the 6-byte tags (39, 69, 76); the code does not say which
            ConnectionHandler handler = ClientState2.connection;
            TileInteraction packet = HttpRequestHandler.newRequest(kind, handler.buffer);
            packet.sprite.writeShortAddLE(target);
            // Coordinates go out offset: mouseX plus ColorSettings.revision and mouseY plus
            // ClientConstants.baseX, so mouseX 12 with a revision of 3200 writes 3212. Each block
            // below that offsets coordinates pairs X with revision and Y with baseX, though the
            // field order varies.
            packet.sprite.writeShort(mouseX + ColorSettings.revision);
            packet.sprite.writeShort(mouseY + ClientConstants.baseX);
            handler.enqueue(packet);
        }

        if (opcode == 26) {
            // Opcode 26 only calls StackTraces.resetRuntime; no click is recorded and no packet is
            // sent.
            StackTraces.resetRuntime();
        }

        // Blocks like this one that write target straight into the packet index no array, so
        // target is sent as given with no null guard.
        if (opcode == 22) {
            ClientState2.clickX = gameX;
            ClientState2.clickY = gameY;
            ClientState2.clickState = 2;
            ClientState2.clickTimer = 0;
            // lastTargetY takes mouseY and lastTargetX takes mouseX; scene blocks that send a
            // target set both, while 1002, 1003, 1004 and 23 leave them as they were.
            ClientState2.lastTargetY = mouseY;
            ClientState2.lastTargetX = mouseX;
            TagKind kind = TagKind.TAG_97;
            ConnectionHandler handler = ClientState2.connection;
            TileInteraction packet = HttpRequestHandler.newRequest(kind, handler.buffer);
            packet.sprite.writeShortAdd(mouseX + ColorSettings.revision);
            packet.sprite.writeShortAdd(target);
            packet.sprite.writeShortAdd(mouseY + ClientConstants.baseX);
            // The key test isKeyDown(82) yields only 0 or 1 through the ternary; it appears in
            // most sending blocks, and only its byte encoding and its place in the packet change
            // from opcode to opcode.
            packet.sprite.writeByteSub(ClientState2.keyboard.isKeyDown(82) ? 1 : 0);
            handler.enqueue(packet);
        }

        // Opcode 25 is the only test with an else. Every later test sits inside that else, so a 25
        // reaches none of them and skips the selectionActive check at the end, while 1004, 26 and
        // 22 fall into the else, match nothing there and still reach that check.
        if (opcode == 25) {
            // A null component makes opcode 25 do nothing at all: no selection, no names set.
            Widget2 parent = Interfaces.loader.getChild(mouseX, mouseY);
            if (parent != null) {
                TrackDecoder.notifyPendingObject();
                // The third argument keeps six bits of the render depth starting at bit 11, so it
                // always lies in 0 to 63; for a depth of 0x5800 (22528), shifting right by 11
                // gives 11 and the mask keeps 11.
                FadeOutTask.selectComponent(mouseX, mouseY, (SizeTables.getRenderDepth(parent) >> 11) & 63, actionArg);
                int menuIndex = ClientState2.menuIndex;
                // A null label is replaced by the four-letter text null, so selectedActionName is
                // never left null once this branch runs.
                ClientState2.selectedActionName = Flags.getNonBlankLabel(parent);
                if (ClientState2.selectedActionName == null) {
                    ClientState2.selectedActionName = "null";
                }

                // A hidden component shows its plain name; a visible one gets a colour tag built
                // from 65280 in front of its tooltip.
                ClientState2.selectedTargetName = parent.hidden
                    ? parent.name
                    : ColourTag.colourTag(65280) + parent.tooltip;
                // A second colour tag, built from 16777215, is appended in both cases, after the
                // name or the tooltip.
                ClientState2.selectedTargetName = ClientState2.selectedTargetName + ColourTag.colourTag(16777215);
            }
        } else {
            // Opcode 6 sends the key flag first, then offset X, target and offset Y, each short
            // through a different write method.
            if (opcode == 6) {
                ClientState2.clickX = gameX;
                ClientState2.clickY = gameY;
                ClientState2.clickState = 2;
                ClientState2.clickTimer = 0;
                ClientState2.lastTargetY = mouseY;
                ClientState2.lastTargetX = mouseX;
                TagKind kind = TagKind.TAG_94;
                ConnectionHandler handler = ClientState2.connection;
                TileInteraction packet = HttpRequestHandler.newRequest(kind, handler.buffer);
                packet.sprite.writeByteAdd(ClientState2.keyboard.isKeyDown(82) ? 1 : 0);
                packet.sprite.writeShortAdd(mouseX + ColorSettings.revision);
                packet.sprite.writeShort(target);
                packet.sprite.writeShortAddLE(mouseY + ClientConstants.baseX);
                handler.enqueue(packet);
            }

            // The opcode test comes first, so the array is only indexed when the opcode matches.
            // Even then, target must be inside the array bounds, or this line throws before the
            // null check can help. A null slot sends nothing and leaves the click state untouched.
            // The same holds for every npcs and entities guard below.
            if (opcode == 11 && ClientState2.npcs[target] != null) {
                ClientState2.clickX = gameX;
                ClientState2.clickY = gameY;
                ClientState2.clickState = 2;
                ClientState2.clickTimer = 0;
                ClientState2.lastTargetY = mouseY;
                ClientState2.lastTargetX = mouseX;
                TagKind kind = TagKind.TAG_2;
                ConnectionHandler handler = ClientState2.connection;
                TileInteraction packet = HttpRequestHandler.newRequest(kind, handler.buffer);
                // Actor actions send just two fields, target and the key flag, and no coordinates;
                // their order and encodings differ per opcode, for example the short comes first
                // here while opcode 12 writes the byte first.
                packet.sprite.writeShortAdd(target);
                packet.sprite.writeByteSub(ClientState2.keyboard.isKeyDown(82) ? 1 : 0);
                handler.enqueue(packet);
            }

            if (opcode == 12 && ClientState2.npcs[target] != null) {
                ClientState2.clickX = gameX;
                ClientState2.clickY = gameY;
                ClientState2.clickState = 2;
                ClientState2.clickTimer = 0;
                ClientState2.lastTargetY = mouseY;
                ClientState2.lastTargetX = mouseX;
                TagKind kind = TagKind.TAG_56;
                ConnectionHandler handler = ClientState2.connection;
                TileInteraction packet = HttpRequestHandler.newRequest(kind, handler.buffer);
                packet.sprite.writeByteNeg(ClientState2.keyboard.isKeyDown(82) ? 1 : 0);
                packet.sprite.writeShort(target);
                handler.enqueue(packet);
            }

            // Opcodes 44 to 51, plus 14 and 15, index ClientState2.players rather than npcs, under
            // the same guard rule as the npc blocks.
            if (opcode == 48 && ClientState2.players[target] != null) {
                ClientState2.clickX = gameX;
                ClientState2.clickY = gameY;
                ClientState2.clickState = 2;
                ClientState2.clickTimer = 0;
                ClientState2.lastTargetY = mouseY;
                ClientState2.lastTargetX = mouseX;
                TagKind kind = TagKind.TAG_34;
                ConnectionHandler handler = ClientState2.connection;
                TileInteraction packet = HttpRequestHandler.newRequest(kind, handler.buffer);
                packet.sprite.writeShortAdd(target);
                packet.sprite.writeByteAdd(ClientState2.keyboard.isKeyDown(82) ? 1 : 0);
                handler.enqueue(packet);
            }

            if (opcode == 3) {
                ClientState2.clickX = gameX;
                ClientState2.clickY = gameY;
                ClientState2.clickState = 2;
                ClientState2.clickTimer = 0;
                ClientState2.lastTargetY = mouseY;
                ClientState2.lastTargetX = mouseX;
                TagKind kind = TagKind.TAG_62;
                ConnectionHandler handler = ClientState2.connection;
                TileInteraction packet = HttpRequestHandler.newRequest(kind, handler.buffer);
                // Opcode 3 writes the flag as a plain byte at the start, then offset X, offset Y,
                // and target last.
                packet.sprite.writeByte(ClientState2.keyboard.isKeyDown(82) ? 1 : 0);
                packet.sprite.writeShortLE(ColorSettings.revision + mouseX);
                packet.sprite.writeShort(ClientConstants.baseX + mouseY);
                packet.sprite.writeShortAddLE(target);
                handler.enqueue(packet);
            }

            if (opcode == 17) {
                ClientState2.clickX = gameX;
                ClientState2.clickY = gameY;
                ClientState2.clickState = 2;
                ClientState2.clickTimer = 0;
                ClientState2.lastTargetY = mouseY;
                ClientState2.lastTargetX = mouseX;
                TagKind kind = TagKind.TAG_38;
                ConnectionHandler handler = ClientState2.connection;
                TileInteraction packet = HttpRequestHandler.newRequest(kind, handler.buffer);
                packet.sprite.writeShortLE(mouseY + ClientConstants.baseX);
                packet.sprite.writeByteAdd(ClientState2.keyboard.isKeyDown(82) ? 1 : 0);
                packet.sprite.writeShortAddLE(mouseX + ColorSettings.revision);
                // Opcodes 17, 2, 8 and 15 also send the current selection: selectedWidgetId,
                // selectedChild and selectedItemId. Each uses its own order and encoding.
                packet.sprite.writeIntIME(Constants.selectedWidgetId);
                packet.sprite.writeShort(ClientState2.selectedChild);
                packet.sprite.writeShort(ClientState2.selectedItemId);
                // target is written last here, after the three selection fields.
                packet.sprite.writeShortAddLE(target);
                handler.enqueue(packet);
            }

            if (opcode == 20) {
                ClientState2.clickX = gameX;
                ClientState2.clickY = gameY;
                ClientState2.clickState = 2;
                ClientState2.clickTimer = 0;
                ClientState2.lastTargetY = mouseY;
                ClientState2.lastTargetX = mouseX;
                TagKind kind = TagKind.TAG_30;
                ConnectionHandler handler = ClientState2.connection;
                TileInteraction packet = HttpRequestHandler.newRequest(kind, handler.buffer);
                packet.sprite.writeShortAddLE(mouseY + ClientConstants.baseX);
                packet.sprite.writeShort(mouseX + ColorSettings.revision);
                packet.sprite.writeByteAdd(ClientState2.keyboard.isKeyDown(82) ? 1 : 0);
                // Opcode 20 writes offset Y before offset X and puts the key flag between the
                // coordinates and target.
                packet.sprite.writeShort(target);
                handler.enqueue(packet);
            }

            if (opcode == 51 && ClientState2.players[target] != null) {
                ClientState2.clickX = gameX;
                ClientState2.clickY = gameY;
                ClientState2.clickState = 2;
                ClientState2.clickTimer = 0;
                ClientState2.lastTargetY = mouseY;
                ClientState2.lastTargetX = mouseX;
                TagKind kind = TagKind.TAG_95;
                ConnectionHandler handler = ClientState2.connection;
                TileInteraction packet = HttpRequestHandler.newRequest(kind, handler.buffer);
                packet.sprite.writeByte(ClientState2.keyboard.isKeyDown(82) ? 1 : 0);
                packet.sprite.writeShortLE(target);
                handler.enqueue(packet);
            }

            // Opcode 30 acts only while no widget is selected, so a repeated 30 before
            // selectedWidget is cleared does nothing; it marks the position, stores whatever
            // getChild returns for mouseX and mouseY, which can be null, and hands that to
            // Redraw.invalidate.
            if (opcode == 30 && ClientState2.selectedWidget == null) {
                HttpRequest.mark(mouseX, mouseY);
                ClientState2.selectedWidget = Interfaces.loader.getChild(mouseX, mouseY);
                Redraw.invalidate(ClientState2.selectedWidget);
            }

            if (opcode == 21) {
                ClientState2.clickX = gameX;
                ClientState2.clickY = gameY;
                ClientState2.clickState = 2;
                ClientState2.clickTimer = 0;
                ClientState2.lastTargetY = mouseY;
                ClientState2.lastTargetX = mouseX;
                TagKind kind = TagKind.TAG_37;
                ConnectionHandler handler = ClientState2.connection;
                TileInteraction packet = HttpRequestHandler.newRequest(kind, handler.buffer);
                packet.sprite.writeShortAdd(ColorSettings.revision + mouseX);
                packet.sprite.writeShort(target);
                packet.sprite.writeByteAdd(ClientState2.keyboard.isKeyDown(82) ? 1 : 0);
                packet.sprite.writeShortAdd(ClientConstants.baseX + mouseY);
                handler.enqueue(packet);
            }

            if (opcode == 50 && ClientState2.players[target] != null) {
                ClientState2.clickX = gameX;
                ClientState2.clickY = gameY;
                ClientState2.clickState = 2;
                ClientState2.clickTimer = 0;
                ClientState2.lastTargetY = mouseY;
                ClientState2.lastTargetX = mouseX;
                TagKind kind = TagKind.TAG_51;
                ConnectionHandler handler = ClientState2.connection;
                TileInteraction packet = HttpRequestHandler.newRequest(kind, handler.buffer);
                packet.sprite.writeShortLE(target);
                packet.sprite.writeByteSub(ClientState2.keyboard.isKeyDown(82) ? 1 : 0);
                handler.enqueue(packet);
            }

            // Opcodes 57 and 1007 share one block: if getChild finds a component, every argument
            // except the opcode, gameX and gameY goes to WidgetDefinition.dispatchAction. No click
            // is recorded and no packet is built here.
            if ((opcode == 57 || opcode == 1007) && Interfaces.loader.getChild(mouseX, mouseY) != null) {
                WidgetDefinition.dispatchAction(target, mouseX, mouseY, actionArg, actionText);
            }

            // Opcode 28 sends mouseX as an int before it looks up the component, so the packet
            // goes out even when getWidget returns null or the component has no group table.
            if (opcode == 28) {
                TagKind kind = TagKind.TAG_53;
                ConnectionHandler handler = ClientState2.connection;
                TileInteraction packet = HttpRequestHandler.newRequest(kind, handler.buffer);
                packet.sprite.writeInt(mouseX);
                handler.enqueue(packet);
                Widget2 child = Interfaces.loader.getWidget(mouseX);
                // Only a group table whose first row starts with 5 changes a value; that row then
                // needs a second entry, which is the index into BitUtil.values.
                if (child != null && child.groupTable != null && child.groupTable[0][0] == 5) {
                    int flagIndex = child.groupTable[0][1];
                    // Subtracting from 1 flips 0 to 1 and 1 to 0; a stored 3 would become -2.
                    // notifyChanged runs every time this branch is taken, whatever the old value
                    // was.
                    BitUtil.values[flagIndex] = 1 - BitUtil.values[flagIndex];
                    SettingChanges.notifyChanged(flagIndex);
                }
            }

            // A missing component sends nothing. A present component sends the packet unless
            // initMaps is positive, in which case handleSetting decides.
            if (opcode == 24) {
                Widget2 child = Interfaces.loader.getWidget(mouseX);
                boolean match = child != null;
                // Trace: a null child leaves match false and nothing is sent; contentType 0 keeps
                // match true and sends; contentType 3 sends only if handleSetting returns true for
                // that child.
                if (child != null && child.contentType > 0) {
                    match = ColorSettings.handleSetting(child);
                }

                if (match) {
                    TagKind kind = TagKind.TAG_53;
                    ConnectionHandler handler = ClientState2.connection;
                    TileInteraction packet = HttpRequestHandler.newRequest(kind, handler.buffer);
                    packet.sprite.writeInt(mouseX);
                    handler.enqueue(packet);
                }
            }

            // Opcode 47 writes the key flag before target, the reverse of opcode 48.
            if (opcode == 47 && ClientState2.players[target] != null) {
                ClientState2.clickX = gameX;
                ClientState2.clickY = gameY;
                ClientState2.clickState = 2;
                ClientState2.clickTimer = 0;
                ClientState2.lastTargetY = mouseY;
                ClientState2.lastTargetX = mouseX;
                TagKind kind = TagKind.TAG_41;
                ConnectionHandler handler = ClientState2.connection;
                TileInteraction packet = HttpRequestHandler.newRequest(kind, handler.buffer);
                packet.sprite.writeByteSub(ClientState2.keyboard.isKeyDown(82) ? 1 : 0);
                packet.sprite.writeShortAdd(target);
                handler.enqueue(packet);
            }

            // Opcode 2 pairs a scene target with the current selection: target, selected item,
            // selected child, both offset coordinates, the selected widget id and finally the key
            // flag.
            if (opcode == 2) {
                ClientState2.clickX = gameX;
                ClientState2.clickY = gameY;
                ClientState2.clickState = 2;
                ClientState2.clickTimer = 0;
                ClientState2.lastTargetY = mouseY;
                ClientState2.lastTargetX = mouseX;
                TagKind kind = TagKind.TAG_61;
                ConnectionHandler handler = ClientState2.connection;
                TileInteraction packet = HttpRequestHandler.newRequest(kind, handler.buffer);
                packet.sprite.writeShortAddLE(target);
                packet.sprite.writeShortAdd(ClientState2.selectedItemId);
                packet.sprite.writeShort(ClientState2.selectedChild);
                packet.sprite.writeShortLE(mouseX + ColorSettings.revision);
                packet.sprite.writeShortAddLE(mouseY + ClientConstants.baseX);
                packet.sprite.writeIntME(Constants.selectedWidgetId);
                packet.sprite.writeByte(ClientState2.keyboard.isKeyDown(82) ? 1 : 0);
                handler.enqueue(packet);
            }

            // Opcode 1002 sends only target; like 1004 it leaves lastTargetX and lastTargetY
            // unchanged and writes no key flag.
            if (opcode == 1002) {
                ClientState2.clickX = gameX;
                ClientState2.clickY = gameY;
                ClientState2.clickState = 2;
                ClientState2.clickTimer = 0;
                TagKind kind = TagKind.TAG_90;
                ConnectionHandler handler = ClientState2.connection;
                TileInteraction packet = HttpRequestHandler.newRequest(kind, handler.buffer);
                packet.sprite.writeShortAdd(target);
                handler.enqueue(packet);
            }

            if (opcode == 8 && ClientState2.npcs[target] != null) {
                ClientState2.clickX = gameX;
                ClientState2.clickY = gameY;
                ClientState2.clickState = 2;
                ClientState2.clickTimer = 0;
                ClientState2.lastTargetY = mouseY;
                ClientState2.lastTargetX = mouseX;
                TagKind kind = TagKind.TAG_16;
                ConnectionHandler handler = ClientState2.connection;
                TileInteraction packet = HttpRequestHandler.newRequest(kind, handler.buffer);
                // Opcode 8 carries the selection for an npc target, as opcode 15 does for a
                // player; opcodes 7 and 14 keep the same kinds and counts of fields but write
                // zeros in place of the selection.
                packet.sprite.writeInt(Constants.selectedWidgetId);
                packet.sprite.writeShortLE(target);
                packet.sprite.writeByteNeg(ClientState2.keyboard.isKeyDown(82) ? 1 : 0);
                packet.sprite.writeShort(ClientState2.selectedChild);
                packet.sprite.writeShortAddLE(ClientState2.selectedItemId);
                handler.enqueue(packet);
            }

            if (opcode == 58) {
                // A null widget makes opcode 58 do nothing: no data is built and no packet is
                // sent.
                Widget2 widget = Interfaces.loader.getChild(mouseX, mouseY);
                if (widget != null) {
                    Object[] array = widget.dataR;
                    // ComponentData is built only when the widget has a dataR array; capacity
                    // takes target and name takes actionText before applyBufferLimits receives the
                    // filled object.
                    if (array != null) {
                        ComponentData data = new ComponentData();
                        data.parentLink = widget;
                        data.capacity = target;
                        data.name = actionText;
                        data.elements = array;
                        EventBus.applyBufferLimits(data);
                    }

                    // The packet goes out whether or not dataR was present. Unlike the scene
                    // blocks, no click is recorded and mouseX and mouseY are sent without offsets,
                    // mouseX as an int and mouseY as a short.
                    TagKind kind = TagKind.TAG_14;
                    ConnectionHandler handler = ClientState2.connection;
                    TileInteraction packet = HttpRequestHandler.newRequest(kind, handler.buffer);
                    packet.sprite.writeIntLE(Constants.selectedWidgetId);
                    packet.sprite.writeShortAddLE(mouseY);
                    packet.sprite.writeShortAddLE(ClientState2.selectedChild);
                    packet.sprite.writeIntIME(mouseX);
                    packet.sprite.writeShortAddLE(actionArg);
                    packet.sprite.writeShortAdd(ClientState2.selectedItemId);
                    handler.enqueue(packet);
                }
            }

            if (opcode == 16) {
                ClientState2.clickX = gameX;
                ClientState2.clickY = gameY;
                ClientState2.clickState = 2;
                ClientState2.clickTimer = 0;
                ClientState2.lastTargetY = mouseY;
                ClientState2.lastTargetX = mouseX;
                TagKind kind = TagKind.TAG_45;
                ConnectionHandler handler = ClientState2.connection;
                TileInteraction packet = HttpRequestHandler.newRequest(kind, handler.buffer);
                packet.sprite.writeShortAddLE(mouseY + ClientConstants.baseX);
                packet.sprite.writeByte(ClientState2.keyboard.isKeyDown(82) ? 1 : 0);
                // Zeros fill the extra shorts and the int, giving the same kinds and counts of
                // fields as opcode 2 (five shorts, one int and the flag byte) without any
                // selection data.
                packet.sprite.writeShortAddLE(0);
                packet.sprite.writeShortAdd(target);
                packet.sprite.writeShortAdd(0);
                packet.sprite.writeShort(mouseX + ColorSettings.revision);
                // buffer is packet.sprite under another name, so the zero int lands after the
                // fields above in the same packet.
                BitBuffer buffer = packet.sprite;
                BufferMode mode = BufferModes.standard;
                buffer.writeInt(0);
                handler.enqueue(packet);
            }

            // Although numbered above 1000, opcode 1001 sets lastTargetX and lastTargetY like the
            // scene actions, unlike 1002, 1003 and 1004.
            if (opcode == 1001) {
                ClientState2.clickX = gameX;
                ClientState2.clickY = gameY;
                ClientState2.clickState = 2;
                ClientState2.clickTimer = 0;
                ClientState2.lastTargetY = mouseY;
                ClientState2.lastTargetX = mouseX;
                TagKind kind = TagKind.TAG_88;
                ConnectionHandler handler = ClientState2.connection;
                TileInteraction packet = HttpRequestHandler.newRequest(kind, handler.buffer);
                packet.sprite.writeShortAddLE(mouseY + ClientConstants.baseX);
                packet.sprite.writeShortAddLE(mouseX + ColorSettings.revision);
                packet.sprite.writeByteAdd(ClientState2.keyboard.isKeyDown(82) ? 1 : 0);
                packet.sprite.writeShortAddLE(target);
                handler.enqueue(packet);
            }

            if (opcode == 10 && ClientState2.npcs[target] != null) {
                ClientState2.clickX = gameX;
                ClientState2.clickY = gameY;
                ClientState2.clickState = 2;
                ClientState2.clickTimer = 0;
                ClientState2.lastTargetY = mouseY;
                ClientState2.lastTargetX = mouseX;
                TagKind kind = TagKind.TAG_1;
                ConnectionHandler handler = ClientState2.connection;
                TileInteraction packet = HttpRequestHandler.newRequest(kind, handler.buffer);
                packet.sprite.writeByteAdd(ClientState2.keyboard.isKeyDown(82) ? 1 : 0);
                packet.sprite.writeShortLE(target);
                handler.enqueue(packet);
            }

            if (opcode == 9 && ClientState2.npcs[target] != null) {
                ClientState2.clickX = gameX;
                ClientState2.clickY = gameY;
                ClientState2.clickState = 2;
                ClientState2.clickTimer = 0;
                ClientState2.lastTargetY = mouseY;
                ClientState2.lastTargetX = mouseX;
                TagKind kind = TagKind.TAG_15;
                ConnectionHandler handler = ClientState2.connection;
                TileInteraction packet = HttpRequestHandler.newRequest(kind, handler.buffer);
                // Opcodes 9 and 13 both send target with plain writeShort and the key flag; they
                // differ in the byte encoding, in which field comes first and in the tag.
                packet.sprite.writeShort(target);
                packet.sprite.writeByteNeg(ClientState2.keyboard.isKeyDown(82) ? 1 : 0);
                handler.enqueue(packet);
            }

            if (opcode == 15 && ClientState2.players[target] != null) {
                ClientState2.clickX = gameX;
                ClientState2.clickY = gameY;
                ClientState2.clickState = 2;
                ClientState2.clickTimer = 0;
                ClientState2.lastTargetY = mouseY;
                ClientState2.lastTargetX = mouseX;
                TagKind kind = TagKind.TAG_6;
                ConnectionHandler handler = ClientState2.connection;
                TileInteraction packet = HttpRequestHandler.newRequest(kind, handler.buffer);
                packet.sprite.writeByteNeg(ClientState2.keyboard.isKeyDown(82) ? 1 : 0);
                // Opcode 15 sends its selection for a player target in another order: flag, item,
                // target, child, then the widget id.
                packet.sprite.writeShortAdd(ClientState2.selectedItemId);
                packet.sprite.writeShortLE(target);
                packet.sprite.writeShortAddLE(ClientState2.selectedChild);
                packet.sprite.writeIntIME(Constants.selectedWidgetId);
                handler.enqueue(packet);
            }

            if (opcode == 1) {
                ClientState2.clickX = gameX;
                ClientState2.clickY = gameY;
                ClientState2.clickState = 2;
                ClientState2.clickTimer = 0;
                ClientState2.lastTargetY = mouseY;
                ClientState2.lastTargetX = mouseX;
                TagKind kind = TagKind.TAG_82;
                ConnectionHandler handler = ClientState2.connection;
                TileInteraction packet = HttpRequestHandler.newRequest(kind, handler.buffer);
                BitBuffer buffer = packet.sprite;
                BufferMode mode = BufferModes.standard;
                // Opcode 1 opens with a zero int and leaves two zero shorts between its fields; it
                // has the same kinds and counts of fields as opcode 16 in a different order and
                // encoding.
                buffer.writeIntIME(0);
                packet.sprite.writeByteAdd(ClientState2.keyboard.isKeyDown(82) ? 1 : 0);
                packet.sprite.writeShortAddLE(mouseY + ClientConstants.baseX);
                packet.sprite.writeShortLE(0);
                packet.sprite.writeShortAddLE(target);
                packet.sprite.writeShortLE(0);
                packet.sprite.writeShortAddLE(mouseX + ColorSettings.revision);
                handler.enqueue(packet);
            }

            if (opcode == 1003) {
                ClientState2.clickX = gameX;
                ClientState2.clickY = gameY;
                ClientState2.clickState = 2;
                ClientState2.clickTimer = 0;
                // The click is recorded before the npc slot is read, so an empty slot still
                // updates clickX, clickY, clickState and clickTimer yet sends nothing.
                ActorState component = ClientState2.npcs[target];
                if (component != null) {
                    NpcDefinition definition = component.model;
                    // With transforms set, transform chooses the definition to report and a null
                    // result stops the send; otherwise the model itself is used. The packet
                    // carries that definition's id, not target.
                    if (definition.transforms != null) {
                        definition = definition.transform();
                    }

                    if (definition != null) {
                        TagKind kind = TagKind.TAG_55;
                        ConnectionHandler handler = ClientState2.connection;
                        TileInteraction packet = HttpRequestHandler.newRequest(kind, handler.buffer);
                        packet.sprite.writeShortAdd(definition.id);
                        handler.enqueue(packet);
                    }
                }
            }

            if (opcode == 4) {
                ClientState2.clickX = gameX;
                ClientState2.clickY = gameY;
                ClientState2.clickState = 2;
                ClientState2.clickTimer = 0;
                ClientState2.lastTargetY = mouseY;
                ClientState2.lastTargetX = mouseX;
                TagKind kind = TagKind.TAG_80;
                ConnectionHandler handler = ClientState2.connection;
                TileInteraction packet = HttpRequestHandler.newRequest(kind, handler.buffer);
                packet.sprite.writeShort(ColorSettings.revision + mouseX);
                packet.sprite.writeShortAddLE(ClientConstants.baseX + mouseY);
                packet.sprite.writeByteSub(ClientState2.keyboard.isKeyDown(82) ? 1 : 0);
                // Opcode 4 sends offset X, offset Y, the key flag, and target last.
                packet.sprite.writeShort(target);
                handler.enqueue(packet);
            }

            if (opcode == 1008 || opcode == 1009 || opcode == 1010 || opcode == 1011 || opcode == 1012) {
                // The opcode is passed through unchanged, so the world map can tell the five
                // actions apart, and a folded 3010 arrives as 1010. mouseY is packed and passed
                // before mouseX; no click state is changed.
                ClientConstants.worldMap.handle(opcode, target, new PackedLocation(mouseY), new PackedLocation(mouseX));
            }

            if (opcode == 49 && ClientState2.players[target] != null) {
                ClientState2.clickX = gameX;
                ClientState2.clickY = gameY;
                ClientState2.clickState = 2;
                ClientState2.clickTimer = 0;
                ClientState2.lastTargetY = mouseY;
                ClientState2.lastTargetX = mouseX;
                TagKind kind = TagKind.TAG_64;
                ConnectionHandler handler = ClientState2.connection;
                TileInteraction packet = HttpRequestHandler.newRequest(kind, handler.buffer);
                packet.sprite.writeByteSub(ClientState2.keyboard.isKeyDown(82) ? 1 : 0);
                packet.sprite.writeShort(target);
                handler.enqueue(packet);
            }

            if (opcode == 23) {
                // A walk marks its click with the yellow cross (state 1), an action with the red (2).
                ClientState2.clickX = gameX;
                ClientState2.clickY = gameY;
                ClientState2.clickState = 1;
                ClientState2.clickTimer = 0;
                // With deferMinimapClick set, only the static clickPending flag is raised, after
                // requireNonNull throws a NullPointerException if minimapSprite is null; otherwise
                // the sprite is clicked at once with the timer, mouseY before mouseX, and true. No
                // lastTarget is stored and no packet is built.
                if (ClientState2.deferMinimapClick) {
                    Objects.requireNonNull(MinimapRenderer.minimapSprite);
                    MinimapSprite.clickPending = true;
                } else {
                    MinimapRenderer.minimapSprite.click(ClientState.timer, mouseY, mouseX, true);
                }
            }

            if (opcode == 44 && ClientState2.players[target] != null) {
                ClientState2.clickX = gameX;
                ClientState2.clickY = gameY;
                ClientState2.clickState = 2;
                ClientState2.clickTimer = 0;
                ClientState2.lastTargetY = mouseY;
                ClientState2.lastTargetX = mouseX;
                TagKind kind = TagKind.TAG_13;
                ConnectionHandler handler = ClientState2.connection;
                TileInteraction packet = HttpRequestHandler.newRequest(kind, handler.buffer);
                packet.sprite.writeShort(target);
                // Opcode 44 writes target with plain writeShort ahead of the key flag.
                packet.sprite.writeByteNeg(ClientState2.keyboard.isKeyDown(82) ? 1 : 0);
                handler.enqueue(packet);
            }

            if (opcode == 45 && ClientState2.players[target] != null) {
                ClientState2.clickX = gameX;
                ClientState2.clickY = gameY;
                ClientState2.clickState = 2;
                ClientState2.clickTimer = 0;
                ClientState2.lastTargetY = mouseY;
                ClientState2.lastTargetX = mouseX;
                TagKind kind = TagKind.TAG_23;
                ConnectionHandler handler = ClientState2.connection;
                TileInteraction packet = HttpRequestHandler.newRequest(kind, handler.buffer);
                packet.sprite.writeByteNeg(ClientState2.keyboard.isKeyDown(82) ? 1 : 0);
                packet.sprite.writeShortAddLE(target);
                handler.enqueue(packet);
            }

            if (opcode == 7 && ClientState2.npcs[target] != null) {
                ClientState2.clickX = gameX;
                ClientState2.clickY = gameY;
                ClientState2.clickState = 2;
                ClientState2.clickTimer = 0;
                ClientState2.lastTargetY = mouseY;
                ClientState2.lastTargetX = mouseX;
                TagKind kind = TagKind.TAG_74;
                ConnectionHandler handler = ClientState2.connection;
                TileInteraction packet = HttpRequestHandler.newRequest(kind, handler.buffer);
                packet.sprite.writeShortAdd(target);
                // Opcode 7 keeps the field kinds and counts of opcode 8, three shorts, one int and
                // the flag byte, with zeros in the selection slots.
                packet.sprite.writeShort(0);
                packet.sprite.writeByte(ClientState2.keyboard.isKeyDown(82) ? 1 : 0);
                BitBuffer buffer = packet.sprite;
                BufferMode mode = BufferModes.standard;
                buffer.writeIntME(0);
                packet.sprite.writeShort(0);
                handler.enqueue(packet);
            }

            if (opcode == 29) {
                TagKind kind = TagKind.TAG_53;
                ConnectionHandler handler = ClientState2.connection;
                TileInteraction packet = HttpRequestHandler.newRequest(kind, handler.buffer);
                packet.sprite.writeInt(mouseX);
                handler.enqueue(packet);
                Widget2 child = Interfaces.loader.getWidget(mouseX);
                if (child != null && child.groupTable != null && child.groupTable[0][0] == 5) {
                    int flagIndex = child.groupTable[0][1];
                    // Opcode 29 sets the value to childIds[0] instead of flipping it, and writes
                    // and notifies only on a real change: a stored 2 with childIds[0] equal to 2
                    // stays silent, a stored 0 becomes 2 and notifies. As in 28, the packet is
                    // sent first whatever the lookup finds.
                    if (BitUtil.values[flagIndex] != child.childIds[0]) {
                        BitUtil.values[flagIndex] = child.childIds[0];
                        SettingChanges.notifyChanged(flagIndex);
                    }
                }
            }

            if (opcode == 13 && ClientState2.npcs[target] != null) {
                ClientState2.clickX = gameX;
                ClientState2.clickY = gameY;
                ClientState2.clickState = 2;
                ClientState2.clickTimer = 0;
                ClientState2.lastTargetY = mouseY;
                ClientState2.lastTargetX = mouseX;
                TagKind kind = TagKind.TAG_29;
                ConnectionHandler handler = ClientState2.connection;
                TileInteraction packet = HttpRequestHandler.newRequest(kind, handler.buffer);
                packet.sprite.writeByteSub(ClientState2.keyboard.isKeyDown(82) ? 1 : 0);
                packet.sprite.writeShort(target);
                handler.enqueue(packet);
            }

            if (opcode == 19) {
                ClientState2.clickX = gameX;
                ClientState2.clickY = gameY;
                ClientState2.clickState = 2;
                ClientState2.clickTimer = 0;
                ClientState2.lastTargetY = mouseY;
                ClientState2.lastTargetX = mouseX;
                TagKind kind = TagKind.TAG_22;
                ConnectionHandler handler = ClientState2.connection;
                TileInteraction packet = HttpRequestHandler.newRequest(kind, handler.buffer);
                packet.sprite.writeByte(ClientState2.keyboard.isKeyDown(82) ? 1 : 0);
                packet.sprite.writeShortAddLE(mouseY + ClientConstants.baseX);
                packet.sprite.writeShortAdd(ColorSettings.revision + mouseX);
                // Opcode 19 writes the key flag first and target last, with offset Y ahead of
                // offset X.
                packet.sprite.writeShortLE(target);
                handler.enqueue(packet);
            }

            if (opcode == 14 && ClientState2.players[target] != null) {
                ClientState2.clickX = gameX;
                ClientState2.clickY = gameY;
                ClientState2.clickState = 2;
                ClientState2.clickTimer = 0;
                ClientState2.lastTargetY = mouseY;
                ClientState2.lastTargetX = mouseX;
                TagKind kind = TagKind.TAG_73;
                ConnectionHandler handler = ClientState2.connection;
                TileInteraction packet = HttpRequestHandler.newRequest(kind, handler.buffer);
                // Opcode 14 keeps the field kinds and counts of opcode 15, with two zero shorts
                // and a zero int where item, child and widget id would go.
                packet.sprite.writeShort(0);
                packet.sprite.writeByteAdd(ClientState2.keyboard.isKeyDown(82) ? 1 : 0);
                packet.sprite.writeShortLE(0);
                packet.sprite.writeShortLE(target);
                BitBuffer buffer = packet.sprite;
                BufferMode mode = BufferModes.standard;
                buffer.writeInt(0);
                handler.enqueue(packet);
            }

            if (opcode == 5) {
                ClientState2.clickX = gameX;
                ClientState2.clickY = gameY;
                ClientState2.clickState = 2;
                ClientState2.clickTimer = 0;
                ClientState2.lastTargetY = mouseY;
                ClientState2.lastTargetX = mouseX;
                TagKind kind = TagKind.TAG_40;
                ConnectionHandler handler = ClientState2.connection;
                TileInteraction packet = HttpRequestHandler.newRequest(kind, handler.buffer);
                packet.sprite.writeByteNeg(ClientState2.keyboard.isKeyDown(82) ? 1 : 0);
                packet.sprite.writeShortAdd(mouseX + ColorSettings.revision);
                packet.sprite.writeShortAddLE(mouseY + ClientConstants.baseX);
                // Opcode 5 sends the key flag, offset X, offset Y and target, each short through
                // writeShortAdd or writeShortAddLE.
                packet.sprite.writeShortAddLE(target);
                handler.enqueue(packet);
            }

            if (opcode == 18) {
                ClientState2.clickX = gameX;
                ClientState2.clickY = gameY;
                ClientState2.clickState = 2;
                ClientState2.clickTimer = 0;
                ClientState2.lastTargetY = mouseY;
                ClientState2.lastTargetX = mouseX;
                TagKind kind = TagKind.TAG_50;
                ConnectionHandler handler = ClientState2.connection;
                TileInteraction packet = HttpRequestHandler.newRequest(kind, handler.buffer);
                // Opcode 18 puts both offset coordinates first and the key flag last, after
                // target.
                packet.sprite.writeShort(mouseX + ColorSettings.revision);
                packet.sprite.writeShort(mouseY + ClientConstants.baseX);
                packet.sprite.writeShortLE(target);
                packet.sprite.writeByteAdd(ClientState2.keyboard.isKeyDown(82) ? 1 : 0);
                handler.enqueue(packet);
            }

            if (opcode == 46 && ClientState2.players[target] != null) {
                ClientState2.clickX = gameX;
                ClientState2.clickY = gameY;
                ClientState2.clickState = 2;
                ClientState2.clickTimer = 0;
                ClientState2.lastTargetY = mouseY;
                ClientState2.lastTargetX = mouseX;
                TagKind kind = TagKind.TAG_84;
                ConnectionHandler handler = ClientState2.connection;
                TileInteraction packet = HttpRequestHandler.newRequest(kind, handler.buffer);
                packet.sprite.writeByte(ClientState2.keyboard.isKeyDown(82) ? 1 : 0);
                // Opcode 46 writes the key flag as a plain byte, then target as a plain short.
                packet.sprite.writeShort(target);
                handler.enqueue(packet);
            }

            int menuIndex = ClientState2.menuIndex;
            // Runs for every opcode except 25, after whichever block matched, and also when none
            // did, as with 4011 folded to 2011.
            if (ClientState2.selectionActive) {
                TrackDecoder.notifyPendingObject();
            }
        }
    }

    /**
     * Only stores the given code; dispatch needs no instance.
     */
    @Obfuscation.Descriptor(descriptor = "(IZ)V")
    public OpcodeHandler(int code) {
        this.code = code;
    }
}
