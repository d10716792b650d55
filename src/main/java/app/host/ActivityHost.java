/*
 * Places a widget again after a script moves or resizes it. The widget is measured against its
 * parent container, found either directly by alignment or through the session that mounts its
 * group. Without a parent it is measured against the screen size. Positioning comes first and
 * child layout second, inside the new box.
 */
package app.host;

import app.scene.CacheNode;
import app.scene.ClientState2;
import app.scene.Interfaces;
import app.scene.RegionType;
import app.scene.SceneEntity;
import app.scene.ScreenLayout;
import app.scene.SessionState;
import app.scene.Viewport;
import app.scene.Widget2;

/** The Android host the game loop runs in; GameLoop keeps a reference to it (set by Client). */
public class ActivityHost {

    /**
     * Told when a script has moved or resized a widget (ops 1000 and 1001): the widget's box is
     * worked out again from its new modes inside its parent, as a layout pass places it
     * (HitMarkerSprites.redrawLayer), before the ops lay out its children.
     */
    public void update(Widget2 widget) {
        // alignment, when it is not -1, names the parent widget directly. Otherwise the group
        // number in the top 16 bits of widgetId is looked up among the mounted sessions.
        Widget2 parent = widget.alignment != -1 ? Interfaces.loader.getWidget(widget.alignment) : mount(widget.widgetId >>> 16);
        // These screen sizes are the fallback box when no parent is found.
        int width = RegionType.width;
        int height = Viewport.height;
        if (parent != null) {
            // A container lays its children out in its scroll size, or its own size where that is 0
            // (WidgetLayer.redrawLayer).
            width = parent.opacity != 0 ? parent.opacity : parent.width;
            height = parent.colorA != 0 ? parent.colorA : parent.heightRatio;
        }
        SceneEntity.positionWidget(widget, width, height, false);
        ScreenLayout.computeLayout(widget, width, height);
    }

    /** The component a group is mounted in (its session's key), or null for the root and loose groups. */
    private static Widget2 mount(int group) {
        // Walks every bucket's circular list, each headed by a sentinel node, until a session
        // whose width field equals the group is found. That node's key is the id of the component
        // the group is mounted in.
        for (CacheNode sentinel : ClientState2.interfaceParents.buckets) {
            for (CacheNode node = sentinel.next; node != sentinel; node = node.next) {
                if (((SessionState) node).width == group) {
                    // The node key is narrowed to an int widget id before the lookup.
                    return Interfaces.loader.getWidget((int) node.key);
                }
            }
        }
        // Reached when no session mounts the group, so update falls back to the screen size.
        return null;
    }
}
