/*
 * Runs the interface side of a tick in a fixed order. It copies the tick's key presses and the
 * characters typed with them, and sorts the touch into a tap or a long press. It then either
 * settles the open menu, or hit-tests the root interface to rebuild menu entries, hover and
 * tooltip. Finally it hands queued pointer events to text fields and drains six script queues.
 * State is shared through static fields of ClientState2, Client and KeyHandlerState, and the menu
 * sizes used by openMenu and menuEntryAt must match the rows GameLoop draws.
 */
package app.scene;

/**
 * The interfaces' part of a game tick: the hit test of the root interface (which builds the menu
 * and queues script events), the menu choice, and the event queues drained into script runs. Also the tracing switch KeyHandler reads and the
 * key handler that edits the focused text field.
 */
public final class ScriptEvents {

    /**
     * Read by KeyHandler; nothing in this class writes it.
     */
    public static boolean tracing;

    /** Whether the touch held since its press has scrolled or pinched (see tick). */
    static boolean pressScrolled;

    /** Edits the focused text field (type 12); typed keys go to it before the game keys. */
    public static KeyHandler keyHandler = new KeyHandler();

    /**
     * Runs the interfaces for one tick (ClientState2.stage 30, the root interface open), after
     * InputDispatcher.poll has taken the touches into KeyHandlerState: a tap (a button-1 press that
     * ended) takes the top menu entry, or chooses the entry under it while the menu is open; a long
     * press (button 2) opens the menu.
     */
    public static void tick() {
        // The keys pressed since the last tick are this tick's pressed codes (the key-bound
        // component ops read them).
        KeyQueue keys = ClientState2.keyboard;
        // The queue is locked so code synchronized on it cannot add presses while pressedCount and
        // the ring buffers are read together.
        synchronized (keys) {
            if (Client.pressedCodes == null) {
                Client.pressedCodes = new byte[128];
            }
            // Capped at the 128-slot array, so extra presses beyond that are not copied.
            Client.pressedCount = Math.min(keys.pressedCount, 128);
            for (int i = 0; i < Client.pressedCount; ++i) {
                Client.pressedCodes[i] = (byte) keys.keyTimeBuffer[i];
            }
            // Each press's value (MapRegion3 hands it with the code to the key listener) is the
            // character typed with it, 0 when none: GameView queues a key's character right
            // after its press in the event ring, so the tick's presses are the last pressedCount
            // press events (codes 0-111) before writePos.
            if (Client.pressedValues == null) {
                Client.pressedValues = new int[128];
            }
            // Walks back at most one full ring and fills pressedValues from the last index down,
            // so the values keep press order. Example: writePos 5, slot 2 a press, slot 3 code -1
            // holding its character, slot 4 a press. Slot 4's next slot is writePos, so index 1
            // gets 0; slot 3 is skipped; slot 2 gives index 0 the character in slot 3.
            int press = Client.pressedCount;
            for (int back = 1; back <= 128 && press > 0; ++back) {
                // The minus binds before the &, and & 127 keeps the index inside the ring even
                // when writePos - back goes negative.
                int at = keys.writePos - back & 127;
                int code = keys.keyCodeBuffer[at];
                if (code >= 0 && code < 112) {
                    int next = at + 1 & 127;
                    // The next != writePos check stops the walk from reading a slot that has not
                    // been written yet.
                    Client.pressedValues[--press] = next != keys.writePos && keys.keyCodeBuffer[next] == -1 ? keys.charBuffer[next] : 0;
                }
            }
        }

        int button = KeyHandlerState.mouseState;
        int before = KeyHandlerState.pressState;
        // A touch that scrolled or pinched while held (LunaActivity.isTouching, set by onScroll;
        // scrollLocked, by a pinch) turned the camera: its release is no tap.
        if (before == 0 && button != 0) {
            // A new touch (no button last tick, a button now) clears the scroll mark left by the
            // previous touch.
            pressScrolled = false;
        }
        // The mark is sticky, so a touch that scrolled at any point while held is not a tap, even
        // if the flags clear before release.
        pressScrolled |= com.talrabex.mobile.LunaActivity.isTouching || com.talrabex.mobile.LunaActivity.scrollLocked;
        // A tap is a release on this tick after button 1 was held on the last one.
        boolean tap = button == 0 && before == 1 && !pressScrolled;
        // Only the tick the state turns to 2 counts, so holding a long press does not reopen the
        // menu every tick.
        boolean longPress = button == 2 && before != 2;
        // Both tap and long press act at the point where the touch started.
        int x = KeyHandlerState.startX;
        int y = KeyHandlerState.startY;
        if (ClientState2.showMenu) {
            // The open menu takes the tap: the entry under it is acted on, anywhere else only
            // closes the menu; the components see no input meanwhile.
            if (tap) {
                int entry = menuEntryAt(x, y);
                ClientState2.showMenu = false;
                // Every root component is marked for redraw because the closed menu had covered
                // them.
                java.util.Arrays.fill(ClientState2.rootWidgetDirty, true);
                if (entry >= 0) {
                    chooseEntry(entry, x, y);
                }
            }
        } else {
            // Entries are rebuilt by this tick's hit test, so a tap acts on entries gathered now.
            ResultComparator.resetMenuOptions();
            int root = ClientState2.selectedIndex;
            if (longPress) {
                // The touch that became a long press opens the menu: the press it started on a
                // component (gridVisible) is dropped, so MapRegion3 runs no release script for it.
                cancelPresses();
            }
            // If loadWidget does not report the root as loaded, no hit test runs this tick.
            if (root != -1 && Interfaces.loader.loadWidget(root)) {
                // The pass finds anew the component under the pointer that has a hover colour
                // (SceneLoader.loadQueueB, drawn in it) and the tooltip component (SwapSongTask.widget).
                Widget2 hovered = SceneLoader.loadQueueB;
                SceneLoader.loadQueueB = null;
                SwapSongTask.widget = null;
                // The pass covers the whole frame, from (0, 0) to width by height.
                MapRegion3.renderWidgets(Interfaces.loader.widgets[root], -1, 0, 0, RegionType.width, Viewport.height, 0, 0);
                if (hovered != SceneLoader.loadQueueB) {
                    Redraw.invalidate(hovered);
                    Redraw.invalidate(SceneLoader.loadQueueB);
                }
                // The tooltip is updated after the pass because the pass sets SwapSongTask.widget.
                updateTooltip();
            }

            if (tap) {
                // the top entry is the last added
                chooseEntry(ClientState2.menuOptionsCount - 1, x, y);
            } else if (longPress && ClientState2.menuOptionsCount > 0) {
                openMenu(x, y);
            }
        }

        // Only components with a text state act on these events; others are just taken off the
        // queue. Kind 0 goes to handleClick, any other kind to handleDrag.
        for (SceneEffect effect = (SceneEffect) Client.effectQueue.takeFirst(); effect != null; effect = (SceneEffect) Client.effectQueue.takeFirst()) {
            TextEditor editor = effect.widget.getTextState();
            if (editor != null) {
                if (effect.kind == 0) {
                    editor.handleClick(effect.x, effect.y, false, false);
                } else {
                    editor.handleDrag(effect.x, effect.y);
                }
                Redraw.invalidate(effect.widget);
            }
        }

        // Each queue is emptied fully before the next one, so within a tick every event of an
        // earlier queue runs before any event of a later one.
        drain(Client.scriptQueue);
        drain(Client.actionQueue);
        drain(Client.updateQueue);
        drain(Client.pendingQueue);
        drain(ClientState2.eventQueue);
        drain(ClientState2.renderQueue);
    }

    /**
     * Counts the ticks the pointer rests on one tooltip component (Widget2Holder.tooltipWidget);
     * at Client.tooltipDelay its tooltip shows (TaskRunner), and it stays until the pointer leaves.
     */
    static void updateTooltip() {
        Widget2 tooltip = SwapSongTask.widget;
        // A change of component redraws the old one, so its tooltip is erased, and restarts the
        // count. Example with tooltipDelay 3: the next three ticks on the same component count 1,
        // 2 and 3, and only at 3 is it redrawn. The tooltipTicks < tooltipDelay test then keeps
        // the count at 3, so it is not redrawn again.
        if (tooltip != Widget2Holder.tooltipWidget) {
            Redraw.invalidate(Widget2Holder.tooltipWidget);
            Widget2Holder.tooltipWidget = tooltip;
            Client.tooltipTicks = 0;
        } else if (tooltip != null && Client.tooltipTicks < Client.tooltipDelay && ++Client.tooltipTicks == Client.tooltipDelay) {
            Redraw.invalidate(tooltip);
        }
    }

    /** Clears the press mark (gridVisible) of every loaded component. */
    static void cancelPresses() {
        for (Widget2[] group : Interfaces.loader.widgets) {
            // A null group is an interface that is not loaded, so it is skipped.
            for (int i = 0; group != null && i < group.length; ++i) {
                if (group[i] != null) {
                    group[i].gridVisible = false;
                }
            }
        }
    }

    /**
     * Runs every queued script event of the queue, oldest first. An event whose listener is unset
     * runs nothing (KeyHandler queues Enter's submit listener of a text field even when it has none).
     */
    public static void drain(LinkedNodeList queue) {
        for (ComponentData event = (ComponentData) queue.takeFirst(); event != null; event = (ComponentData) queue.takeFirst()) {
            // Events without elements are taken off and dropped.
            if (event.elements != null) {
                EventBus.applyBufferLimits(event);
            }
        }
    }

    /** Acts on menu entry i through OpcodeHandler.dispatch; Cancel (1006) and no entry do nothing. */
    public static void chooseEntry(int i, int x, int y) {
        // The bounds check also covers the -1 passed when there are no entries or the tap hit no
        // row.
        if (i < 0 || i >= ClientState2.menuOptionsCount || ClientState2.menuOpcodes[i] == 1006) {
            return;
        }
        OpcodeHandler.dispatch(ClientState2.eventC[i], ClientState2.eventD[i], ClientState2.menuOpcodes[i], ClientState2.eventB[i], ClientState2.eventE[i], ClientState2.menuActions[i], x, y);
    }

    /** Opens the menu at (x, y), kept inside the frame; its rows are those GameLoop draws. */
    public static void openMenu(int x, int y) {
        // as wide as its widest row or its title (GameLoop draws both)
        int width = Font.regular != null ? Font.regular.textWidth("Choose Option") : 104;
        for (int i = 0; i < ClientState2.menuOptionsCount; ++i) {
            // The target is appended after a space only when it is not empty.
            String label = ClientState2.menuTargets[i].length() > 0 ? ClientState2.menuActions[i] + " " + ClientState2.menuTargets[i] : ClientState2.menuActions[i];
            width = Math.max(width, Font.regular != null ? Font.regular.textWidth(label) : label.length() * 8);
        }
        // 16 pixels of padding are added, and the height allows 25 per row plus 31 for the title,
        // so 3 entries give 106.
        MenuSize.menuWidth = width + 16;
        MenuExtent.menuHeight = ClientState2.menuOptionsCount * 25 + 31;
        // Centred on x, then clamped; max comes last, so a menu wider than the frame sits at 0.
        // Example: frame 765, menu 120, x 750 gives min(690, 645), which is 645.
        MenuAnchor.menuX = Math.max(0, Math.min(x - MenuSize.menuWidth / 2, RegionType.width - MenuSize.menuWidth));
        MenuOffset.menuY = Math.max(0, Math.min(y, Viewport.height - MenuExtent.menuHeight));
        ClientState2.showMenu = true;
    }

    /** The entry whose row (as GameLoop draws it) holds (x, y), or -1. */
    public static int menuEntryAt(int x, int y) {
        // The strict comparisons leave out the two edge columns.
        if (x <= MenuAnchor.menuX || x >= MenuAnchor.menuX + MenuSize.menuWidth) {
            return -1;
        }
        for (int i = 0; i < ClientState2.menuOptionsCount; ++i) {
            // Entry 0 sits at the bottom, and each row spans from 23 above rowY to 3 below it.
            // Example: menuY 100 with 3 entries gives entry 2 rowY 145 (y from 123 to 147), entry
            // 1 rowY 170 and entry 0 rowY 195, with no gaps between rows.
            int rowY = (ClientState2.menuOptionsCount - 1 - i) * 25 + MenuOffset.menuY + 45;
            if (y > rowY - 23 && y < rowY + 3) {
                return i;
            }
        }
        return -1;
    }
}
