/*
 * Parses a synthesized sound of up to ten channels, each an Oscillator with envelopes, operators,
 * timing and a filter, and renders it into an 8-bit PcmSample. load fetches and parses one archive
 * file. toPcmSample renders each present channel into the static Oscillator.sampleBuffer and then
 * mixes it into the output at that channel's offset, clipping as it adds. trimSilence moves every
 * channel offset and the loop points earlier by the largest common multiple of 20 that keeps them
 * non-negative. Rendering works in static scratch arrays of Oscillator and Filter, so two renders
 * must not run at the same time.
 */
package app.scene;

import java.util.Objects;

@mapping.MemberAlias("bo")
public final class SoundEffect {
    @mapping.MemberAlias("ah")
    @mapping.Descriptor(descriptor = "[Lcq;")
    public Oscillator[] channels;
    @mapping.MemberAlias("ar")
    public int startSample;
    @mapping.MemberAlias("ao")
    public int endSample;

    /**
     * Reads ten channel slots in order; a slot whose first byte is 0 stays null and uses only that
     * byte. The loop start and end follow the last slot.
     */
    @mapping.Descriptor(descriptor = "(Luj;)V")
    public SoundEffect(ByteReader in) {
        this.channels = new Oscillator[10];
        for (int channel = 0; channel < 10; channel++) {
            int test = in.readUnsignedByte();
            if (test != 0) {
                // The presence byte is also the first byte of envelope A's data, so the position
                // steps back before reading it. The same peek-and-rewind decides whether each
                // optional pair, C/D, E/F and G/H, follows; the two envelopes of a pair are
                // present or absent together.
                in.position--;
                this.channels[channel] = new Oscillator();
                Oscillator osc = this.channels[channel];
                Objects.requireNonNull(osc);
                // A and B are always read: in the render, A's output scales each operator's phase
                // step and B's scales its level.
                osc.envelopeA = new PiecewiseEnvelope();
                osc.envelopeA.readHeader(in);
                osc.envelopeB = new PiecewiseEnvelope();
                osc.envelopeB.readHeader(in);
                test = in.readUnsignedByte();
                if (test != 0) {
                    in.position--;
                    osc.envelopeC = new PiecewiseEnvelope();
                    osc.envelopeC.readHeader(in);
                    osc.envelopeD = new PiecewiseEnvelope();
                    osc.envelopeD.readHeader(in);
                }

                test = in.readUnsignedByte();
                if (test != 0) {
                    in.position--;
                    osc.envelopeE = new PiecewiseEnvelope();
                    osc.envelopeE.readHeader(in);
                    osc.envelopeF = new PiecewiseEnvelope();
                    osc.envelopeF.readHeader(in);
                }

                test = in.readUnsignedByte();
                if (test != 0) {
                    in.position--;
                    osc.envelopeG = new PiecewiseEnvelope();
                    osc.envelopeG.readHeader(in);
                    osc.envelopeH = new PiecewiseEnvelope();
                    osc.envelopeH.readHeader(in);
                }

                // Operator entries follow until a zero level or ten entries; each is a level, a
                // signed ratio and a detune. Slots after the terminator are not written here.
                for (int index = 0; index < 10; index++) {
                    test = in.readSmart();
                    if (test == 0) {
                        break;
                    }
                    osc.operatorLevels[index] = test;
                    osc.operatorRatios[index] = in.readSignedSmart();
                    osc.operatorDetunes[index] = in.readSmart();
                }

                // attack and decay drive the echo; peak is the channel's rendered length and
                // release its offset in the mixed output, both scaled later by 22050/1000.
                osc.attack = in.readSmart();
                osc.decay = in.readSmart();
                osc.peak = in.readUnsignedShort();
                osc.release = in.readUnsignedShort();
                osc.lfo = new Filter();
                osc.filter = new PiecewiseEnvelope();
                Filter lfo = osc.lfo;
                Objects.requireNonNull(lfo);
                // One byte packs the two filter orders, the high nibble for orders[0] and the low
                // one for orders[1]: 0x21 gives 2 and 1. A zero byte means no filter data follows.
                int envelope = in.readUnsignedByte();
                lfo.orders[0] = envelope >> 4;
                lfo.orders[1] = envelope & 0xf;
                if (envelope != 0) {
                    lfo.limits[0] = in.readUnsignedShort();
                    lfo.limits[1] = in.readUnsignedShort();
                    // This byte is a mask of which second-set coefficient pairs are stored; the
                    // others copy the first set.
                    envelope = in.readUnsignedByte();

                    int i;
                    int j;
                    for (i = 0; i < 2; i++) {
                        for (j = 0; j < lfo.orders[i]; j++) {
                            lfo.coefficientsA[i][0][j] = in.readUnsignedShort();
                            lfo.coefficientsB[i][0][j] = in.readUnsignedShort();
                        }
                    }

                    for (i = 0; i < 2; i++) {
                        for (j = 0; j < lfo.orders[i]; j++) {
                            // Bit 4 * i + j selects pair j of direction i: i = 1, j = 2 tests bit
                            // 6 (0x40).
                            if ((envelope & 1 << i * 4 << j) != 0) {
                                lfo.coefficientsA[i][1][j] = in.readUnsignedShort();
                                lfo.coefficientsB[i][1][j] = in.readUnsignedShort();
                            } else {
                                lfo.coefficientsA[i][1][j] = lfo.coefficientsA[i][0][j];
                                lfo.coefficientsB[i][1][j] = lfo.coefficientsB[i][0][j];
                            }
                        }
                    }

                    // Filter envelope points are stored only when some second-set pair differs or
                    // the two limits differ.
                    if (envelope != 0 || lfo.limits[1] != lfo.limits[0]) {
                        osc.filter.readPoints(in);
                    }
                } else {
                    lfo.limits[0] = lfo.limits[1] = 0;
                }
            }
        }

        // The loop start and end are in the same units as peak and release.
        this.startSample = in.readUnsignedShort();
        this.endSample = in.readUnsignedShort();
    }

    @mapping.MemberAlias("at")
    @mapping.Descriptor(descriptor = "(Lol;II)Lbo;")
    public static SoundEffect load(Archive arc, int tableID, int fileID) {
        byte[] data = arc.getFile(tableID, fileID, null);
        if (data == null) {
            return null;
        }
        return new SoundEffect(new ByteReader(data));
    }

    /**
     * The output length is the largest peak + release over present channels, scaled by 22050/1000:
     * peak 500 with release 100 gives 600, so 13230 bytes, all starting at zero.
     */
    @mapping.MemberAlias("ah")
    @mapping.Descriptor(descriptor = "()Lbt;")
    public final PcmSample toPcmSample() {
        int count = 0;

        int sampleIndex;
        for (sampleIndex = 0; sampleIndex < 10; sampleIndex++) {
            if (this.channels[sampleIndex] != null && this.channels[sampleIndex].peak + this.channels[sampleIndex].release > count) {
                count = this.channels[sampleIndex].peak + this.channels[sampleIndex].release;
            }
        }

        // With no channels, or only zero totals, the result is an empty sample that still carries
        // the scaled loop points.
        if (count == 0) {
            return new PcmSample(new byte[0], this.startSample * 22050 / 1000, this.endSample * 22050 / 1000);
        } else {
            int sampleLength = count * 22050 / 1000;
            byte[] data = new byte[sampleLength];

            int channel;
            for (sampleIndex = 0; sampleIndex < 10; sampleIndex++) {
                if (this.channels[sampleIndex] != null) {
                    // startSample is this channel's rendered length and fadeOutSample the index in
                    // data where mixing begins. Both are rounded down and their sum is at most the
                    // total, so every write lands inside data.
                    int startSample = this.channels[sampleIndex].peak * 22050 / 1000;
                    int fadeOutSample = this.channels[sampleIndex].release * 22050 / 1000;
                    Oscillator synthesizer = this.channels[sampleIndex];
                    channel = this.channels[sampleIndex].peak;
                    Objects.requireNonNull(synthesizer);
                    // The shared buffer is cleared only over this channel's length, which is the
                    // only range read back.
                    ArrayUtil.clear(Oscillator.sampleBuffer, startSample);
                    int[] synthesis;
                    // A peak below 10 mixes silence, because the cleared buffer is used as is.
                    if (channel < 10) {
                        synthesis = Oscillator.sampleBuffer;
                    } else {
                        Oscillator synth = this.channels[sampleIndex];
                        // period is samples per unit of peak, about 22.05: peak 500 renders 11025
                        // samples.
                        double period = (double) startSample / ((double) channel + 0.0D);
                        int cycleA = 0;
                        int dropA = 0;
                        int dropB = 0;
                        int cycleB = 0;
                        synth.envelopeA.reset();
                        synth.envelopeB.reset();
                        if (synth.envelopeC != null) {
                            synth.envelopeC.reset();
                            synth.envelopeD.reset();
                            // C's range and start set the phase step of the modulator added to A's
                            // output, with D giving its depth; E and F do the same for the
                            // modulator on B's output.
                            cycleA = (int) ((double) (synth.envelopeC.finalValue - synth.envelopeC.initialValue) * 32.768D / period);
                            dropA = (int) ((double) synth.envelopeC.initialValue * 32.768D / period);
                        }

                        if (synth.envelopeE != null) {
                            synth.envelopeE.reset();
                            synth.envelopeF.reset();
                            cycleB = (int) ((double) (synth.envelopeE.finalValue - synth.envelopeE.initialValue) * 32.768D / period);
                            dropB = (int) ((double) synth.envelopeE.initialValue * 32.768D / period);
                        }

                        // Only operators 0 to 4 are rendered. Each starts at phase 0 and is
                        // delayed by detune times period samples. Its level goes from a percentage
                        // to a 16384 scale, so 50 gives 8192. Its phase step combines A's range,
                        // scaled by the constant raised to the operator's ratio, with A's start.
                        for (int carrier = 0; carrier < 5; carrier++) {
                            if (synth.operatorLevels[carrier] != 0) {
                                Oscillator.phases[carrier] = 0;
                                Oscillator.steps[carrier] = (int) ((double) synth.operatorDetunes[carrier] * period);
                                Oscillator.levels[carrier] = (synth.operatorLevels[carrier] << 14) / 100;
                                Oscillator.delays[carrier] = (int) ((double) (synth.envelopeA.finalValue - synth.envelopeA.initialValue) * 32.768D * Math.pow(1.0057929410678534D, (double) synth.operatorRatios[carrier]) / period);
                                Oscillator.gains[carrier] = (int) ((double) synth.envelopeA.initialValue * 32.768D / period);
                            }
                        }

                        int phaseA = 0;
                        int phaseB = 0;
                        for (int sample = 0; sample < startSample; sample++) {
                            int pitch = synth.envelopeA.nextSample(startSample);
                            int bendRate = synth.envelopeB.nextSample(startSample);
                            int trans;
                            if (synth.envelopeC != null) {
                                trans = synth.envelopeC.nextSample(startSample);
                                // The modulator's output is halved before it is added to A's
                                // value; phaseA then advances by its base step plus C's share.
                                pitch += synth.waveform(phaseA, synth.envelopeD.nextSample(startSample), synth.envelopeC.loopMode) >> 1;
                                phaseA = phaseA + dropA + (trans * cycleA >> 16);
                            }

                            if (synth.envelopeE != null) {
                                trans = synth.envelopeE.nextSample(startSample);
                                // The halved waveform is centred on 32768 and scales bendRate over
                                // 32768, so a zero waveform leaves bendRate unchanged.
                                bendRate = ((synth.waveform(phaseB, synth.envelopeF.nextSample(startSample), synth.envelopeE.loopMode) >> 1) + 32768) * bendRate >> 15;
                                phaseB = phaseB + dropB + (trans * cycleB >> 16);
                            }

                            for (int carrier = 0; carrier < 5; carrier++) {
                                if (synth.operatorLevels[carrier] != 0) {
                                    // Each operator writes detune-delayed, so writes past the end
                                    // are dropped, and its phase advances only when it writes.
                                    int offsetSample = Oscillator.steps[carrier] + sample;
                                    if (offsetSample < startSample) {
                                        int[] target = Oscillator.sampleBuffer;
                                        int old = target[offsetSample];
                                        target[offsetSample] = synth.waveform(Oscillator.phases[carrier], Oscillator.levels[carrier] * bendRate >> 15, synth.envelopeA.loopMode) + old;
                                        Oscillator.phases[carrier] += (Oscillator.delays[carrier] * pitch >> 16) + Oscillator.gains[carrier];
                                    }
                                }
                            }
                        }

                        // gate: alternately mutes and passes the signal, starting muted
                        if (synth.envelopeG != null) {
                            synth.envelopeG.reset();
                            synth.envelopeH.reset();
                            int counter = 0;
                            boolean on = true;

                            // counter gains 256 per sample. The state flips when counter reaches
                            // G's start plus G's range scaled by G's output while muting, or by
                            // H's output while passing, over 256. With range 0 and start 512 it
                            // flips every second sample.
                            for (int hold = 0; hold < startSample; hold++) {
                                int sampleRate = synth.envelopeG.nextSample(startSample);
                                int sample = synth.envelopeH.nextSample(startSample);
                                int threshold;
                                int off;
                                if (on) {
                                    threshold = synth.envelopeG.finalValue - synth.envelopeG.initialValue;
                                    threshold = threshold * sampleRate >> 8;
                                    off = synth.envelopeG.initialValue;
                                } else {
                                    threshold = synth.envelopeG.finalValue - synth.envelopeG.initialValue;
                                    threshold = threshold * sample >> 8;
                                    off = synth.envelopeG.initialValue;
                                }

                                counter += 256;
                                if (counter >= threshold + off) {
                                    counter = 0;
                                    on = !on;
                                }

                                if (on) {
                                    Oscillator.sampleBuffer[hold] = 0;
                                }
                            }
                        }

                        // echo of the signal delayed by the attack time
                        if (synth.attack > 0 && synth.decay > 0) {
                            // Samples are processed upward in place, so the value read at sample -
                            // delay has already passed through this step and the echo repeats.
                            int delay = (int) ((double) synth.attack * period);
                            for (int sample = delay; sample < startSample; sample++) {
                                int smoothed = Smoother.smooth(Oscillator.sampleBuffer[sample - delay], synth.decay, 100, Oscillator.sampleBuffer[sample]);
                                Oscillator.sampleBuffer[sample] = smoothed;
                            }
                        }

                        // trans counts the forward terms and computelimit the feedback terms; the
                        // loops read Filter.gain and Filter.coefficients after each computeOrder
                        // call. Each output overwrites sampleBuffer[n]: entries above n are still
                        // input, and entries below n are already output.
                        if (synth.lfo.orders[0] > 0 || synth.lfo.orders[1] > 0) {
                            synth.filter.reset();
                            int sample = synth.filter.nextSample(startSample + 1);
                            int trans = synth.lfo.computeOrder(0, (float) sample / 65536.0F);
                            int computelimit = synth.lfo.computeOrder(1, (float) sample / 65536.0F);
                            // A buffer shorter than both counts together is left unfiltered.
                            if (startSample >= trans + computelimit) {
                                int offsetSample;
                                int execute;
                                int oscil;
                                // Warm-up: each of the first computelimit outputs uses only as
                                // many feedback terms as there are earlier outputs.
                                for (offsetSample = 0; offsetSample < computelimit && offsetSample + trans < startSample; offsetSample++) {
                                    execute = (int) ((long) Oscillator.sampleBuffer[offsetSample + trans] * Filter.gain >> 16);

                                    for (oscil = 0; oscil < trans; oscil++) {
                                        execute += (int) ((long) Oscillator.sampleBuffer[offsetSample + trans - 1 - oscil] * Filter.coefficients[0][oscil] >> 16);
                                    }

                                    for (oscil = 0; oscil < offsetSample; oscil++) {
                                        execute -= (int) ((long) Oscillator.sampleBuffer[offsetSample - 1 - oscil] * Filter.coefficients[1][oscil] >> 16);
                                    }

                                    Oscillator.sampleBuffer[offsetSample] = execute;
                                    sample = synth.filter.nextSample(startSample + 1);
                                }

                                int readlimit = 128;

                                // filter coefficients are recomputed every 128 samples
                                while (true) {
                                    // A block ends 128 samples on, and never past length - trans,
                                    // where the forward terms would read beyond the buffer.
                                    if (readlimit > startSample - trans) {
                                        readlimit = startSample - trans;
                                    }

                                    for (; offsetSample < readlimit; offsetSample++) {
                                        execute = (int) ((long) Oscillator.sampleBuffer[offsetSample + trans] * Filter.gain >> 16);

                                        for (oscil = 0; oscil < trans; oscil++) {
                                            execute += (int) ((long) Oscillator.sampleBuffer[offsetSample + trans - 1 - oscil] * Filter.coefficients[0][oscil] >> 16);
                                        }

                                        for (oscil = 0; oscil < computelimit; oscil++) {
                                            execute -= (int) ((long) Oscillator.sampleBuffer[offsetSample - 1 - oscil] * Filter.coefficients[1][oscil] >> 16);
                                        }

                                        Oscillator.sampleBuffer[offsetSample] = execute;
                                        sample = synth.filter.nextSample(startSample + 1);
                                    }

                                    // Tail: the gain term is dropped, and so are forward terms
                                    // that would read past the end; with length 1000 and trans 2,
                                    // output 999 uses only input 999.
                                    if (offsetSample >= startSample - trans) {
                                        for (; offsetSample < startSample; offsetSample++) {
                                            execute = 0;

                                            for (oscil = offsetSample + trans - startSample; oscil < trans; oscil++) {
                                                execute += (int) ((long) Oscillator.sampleBuffer[offsetSample + trans - 1 - oscil] * Filter.coefficients[0][oscil] >> 16);
                                            }

                                            for (oscil = 0; oscil < computelimit; oscil++) {
                                                execute -= (int) ((long) Oscillator.sampleBuffer[offsetSample - 1 - oscil] * Filter.coefficients[1][oscil] >> 16);
                                            }

                                            Oscillator.sampleBuffer[offsetSample] = execute;
                                            synth.filter.nextSample(startSample + 1);
                                        }
                                        break;
                                    }

                                    // The orders are recomputed from the filter envelope's latest
                                    // output before the next block.
                                    trans = synth.lfo.computeOrder(0, (float) sample / 65536.0F);
                                    computelimit = synth.lfo.computeOrder(1, (float) sample / 65536.0F);
                                    readlimit += 128;
                                }
                            }
                        }

                        // Clamps to the signed 16-bit range before the shift down to 8 bits.
                        for (int index = 0; index < startSample; index++) {
                            if (Oscillator.sampleBuffer[index] < -32768) {
                                Oscillator.sampleBuffer[index] = -32768;
                            }

                            if (Oscillator.sampleBuffer[index] > 32767) {
                                Oscillator.sampleBuffer[index] = 32767;
                            }
                        }

                        synthesis = Oscillator.sampleBuffer;
                    }

                    // mix into the 8-bit output, clipping on overflow
                    for (int sample = 0; sample < startSample; sample++) {
                        // The 16-bit value is shifted down by 8 and added to what earlier channels
                        // left at that index.
                        int sampleValue = synthesis[sample] >> 8;
                        int offsetSample = sample + fadeOutSample;
                        int finalSampleValue = sampleValue + data[offsetSample];
                        // The mask test is non-zero only outside -128 to 127; then the sign shift
                        // XOR 127 gives 127 for positives and -128 for negatives, so 200 becomes
                        // 127 and -300 becomes -128.
                        if ((finalSampleValue + 128 & -256) != 0) {
                            finalSampleValue = finalSampleValue >> 31 ^ 127;
                        }

                        data[offsetSample] = (byte) finalSampleValue;
                    }
                }
            }

            // The loop points use the same 22050/1000 scaling as the length.
            return new PcmSample(data, this.startSample * 22050 / 1000, this.endSample * 22050 / 1000);
        }
    }

    /**
     * Takes the smallest release / 20 over present channels, and also startSample / 20 when
     * startSample < endSample. It moves them all earlier by that many 20s and returns the count.
     * No channel is mixed below the smallest release, so this drops shared leading silence:
     * releases 100 and 250 with no loop give 5, and they become 0 and 150.
     */
    @mapping.MemberAlias("ar")
    public final int trimSilence() {
        int minimum = 9999999;

        int trimSamples;
        for (trimSamples = 0; trimSamples < 10; trimSamples++) {
            if (this.channels[trimSamples] != null && this.channels[trimSamples].release / 20 < minimum) {
                minimum = this.channels[trimSamples].release / 20;
            }
        }

        if (this.startSample < this.endSample && this.startSample / 20 < minimum) {
            minimum = this.startSample / 20;
        }

        // With no channel and no loop, or when any counted value is below 20, nothing changes and
        // 0 is returned.
        if (minimum == 9999999) {
            return 0;
        } else if (minimum == 0) {
            return 0;
        } else {
            for (trimSamples = 0; trimSamples < 10; trimSamples++) {
                if (this.channels[trimSamples] != null) {
                    this.channels[trimSamples].release -= minimum * 20;
                }
            }

            // The end moves with the start so the loop keeps its length; loop points with start
            // not below end are left alone.
            if (this.startSample < this.endSample) {
                this.startSample -= minimum * 20;
                this.endSample -= minimum * 20;
            }

            return minimum;
        }
    }
}
