/*
 * Produces an envelope that steps through (time, value) points linearly, with times and values as
 * unsigned 16-bit units scaled over a run of samples. The default is a ramp from (0, 0) to (65535,
 * 65535). readHeader and readPoints load the points. reset must be called before each run, because
 * nextSample keeps its position in fields.
 */
package app.scene;

import app.annotations.Descriptor;
import app.annotations.MemberAlias;

@MemberAlias("bh")
public final class PiecewiseEnvelope {

    @MemberAlias("at")
    public int pointCount = 2;
    @MemberAlias("ah")
    public int[] pointTimes;
    @MemberAlias("ar")
    public int[] pointValues;
    @MemberAlias("ao")
    public int initialValue;
    @MemberAlias("ab")
    public int finalValue;
    @MemberAlias("au")
    public int loopMode;
    @MemberAlias("aa")
    public int lastSample;
    @MemberAlias("ac")
    public int segmentIndex;
    @MemberAlias("al")
    public int stepSize;
    @MemberAlias("az")
    public int phase;
    @MemberAlias("ap")
    public int sampleCount;

    public PiecewiseEnvelope() {
        this.pointTimes = new int[this.pointCount];
        this.pointValues = new int[this.pointCount];
        this.pointTimes[0] = 0;
        this.pointTimes[1] = 65535;
        this.pointValues[0] = 0;
        this.pointValues[1] = 65535;
    }

    /**
     * Values are held as 16.16-style fixed point (<<15); unsigned shorts shifted this way still
     * fit in an int. When a segment ends, the next point's sample index is
     * time/65536*totalSamples, and the step is the value change spread over the remaining samples.
     * The segment index stops at the last point. Example with the default points and 100 samples:
     * lastSample is 99 and the value rises by about 662 per sample from 0. The method returns the
     * value from before the step.
     */
    @MemberAlias("ao")
    public final int nextSample(int totalSamples) {
        if (this.sampleCount >= this.lastSample) {
            this.phase = this.pointValues[this.segmentIndex++] << 15;
            if (this.segmentIndex >= this.pointCount) {
                this.segmentIndex = this.pointCount - 1;
            }
            this.lastSample = (int) ((double) this.pointTimes[this.segmentIndex] / 65536.0D * (double) totalSamples);
            if (this.lastSample > this.sampleCount) {
                this.stepSize = ((this.pointValues[this.segmentIndex] << 15) - this.phase) / (this.lastSample - this.sampleCount);
            }
        }
        this.phase += this.stepSize;
        this.sampleCount++;
        return this.phase - this.stepSize >> 15;
    }

    @MemberAlias("at")
    @Descriptor(descriptor = "(Luj;)V")
    public final void readHeader(ByteReader buffer) {
        // The layout is a loop-mode byte, two ints, then the point list.
        this.loopMode = buffer.readUnsignedByte();
        this.initialValue = buffer.readInt();
        this.finalValue = buffer.readInt();
        this.readPoints(buffer);
    }

    @MemberAlias("ah")
    @Descriptor(descriptor = "(Luj;)V")
    public final void readPoints(ByteReader buffer) {
        // The point list is a count byte followed by, for each point, an unsigned-short time and
        // an unsigned-short value.
        this.pointCount = buffer.readUnsignedByte();
        this.pointTimes = new int[this.pointCount];
        this.pointValues = new int[this.pointCount];

        for (int i = 0; i < this.pointCount; i++) {
            this.pointTimes[i] = buffer.readUnsignedShort();
            this.pointValues[i] = buffer.readUnsignedShort();
        }
    }

    @MemberAlias("ar")
    public final void reset() {
        this.lastSample = 0;
        this.segmentIndex = 0;
        this.stepSize = 0;
        this.phase = 0;
        this.sampleCount = 0;
    }
}
