/*
 * Wraps a request's Future, or none when it was refused, and holds statics that the frame loop and
 * drawing share. runScript turns a fresh press on the minimap component into a walk target. It
 * maps the pressed mask pixel back through the camera yaw onto world tiles around the local
 * player. applyLabel puts an appearance copy, with or without worn items, onto a component as its
 * model. Both work only through static client state and the widget passed in.
 */
package app.scene;

import java.util.concurrent.Future;

/**
 * The pending result of a request handed to RequestExecutor (no future when the queue was
 * full). The class also holds a few statics used by the frame loop and by drawing.
 */
@Obfuscation.MemberAlias("aq")
public final class ScriptRunner {

    /** Ring index into GameLoop's idle-time samples (0..31). */
    public static int index;

    /** Set while players are queued as one batch (ModelData). */
    public static boolean batching;

    /** The running request, or null when it was refused. */
    public Future future;

    public ScriptRunner(Future future) {
        this.future = future;
    }

    /**
     * Used when the executor refused the request, so callers must test future for null.
     */
    public ScriptRunner() {
        this.future = null;
    }

    public static void setBatching(boolean batching) {
        ScriptRunner.batching = batching;
    }

    /** Content type 1338 (the minimap component): draws and handles it at the given position. */
    public static void runScript(Widget2 widget, int x, int y) {
        // A fresh press inside the minimap's mask picks the tile under it as the walk target,
        // as a press on the ground of the 3D view does (Scene.selectedX/Y with walkPending).
        if (KeyHandlerState.mouseState != 1 || KeyHandlerState.pressState != 0 || CombatLevels.localPlayer == null) {
            return;
        }
        // Without a mask the component has no clickable shape, so the press is ignored.
        SpriteMask mask = widget.buildSpriteMask(Interfaces.loader, false);
        if (mask == null) {
            return;
        }
        // column and row are the press position relative to the component's top-left corner.
        int column = KeyHandlerState.startX - x;
        int row = KeyHandlerState.startY - y;
        // A press counts only inside the mask's drawn span of its row, so presses in the blank
        // corners of the shape are dropped. Row is checked first so that rowStarts and rowWidths
        // are never indexed out of range.
        if (row < 0 || row >= mask.height || column < mask.rowStarts[row] || column >= mask.rowStarts[row] + mask.rowWidths[row]) {
            return;
        }
        // Undo the camera turn TileDrawer gives the map (y grows north on the map).
        int turnedX = column - mask.width / 2;
        int turnedY = mask.height / 2 - row;
        // The mask keeps the table index within 0..2047 for any yaw, including negative values.
        int angle = ClientState2.cameraYaw & 2047;
        int sin = Rasterizer.sinTable[angle];
        int cos = Rasterizer.cosTable[angle];
        // The shift by 16 removes the tables' fixed-point scale and leaves dx and dy in map
        // pixels, now turned to match the world axes.
        int dx = cos * turnedX - sin * turnedY >> 16;
        int dy = sin * turnedX + cos * turnedY >> 16;
        // 4 map pixels a tile: 32 fine units a pixel.
        Scene.selectedX = CombatLevels.localPlayer.x + dx * 32 >> 7;
        Scene.selectedY = CombatLevels.localPlayer.y + dy * 32 >> 7;
        Scene.walkPending = true;
    }

    /**
     * Script op 1207: the component shows a copy of the appearance label (the local player's,
     * ModelData) as model kind 7, which TaskRunner builds from Widget2.inputState and ops 1208-1210
     * then change. With visible false the worn items are left off: every item slot (ids 512 and
     * up) is emptied, a body part left empty gets its default kit (as ModelData.init fills a new
     * appearance) and the item recolours are dropped.
     */
    public static void applyLabel(Widget2 widget, Object label, boolean visible) {
        // The changes below apply to this new ModelData built from the label, which then becomes
        // the component's model state.
        ModelData appearance = new ModelData((ModelData) label);
        if (!visible) {
            int[] slots = appearance.groupIds;
            for (int slot = 0; slot < slots.length; ++slot) {
                if (slots[slot] >= 512) {
                    slots[slot] = 0;
                }
            }
            // Runs after the item slots are cleared, so a part whose only content was an item now
            // gets a default kit.
            for (int part = 0; part < ModelData.slotIds.length; ++part) {
                if (slots[ModelData.slotIds[part]] == 0) {
                    PlayerTemplate.assignDefaultKit(appearance.variant, slots, part);
                }
            }
            appearance.overrides = null;
            appearance.reset();
        }
        widget.minValue = 7;
        widget.inputState = appearance;
    }
}
