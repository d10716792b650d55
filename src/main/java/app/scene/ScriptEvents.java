package app.scene;

/**
 * The interfaces' part of a game tick: the pointer state taken from the touch input, the hit test
 * of the root interface (which builds the menu and queues script events), the menu choice, and
 * the event queues drained into script runs. Also the tracing switch KeyHandler reads and the
 * key handler that edits the focused text field.
 */
public final class ScriptEvents {

    public static boolean tracing;

    /** Edits the focused text field (type 12); typed keys go to it before the game keys. */
    public static KeyHandler keyHandler = new KeyHandler();

    /** Runs the interfaces for one tick (ClientState2.stage 30, the root interface open). */
    public static void tick() {
        int press;
        int held;
        int x;
        int y;
        synchronized (InputDispatcher.class) {
            // state latches a press (1 tap, 2 long press) until a tick takes it, so a tap that
            // ends between two ticks still counts.
            press = InputDispatcher.state;
            InputDispatcher.state = 0;
            held = InputDispatcher.buttonState;
            x = InputDispatcher.mouseX;
            y = InputDispatcher.mouseY;
        }

        // The keys pressed since the last tick become this tick's pressed codes (the key-bound
        // component ops read them); the key state's press and release lists start over.
        KeyQueue keys = ClientState2.keyboard;
        synchronized (keys) {
            if (Client.pressedCodes == null) {
                Client.pressedCodes = new byte[128];
            }
            for (int i = 0; i < keys.pressedCount; ++i) {
                Client.pressedCodes[i] = (byte) keys.keyTimeBuffer[i];
            }
            Client.pressedCount = keys.pressedCount;
            keys.pressedCount = 0;
            keys.releasedCount = 0;
        }

        KeyHandlerState.pressState = KeyHandlerState.mouseState;
        KeyHandlerState.mouseX = MouseState.x = x;
        KeyHandlerState.mouseY = MouseState.y = y;
        if (press != 0) {
            KeyHandlerState.startX = x;
            KeyHandlerState.startY = y;
        }

        if (ClientState2.showMenu) {
            // The open menu takes the tap: the entry under it is acted on, anywhere else only
            // closes the menu; the components see no press.
            KeyHandlerState.mouseState = 0;
            KeyHandlerState.pressState = 0;
            if (press == 1) {
                int entry = menuEntryAt(x, y);
                ClientState2.showMenu = false;
                java.util.Arrays.fill(ClientState2.rootWidgetDirty, true);
                if (entry >= 0) {
                    chooseEntry(entry, x, y);
                }
            }
        } else {
            KeyHandlerState.mouseState = press == 1 || held == 1 ? 1 : 0;
            ResultComparator.resetMenuOptions();
            int root = ClientState2.selectedIndex;
            if (root != -1 && Interfaces.loader.loadWidget(root)) {
                MapRegion3.renderWidgets(Interfaces.loader.widgets[root], -1, 0, 0, RegionType.width, Viewport.height, 0, 0);
            }

            if (press == 1) {
                // A tap takes the top entry (the last added).
                chooseEntry(ClientState2.menuOptionsCount - 1, x, y);
            } else if (press == 2 && ClientState2.menuOptionsCount > 0) {
                openMenu(x, y);
            }
        }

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

        drain(Client.scriptQueue);
        drain(Client.actionQueue);
        drain(Client.updateQueue);
        drain(Client.pendingQueue);
        drain(ClientState2.eventQueue);
        drain(ClientState2.renderQueue);
    }

    /** Runs every queued script event of the queue, oldest first. */
    public static void drain(LinkedNodeList queue) {
        for (ComponentData event = (ComponentData) queue.takeFirst(); event != null; event = (ComponentData) queue.takeFirst()) {
            EventBus.applyBufferLimits(event);
        }
    }

    /** Acts on menu entry i through OpcodeHandler.dispatch; Cancel (1006) and no entry do nothing. */
    public static void chooseEntry(int i, int x, int y) {
        if (i < 0 || i >= ClientState2.menuOptionsCount || ClientState2.menuOpcodes[i] == 1006) {
            return;
        }
        OpcodeHandler.dispatch(ClientState2.eventC[i], ClientState2.eventD[i], ClientState2.menuOpcodes[i], ClientState2.eventB[i], ClientState2.eventE[i], ClientState2.menuActions[i], x, y);
    }

    /** Opens the menu at (x, y), kept inside the frame; its rows are those GameLoop draws. */
    public static void openMenu(int x, int y) {
        int width = 0;
        for (int i = 0; i < ClientState2.menuOptionsCount; ++i) {
            String label = ClientState2.menuTargets[i].length() > 0 ? ClientState2.menuActions[i] + " " + ClientState2.menuTargets[i] : ClientState2.menuActions[i];
            width = Math.max(width, Font.regular != null ? Font.regular.textWidth(label) : label.length() * 8);
        }
        MenuSize.menuWidth = width + 16;
        MenuExtent.menuHeight = ClientState2.menuOptionsCount * 25 + 31;
        MenuAnchor.menuX = Math.max(0, Math.min(x - MenuSize.menuWidth / 2, RegionType.width - MenuSize.menuWidth));
        MenuOffset.menuY = Math.max(0, Math.min(y, Viewport.height - MenuExtent.menuHeight));
        ClientState2.showMenu = true;
    }

    /** The entry whose row (as GameLoop draws it) holds (x, y), or -1. */
    public static int menuEntryAt(int x, int y) {
        if (x <= MenuAnchor.menuX || x >= MenuAnchor.menuX + MenuSize.menuWidth) {
            return -1;
        }
        for (int i = 0; i < ClientState2.menuOptionsCount; ++i) {
            int rowY = (ClientState2.menuOptionsCount - 1 - i) * 25 + MenuOffset.menuY + 45;
            if (y > rowY - 23 && y < rowY + 3) {
                return i;
            }
        }
        return -1;
    }
}
