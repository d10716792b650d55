/*
 * Answers whether a tile lies inside the goal rectangle.
 */
package app.scene;

/**
 * The destination of a walk (ClientState2.routeTarget): a rectangle of tiles (x, y, width,
 * height from Goal); a tile inside it counts as reached.
 */
public class RouteTarget extends Goal {

    public RouteTarget() {
    }

    @Override
    public boolean reached(int x, int y) {
        // Bounds are half-open: x 10 with width 1 accepts only x 10.
        return x >= this.x && y >= this.y && x < this.x + this.width && y < this.y + this.height;
    }
}
