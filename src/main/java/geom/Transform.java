/*
 * Holds the six coefficients of a 2x3 affine matrix as public fields that any caller may change at
 * any time. getType classifies the linear part by testing the images of the unit axes with exact
 * comparisons. createInverse solves the matrix through its determinant, and transform maps packed
 * x, y arrays.
 */
package geom;

/**
 * An affine transform of the plane: x' = m00 x + m01 y + m02, y' = m10 x + m11 y + m12.
 */
public class Transform {

    /** getType: the identity. */
    public static final int TYPE_IDENTITY = 0;
    /** getType flag: a translation. */
    public static final int TYPE_TRANSLATION = 1;
    /** getType flag: the same scale on both axes. */
    public static final int TYPE_UNIFORM_SCALE = 2;
    /** getType flag: different scales on the two axes. */
    public static final int TYPE_GENERAL_SCALE = 4;
    /** getType flag: a mirror image. */
    public static final int TYPE_FLIP = 64;
    /** getType flag: a rotation by a multiple of 90 degrees. */
    public static final int TYPE_QUADRANT_ROTATION = 8;
    /** getType flag: a rotation by any other angle. */
    public static final int TYPE_GENERAL_ROTATION = 16;
    /** getType flag: a transform with shear. */
    public static final int TYPE_GENERAL_TRANSFORM = 32;

    public double m00;
    public double m10;
    public double m01;
    public double m11;
    public double m02;
    public double m12;

    /** The identity. */
    public Transform() {
        // The other fields default to 0, so the result has no offset and no shear.
        this.m00 = 1.0;
        this.m11 = 1.0;
    }

    /**
     * Arguments come column by column: (m00, m10), then (m01, m11), then the offset (m02, m12).
     */
    public Transform(double m00, double m10, double m01, double m11, double m02, double m12) {
        this.m00 = m00;
        this.m10 = m10;
        this.m01 = m01;
        this.m11 = m11;
        this.m02 = m02;
        this.m12 = m12;
    }

    /**
     * TYPE_IDENTITY (0), or the flags that describe the transform: TYPE_TRANSLATION (1) for an
     * offset, plus the scale, flip, rotation and general flags for the linear part.
     */
    public int getType() {
        int type = 0;
        // The translation bit is set apart from the rest and kept in every value returned.
        if (m02 != 0.0 || m12 != 0.0) {
            type |= TYPE_TRANSLATION;
        }
        // An exact identity linear part returns only the translation bit, so a pure offset gives 1
        // and the identity gives 0.
        if (m00 == 1.0 && m11 == 1.0 && m01 == 0.0 && m10 == 0.0) {
            return type;
        }
        // the images of the unit axes
        double ax = m00, ay = m10, bx = m01, by = m11;
        // Any nonzero dot product, however small, returns GENERAL_TRANSFORM with only the
        // translation bit kept; no scale or flip flags are added.
        if (ax * bx + ay * by != 0.0) {
            // the axes are no longer perpendicular
            return type | TYPE_GENERAL_TRANSFORM;
        }
        // A negative determinant means the axes swapped handedness. For example, m00 = -1 with m11
        // = 1 gives det -1, so FLIP is set.
        double det = ax * by - bx * ay;
        if (det < 0.0) {
            type |= TYPE_FLIP;
        }
        // Squared lengths are compared, so no square roots are needed. m00 = m11 = 2 gives 4 and
        // 4, so UNIFORM_SCALE; m00 = 2 with m11 = 3 gives GENERAL_SCALE.
        double scaleX = ax * ax + ay * ay;
        double scaleY = bx * bx + by * by;
        if (scaleX != scaleY) {
            type |= TYPE_GENERAL_SCALE;
        } else if (scaleX != 1.0) {
            type |= TYPE_UNIFORM_SCALE;
        }
        // For m00 = m11 = -1 the result is 8. For m00 = -1 with m11 = 1 it is FLIP |
        // QUADRANT_ROTATION, which is 72. For m00 = 1 with m11 = -1 it is FLIP alone, 64.
        if (ay == 0.0 && bx == 0.0) {
            // axis-aligned: a half turn shows as both diagonal entries negative
            if (ax < 0.0 && by < 0.0) {
                type |= TYPE_QUADRANT_ROTATION;
            } else if (det < 0.0 && ax < 0.0) {
                // a flip about the y axis is a flip about x followed by a half turn
                type |= TYPE_QUADRANT_ROTATION;
            }
        } else if (ax == 0.0 && by == 0.0) {
            // Each axis lands on the other's line. For example, m10 = 1 with m01 = -1 (a quarter
            // turn) gives det 1 and QUADRANT_ROTATION.
            type |= TYPE_QUADRANT_ROTATION;
        } else {
            // Any other pair of perpendicular axes is a general rotation.
            type |= TYPE_GENERAL_ROTATION;
        }
        return type;
    }

    /** The transform that undoes this one. */
    public Transform createInverse() throws NoninvertibleException {
        double det = m00 * m11 - m01 * m10;
        // Only a determinant no larger in size than Double.MIN_VALUE, the smallest positive
        // double, counts as singular; anything larger is inverted.
        if (Math.abs(det) <= Double.MIN_VALUE) {
            throw new NoninvertibleException("Determinant is " + det);
        }
        // For example, a scale of 2 with offset (3, 0) has det 4. Its inverse has m00 = m11 = 0.5,
        // m02 = (0 - 2 * 3) / 4 = -1.5 and m12 = 0, so x = 0.5x' - 1.5.
        return new Transform(
                m11 / det,
                -m10 / det,
                -m01 / det,
                m00 / det,
                (m01 * m12 - m11 * m02) / det,
                (m10 * m02 - m00 * m12) / det);
    }

    /**
     * Transforms count points, stored as x, y pairs from index 0 of src, into dst from index 0.
     * src and dst may be the same array.
     */
    public void transform(float[] src, float[] dst, int count) {
        // Both coordinates of a point are read before either is written, which is why src and dst
        // may be one array. Both arrays need 2 * count floats; count 2, for example, uses indices
        // 0..3.
        for (int i = 0; i < count * 2; i += 2) {
            double x = src[i];
            double y = src[i + 1];
            dst[i] = (float) (m00 * x + m01 * y + m02);
            dst[i + 1] = (float) (m10 * x + m11 * y + m12);
        }
    }
}
