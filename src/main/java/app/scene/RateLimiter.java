/*
 * Paces a loop with a ring of ten timestamps. Each readSample compares now with the time stored
 * ten calls earlier and turns the gap into a rate of 51200 divided by it, clamped to 25..256. It
 * then pauses for rateStep and returns how many additions of the rate fill a 256-unit accumulator,
 * carrying the remainder into the next call.
 */
package app.scene;

import app.mapping.Descriptor;
import app.mapping.HashAnnotation;
import app.mapping.MemberAlias;

@MemberAlias("ie")
public final class RateLimiter extends BaseChannel {

    @MemberAlias("at")
    public long[] timestamps;
    @MemberAlias("au")
    @HashAnnotation(intValue = 702042737)
    public int index;
    @HashAnnotation
    @MemberAlias("ao")
    public long lastTime;
    @MemberAlias("ar")
    @HashAnnotation(intValue = 410408215)
    public int rateStep;
    @MemberAlias("ah")
    @HashAnnotation(intValue = -1255894499)
    public int maxRate;
    @MemberAlias("ab")
    @HashAnnotation(intValue = -991766849)
    public int accumulator;

    public RateLimiter() {
        this.timestamps = new long[10];
        this.maxRate = 256;
        this.rateStep = 1;
        this.accumulator = 0;
        long now = ActorModel.monotonicTimeMillis();
        this.lastTime = now;

        for (int slot = 0; slot < 10; ++slot) {
            this.timestamps[slot] = now;
        }

    }

    @Override
    @MemberAlias("at")
    @Descriptor(descriptor = "(I)V")
    public final void reset() {
        // A zeroed slot makes readSample keep the previous rate and step instead of measuring a
        // gap.
        for (int slot = 0; slot < 10; ++slot) {
            this.timestamps[slot] = 0L;
        }
    }

    @Override
    @MemberAlias("ah")
    @Descriptor(descriptor = "(III)I")
    public final int readSample(int minStep) {
        int previousRate = this.maxRate;
        int previousStep = this.rateStep;
        this.maxRate = 300;
        this.rateStep = 1;
        long now = ActorModel.monotonicTimeMillis();
        this.lastTime = now;

        if (this.timestamps[this.index] == 0L) {
            this.maxRate = previousRate;
            this.rateStep = previousStep;
        } else if (now > this.timestamps[this.index]) {
            // A gap of 400 gives 51200/400 = 128. A gap of 5000 gives 10, which the floor raises
            // to 25. When now is not after the stored time, the preset 300 stays and is capped
            // below.
            this.maxRate = (int) (51200L / (now - this.timestamps[this.index]));
        }

        if (this.maxRate < 25) {
            this.maxRate = 25;
        }

        if (this.maxRate > 256) {
            this.maxRate = 256;
            // Reached only for gaps under 200, so the step lands between 1 and 20; a gap of 100
            // gives rate 256 and step 10.
            this.rateStep = (int) (20L - (now - this.timestamps[this.index]) / 10L);
        }

        if (this.rateStep > 20) {
            this.rateStep = 20;
        }

        this.timestamps[this.index] = now;
        this.index = (this.index + 1) % 10;

        int ticks;
        if (this.rateStep > 1) {
            for (ticks = 0; ticks < 10; ++ticks) {
                if (0L != this.timestamps[ticks]) {
                    // Moving stored times forward shortens each later gap measured from these
                    // slots by rateStep.
                    this.timestamps[ticks] += this.rateStep;
                }
            }
        }

        if (this.rateStep < minStep) {
            this.rateStep = minStep;
        }

        Throttle.pause((long) this.rateStep);

        // count how many times the rate fills the 256-unit accumulator
        for (ticks = 0; this.accumulator < 256; this.accumulator += this.maxRate) {
            ++ticks;
        }

        this.accumulator &= 255;
        return ticks;
    }
}
