/*
 * Declares the double getters that each subclass backs with its own storage.
 */
package geometry;

/**
 * A shape framed by a rectangle: its position and size.
 */
public abstract class BoxShape {

    public abstract double getY();

    public abstract double getWidth();

    public abstract double getHeight();
}
