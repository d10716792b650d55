/*
 * A mutable pair: x and y can change after construction.
 */
package graphics;

/**
 * A point with integer coordinates.
 */
public class Point {

    public int x;
    public int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
