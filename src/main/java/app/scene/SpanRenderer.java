/*
 * Mixes the synthesizer's active voices into an int buffer. Each voice's output is cut into spans
 * that end when its samplesUntilUpdate count runs out, and the MidiSynthesizer then updates the
 * voice through renderVoice. For channels with flag bit 4 set and a negative envPosB, writeSpan
 * and skipSpan keep a 20-bit loop phase and restart the voice's sample each time the phase wraps;
 * writeSpan also fades the old sample out and parks it in pending while it is still ramping. mix
 * and skip run the same walk, one writing samples and the other only advancing them. firstChild
 * and nextChild expose each voice's current sample as a child source.
 */
package app.scene;

import mapping.Descriptor;
import mapping.MemberAlias;

@MemberAlias("mj")
public final class SpanRenderer extends AudioSource {
    @MemberAlias("tf")
    @Descriptor(descriptor = "Lby;")
    public static AudioMixer mixer;

    @MemberAlias("ah")
    @Descriptor(descriptor = "Lon;")
    public LinkedNodeList active = new LinkedNodeList();

    @MemberAlias("ar")
    @Descriptor(descriptor = "Lbn;")
    public TimedEventQueue pending = new TimedEventQueue();

    @MemberAlias("at")
    @Descriptor(descriptor = "Lmn;")
    public MidiSynthesizer synth;

    @Descriptor(descriptor = "(Lmn;)V")
    public SpanRenderer(MidiSynthesizer synth) {
        this.synth = synth;
    }

    @MemberAlias("al")
    @Override
    public final void mix(int[] buffer, int offset, int length) {
        // Faded-out samples parked by writeSpan are mixed in first, into the same range.
        this.pending.mix(buffer, offset, length);
        Voice voice = (Voice) this.active.first();
        while (voice != null) {
            // Voices that the synthesizer reports as free are passed over.
            if (!this.synth.isFreeVoice(voice)) {
                int remaining = length;
                int position = offset;
                do {
                    // If the remaining samples fit before the next update, they are written and
                    // the counter drops; e.g. samplesUntilUpdate 300 and length 256 writes 256 and
                    // leaves 44.
                    int span = voice.samplesUntilUpdate;
                    // end marks the end of this voice's range; it is passed on so that a sample
                    // faded out inside writeSpan can sound to the end of the region.
                    int end = position + remaining;
                    if (remaining <= span) {
                        this.writeSpan(voice, buffer, position, remaining, end);
                        voice.samplesUntilUpdate -= remaining;
                        break;
                    }
                    // Otherwise the samples up to the update point are written and renderVoice
                    // handles the rest; the loop rereads samplesUntilUpdate and repeats until
                    // renderVoice returns true.
                    this.writeSpan(voice, buffer, position, span, end);
                    position += voice.samplesUntilUpdate;
                    remaining -= voice.samplesUntilUpdate;
                } while (!this.synth.renderVoice(voice, buffer, position, remaining));
            }
            voice = (Voice) this.active.next();
        }
    }

    @MemberAlias("ap")
    @Override
    public final void skip(int count) {
        // Mirrors mix without output: skipSpan advances the samples, and renderVoice gets a null
        // buffer.
        this.pending.skip(count);
        Voice voice = (Voice) this.active.first();
        while (voice != null) {
            if (!this.synth.isFreeVoice(voice)) {
                int remaining = count;
                do {
                    int span = voice.samplesUntilUpdate;
                    if (remaining <= span) {
                        this.skipSpan(voice, remaining);
                        voice.samplesUntilUpdate -= remaining;
                        break;
                    }
                    this.skipSpan(voice, span);
                    remaining -= voice.samplesUntilUpdate;
                } while (!this.synth.renderVoice(voice, null, 0, remaining));
            }
            voice = (Voice) this.active.next();
        }
    }

    @MemberAlias("au")
    @Descriptor(descriptor = "()Lbk;")
    @Override
    public final AudioSource firstChild() {
        // Uses the same active-list cursor as nextChild, so firstChild must start a walk before
        // nextChild continues it.
        Voice voice = (Voice) this.active.first();
        if (voice == null) {
            return null;
        }

        AudioSource source = voice.sampleVoice;
        if (source == null) {
            // Voices with no sampleVoice are passed over; nextChild keeps walking the list from the
            // current position.
            return this.nextChild();
        }

        return source;
    }

    @MemberAlias("ac")
    @Override
    public final int weight() {
        return 0;
    }

    @MemberAlias("aa")
    @Descriptor(descriptor = "()Lbk;")
    @Override
    public final AudioSource nextChild() {
        while (true) {
            Voice voice = (Voice) this.active.next();
            if (voice == null) {
                return null;
            }

            AudioSource source = voice.sampleVoice;
            if (source != null) {
                return source;
            }
        }
    }

    @MemberAlias("at")
    @Descriptor(descriptor = "(Lmw;[IIIII)V")
    public final void writeSpan(Voice voice, int[] dest, int index, int count, int nextIndex) {
        int[] channelFlags = this.synth.channelFlags;
        int channel = voice.channel;

        // Without channel flag bit 4, or with envPosB at zero or above, the sample plays straight
        // through with no loop-phase tracking.
        if ((channelFlags[channel] & 4) == 0 || voice.envPosB >= 0) {
            voice.sampleVoice.mix(dest, index, count);
            return;
        }

        // step is the phase gained per output sample; integer division drops any remainder.
        int step = this.synth.fineTuningFactor[channel] / AudioMixer.globalRate;

        while (true) {
            // samples left until the 20-bit loop phase wraps around
            int samplesToWrapTarget = (step + 1048575 - voice.loopPhase) / step;
            if (samplesToWrapTarget > count) {
                // When there is no wrap within this span, the phase advances by count steps and
                // the whole span is written.
                voice.loopPhase = step * count + voice.loopPhase;
                voice.sampleVoice.mix(dest, index, count);
                return;
            }

            voice.sampleVoice.mix(dest, index, samplesToWrapTarget);
            index += samplesToWrapTarget;
            count -= samplesToWrapTarget;
            // Subtracting 2^20 keeps the phase in range after the wrap; continuing the example,
            // 1000 - 1048576 + 1048000 = 424.
            voice.loopPhase = samplesToWrapTarget * step - 1048576 + voice.loopPhase;

            // restart the sample and fade the previous one out
            SampleVoice oldVoice = voice.sampleVoice;
            // The fade lasts a hundredth of a second at globalRate, capped at 262144 / step, which
            // is a quarter of the phase cycle; e.g. a rate of 22050 gives 220, cut to 131 when
            // step is 2000.
            int fadeSamples = AudioMixer.globalRate / 100;

            if (fadeSamples > 262144 / step) {
                fadeSamples = 262144 / step;
            }

            // With no chorus level, the new sample copies the old one's rate, volume and pan.
            // Otherwise it starts silent, updateVoiceVolume is applied, and it ramps over
            // fadeSamples to the old volume while holding a lock on the new sample.
            if (this.synth.chorusLevel[channel] == 0) {
                voice.sampleVoice = SampleVoice.createLooped(voice.sample, oldVoice.getAbsRate(), oldVoice.getVolume(), oldVoice.getPan());
            } else {
                int loopStart = oldVoice.getAbsRate();
                int pan = oldVoice.getPan();
                voice.sampleVoice = SampleVoice.createLooped(voice.sample, loopStart, 0, pan);
                this.synth.updateVoiceVolume(voice, voice.instrument.pitchValues[voice.key] < 0);

                SampleVoice newVoice = voice.sampleVoice;
                int targetVolume = oldVoice.getVolume();
                synchronized (newVoice) {
                    newVoice.rampTo(fadeSamples, targetVolume, newVoice.getPan());
                }
            }

            // A negative pitch value for the key gives the new sample a loop count of -1.
            if (voice.instrument.pitchValues[voice.key] < 0) {
                voice.sampleVoice.setLoopCount(-1);
            }

            // The old sample fades while mixing from here to nextIndex; if it is still ramping
            // afterwards it goes to pending, so later mix calls finish it.
            oldVoice.setRampLength(fadeSamples);
            oldVoice.mix(dest, index, nextIndex - index);
            if (oldVoice.isRamping()) {
                this.pending.addNode(oldVoice);
            }
        }
    }

    @MemberAlias("ah")
    @Descriptor(descriptor = "(Lmw;II)V")
    public final void skipSpan(Voice voice, int count) {
        int[] channelFlags = this.synth.channelFlags;
        int channel = voice.channel;

        // The looping condition is the same as in writeSpan, but here a wrap restarts the sample
        // without any fade.
        if ((channelFlags[channel] & 4) != 0 && voice.envPosB < 0) {
            int step = this.synth.fineTuningFactor[channel] / AudioMixer.globalRate;
            int accumulator = voice.loopPhase;
            int samplesToWrapTarget = (step + 1048575 - accumulator) / step;
            // The phase is advanced and masked back to 20 bits, with + and * binding before &;
            // e.g. 1048000 + 1000 * 10 = 1058000 becomes 9424.
            voice.loopPhase = accumulator + step * count & 1048575;

            if (samplesToWrapTarget <= count) {
                if (this.synth.chorusLevel[channel] == 0) {
                    voice.sampleVoice = SampleVoice.createLooped(voice.sample, voice.sampleVoice.getAbsRate(), voice.sampleVoice.getVolume(), voice.sampleVoice.getPan());
                } else {
                    voice.sampleVoice = SampleVoice.createLooped(voice.sample, voice.sampleVoice.getAbsRate(), 0, voice.sampleVoice.getPan());
                    this.synth.updateVoiceVolume(voice, voice.instrument.pitchValues[voice.key] < 0);
                }

                if (voice.instrument.pitchValues[voice.key] < 0) {
                    voice.sampleVoice.setLoopCount(-1);
                }

                // consumed is the number of samples elapsed since the wrap, here 9424 / 1000 = 9,
                // and the new sample skips that many.
                int consumed = voice.loopPhase / step;
                voice.sampleVoice.skip(consumed);
                return;
            }
        }

        // No restart is needed here, so the current sample just skips count samples.
        voice.sampleVoice.skip(count);
    }
}
