/*
 * Gives the abstract BoxShape a concrete float form: FloatBox keeps its corner and size in public
 * float fields and hands them out through the double getters.
 */
package geometry;

/**
 * A rectangle given by its top-left corner and its size.
 */
public abstract class Box extends BoxShape {

    /** A box held in float precision. */
    public static class FloatBox extends Box {

        public float x;
        public float y;
        public float width;
        public float height;

        public FloatBox(float x, float y, float width, float height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        @Override
        public double getY() {
            // Widening float to double is exact, so no precision is lost.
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
    }
}
