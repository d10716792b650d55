/*
 * Pairs a health bar's definition with its queue of timed updates; the constructor sets only the
 * owner, and the queue starts empty.
 */
package app.scene;

/**
 * One health bar of an actor (in Actor.healthBars): its definition (owner) and the queue of its
 * timed updates (Region nodes: left = start cycle, top = health before, right = health after,
 * bottom = the cycles the change takes), as EntityOverlayRenderer draws them.
 */
public final class HealthBar extends CacheNode {

    public ComponentTable owner;
    public LinkedNodeList entries = new LinkedNodeList();

    public HealthBar(ComponentTable owner) {
        this.owner = owner;
    }
}
