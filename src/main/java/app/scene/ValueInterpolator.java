/*
 * Interpolates an int from start to end as the inherited progress moves, over the cycle range
 * passed to Transition.
 */
package app.scene;

import app.annotations.Descriptor;
import app.annotations.HashAnnotation;
import app.annotations.MemberAlias;

@MemberAlias("sm")
public final class ValueInterpolator extends Transition {

    @HashAnnotation(intValue = 742257353)
    @MemberAlias("at")
    public int start;

    @HashAnnotation(intValue = 1434247403)
    @MemberAlias("ah")
    public int end;

    /**
     * Rounds start + progress*(end - start) with Math.round. For start 10, end 20 and progress
     * 0.25, the exact value 12.5 becomes 13.
     */
    @MemberAlias("at")
    @Descriptor(descriptor = "(I)I")
    public final int interpolate() {
        return (int) Math.round((double) this.start + this.progress * (double) (this.end - this.start));
    }

    public ValueInterpolator(int start, int end, int startCycle, int endCycle) {
        super(startCycle, endCycle);
        this.start = start;
        this.end = end;
    }
}
