/*
 * Carries one queued pointer event for a component: its kind, its point relative to that component
 * and the component itself. It is linked into a queue through CacheNode until it is taken out or
 * released.
 */
package app.scene;

/**
 * A pointer event on a component with a handler, queued in Client.effectQueue by the hit test
 * (MapRegion3.renderWidgets): kind 0 = pressed, 1 = held; x and y relative to the component.
 */
public final class SceneEffect extends CacheNode {

    public int kind;

    public int x;

    public int y;

    public Widget2 widget;

    public SceneEffect(int kind, int x, int y, Widget2 widget) {
        this.kind = kind;
        this.x = x;
        this.y = y;
        this.widget = widget;
    }

    /** Takes the event out of its queue. */
    public final void release() {
        this.unlink();
    }
}
