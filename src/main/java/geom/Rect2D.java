/*
 * Subclasses supply storage through the four getters and setRect. add and getBounds are built only
 * on those, so they work for any precision. Float keeps float fields, so setRect narrows every
 * value it is given.
 */
package geom;

import graphics.Rect;

/**
 * A rectangle with fractional position and size.
 */
public abstract class Rect2D {

    public abstract double getX();

    public abstract double getY();

    public abstract double getWidth();

    public abstract double getHeight();

    public abstract void setRect(double x, double y, double width, double height);

    /** Grows the rectangle just enough to contain the point (px, py). */
    public void add(double px, double py) {
        // Growing uses the far edges, x + width and y + height. For example, (0, 0, 2, 2) plus the
        // point (5, -1) gives x1 0, x2 5, y1 -1 and y2 2, so the result is (0, -1, 5, 3).
        double x1 = Math.min(getX(), px);
        double x2 = Math.max(getX() + getWidth(), px);
        double y1 = Math.min(getY(), py);
        double y2 = Math.max(getY() + getHeight(), py);
        setRect(x1, y1, x2 - x1, y2 - y1);
    }

    /** The smallest integer rectangle that contains this one. */
    public Rect getBounds() {
        // Takes the floor of the near edges and the ceiling of the far ones. For example, x 0.5
        // with width 1.2 spans 0.5..1.7, giving x 0 and width 2.
        int x1 = (int) Math.floor(getX());
        int y1 = (int) Math.floor(getY());
        int x2 = (int) Math.ceil(getX() + getWidth());
        int y2 = (int) Math.ceil(getY() + getHeight());
        return new Rect(x1, y1, x2 - x1, y2 - y1);
    }

    /** A rectangle held in float precision. */
    public static class Float extends Rect2D {

        public float x;
        public float y;
        public float width;
        public float height;

        public Float(float x, float y, float width, float height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        @Override
        public double getX() {
            return x;
        }

        @Override
        public double getY() {
            return y;
        }

        @Override
        public double getWidth() {
            return width;
        }

        @Override
        public double getHeight() {
            return height;
        }

        @Override
        public void setRect(double x, double y, double width, double height) {
            // Narrowing to float can lose precision, so a later getX may differ from the double
            // that was passed in.
            this.x = (float) x;
            this.y = (float) y;
            this.width = (float) width;
            this.height = (float) height;
        }
    }
}
