/*
 * Orders TimedEntry objects by ascending timestamp, with equal timestamps comparing as 0. Any
 * other argument type throws ClassCastException.
 */
package app.scene;

import java.util.Comparator;

@Obfuscation.MemberAlias("qv")
public final class TimestampComparator implements Comparator {

    @Obfuscation.Descriptor(descriptor = "(Lqc;)V")
    public TimestampComparator() {
    }

    @Override
    public final int compare(Object o1, Object o2) {
        TimedEntry ts1 = (TimedEntry) o1;
        TimedEntry ts2 = (TimedEntry) o2;

        // Explicit comparisons avoid the overflow a subtraction could give for distant timestamps.
        return ts1.timestamp > ts2.timestamp ? 1 : (ts1.timestamp < ts2.timestamp ? -1 : 0);
    }

    @Override
    public final boolean equals(Object o) {
        return super.equals(o);
    }
}
