/*
 * Abstract base that passes two int values to BaseDimensions and leaves subclasses to supply
 * width, height and spacing through three abstract int getters.
 */
package app.scene;

import app.annotations.Descriptor;
import app.annotations.MemberAlias;

@MemberAlias("sq")
public abstract class Dimensions extends BaseDimensions {
    public Dimensions(int first, int second) {
	    super(first, second);
    }

    @MemberAlias("at")
    @Descriptor(descriptor = "(B)I")
    public abstract int getWidth();

    @MemberAlias("ah")
    @Descriptor(descriptor = "(B)I")
    public abstract int getHeight();

    @MemberAlias("ar")
    @Descriptor(descriptor = "(I)I")
    public abstract int getSpacing();
}
