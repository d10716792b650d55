/*
 * Mutable axis-aligned rectangle stored as its left and top corner plus width and height, with a
 * half-open containment test.
 */
package app.scene;

import app.annotations.Descriptor;
import app.annotations.HashAnnotation;
import app.annotations.MemberAlias;

@MemberAlias("rv")
public final class Rect2 {

    @HashAnnotation(intValue = 174589721)
    @MemberAlias("at")
    public int left;
    @HashAnnotation(intValue = 1766053499)
    @MemberAlias("ah")
    public int top;
    @HashAnnotation(intValue = 1385823071)
    @MemberAlias("ar")
    public int width;
    @HashAnnotation(intValue = -453294997)
    @MemberAlias("ao")
    public int height;

    public Rect2(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    /**
     * The left and top edges are inclusive and the right and bottom edges exclusive; for example,
     * left 10 with width 5 accepts x from 10 to 14 but not 15. A zero or negative width or height
     * leaves every point outside.
     */
    @MemberAlias("ar")
    @Descriptor(descriptor = "(III)Z")
    public final boolean contains(int x, int y) {
        if (x >= this.left && x < this.left + this.width) {
            if (y >= this.top && y < this.top + this.height) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final String toString() {
        return null;
    }

}
