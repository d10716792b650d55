/*
 * Mixes one 8-bit PCM sample into an int mix buffer, either as one channel or as two interleaved
 * channels, by stepping a 24.8 fixed-point position by a signed rate each output frame and
 * linearly interpolating between neighbouring samples. mix writes frames through mixForward and
 * mixReverse, and skip advances the position without writing. After each pass, both handle the
 * loop edges: no loop, counted or endless loops, plain wrap or ping-pong mirroring with a flipped
 * rate. Volume and pan changes run as per-frame ramps set up by rampTo or setRampLength, and
 * prepareRamp closes any gap left by truncated step sizes with unit steps. mix, skip and the
 * volume, ramp and loop setters are synchronized on the voice, so these settings change between
 * buffer fills, not during one; the end of playback or of a fade-out is reported through
 * onStateChanged.
 */
package app.scene;

import Obfuscation.Descriptor;
import Obfuscation.MemberAlias;

/**
 * A leaf audio source that owns all of its playback, loop and gain state; the gains live in three
 * current values (volume, leftGain, rightGain), each paired with a per-frame step and a target.
 */
@MemberAlias("bb")
public final class SampleVoice extends AudioSource {
    /**
     * Current gain for single-channel mixing. It equals targetVolume except while a ramp is
     * running, and it is kept stepped in two-channel mode as well, so switching modes stays
     * consistent.
     */
    @MemberAlias("ab")
    public int volume;
    /**
     * Current gain for the first interleaved channel, derived from volume and pan by the static
     * leftGain and stepped by leftGainStep during a ramp.
     */
    @MemberAlias("au")
    public int leftGain;
    /**
     * Current gain for the second interleaved channel, derived by the static rightGain and stepped
     * by rightGainStep during a ramp.
     */
    @MemberAlias("aa")
    public int rightGain;
    /**
     * A negative value loops without end, zero plays through to the edge of the data, and a
     * positive value counts the passes left; each wrap, or each reflection in ping-pong mode, uses
     * one.
     */
    @MemberAlias("ac")
    public int loopCount;
    /**
     * Frames left in the current ramp, where zero means the gains are steady. Inside mixForward
     * and mixReverse it briefly holds an absolute buffer index instead.
     */
    @MemberAlias("av")
    public int rampRemaining;
    /**
     * Per-frame increment of volume during a ramp: a truncated delta/duration from rampTo or
     * setRampLength, or -1, 0 or 1 from prepareRamp.
     */
    @MemberAlias("ax")
    public int volumeStep;
    /**
     * Per-frame increment of leftGain during a ramp, set in the same places as volumeStep.
     */
    @MemberAlias("as")
    public int leftGainStep;
    /**
     * Per-frame increment of rightGain during a ramp, set in the same places as volumeStep.
     */
    @MemberAlias("ay")
    public int rightGainStep;
    /**
     * Loop start as a whole sample index; it is shifted left by 8 to compare with position.
     */
    @MemberAlias("al")
    public int loopStart;
    /**
     * Loop end as a whole sample index and exclusive: data[loopEnd - 1] is the last sample in the
     * loop.
     */
    @MemberAlias("az")
    public int loopEnd;
    /**
     * When set, reaching either loop edge mirrors the position back inside and negates rate
     * instead of wrapping around.
     */
    @MemberAlias("ap")
    public boolean pingPong;
    /**
     * Signed 24.8 step added to position for each output frame. A value of 256 reads one sample
     * per frame, 128 reads half a sample, and negative values play backward; only plus or minus
     * 256 on a whole-sample position takes the path without interpolation.
     */
    @MemberAlias("ah")
    public int rate;
    /**
     * Gain the current ramp is heading for; Integer.MIN_VALUE marks a fade to silence after which
     * the voice ends.
     */
    @MemberAlias("ar")
    public int targetVolume;
    /**
     * Pan used with targetVolume to derive both channel gains; 8192 gives both channels the
     * unscaled volume.
     */
    @MemberAlias("ao")
    public int targetPan;
    // Sample position in 24.8 fixed point
    @MemberAlias("at")
    public int position;

    /**
     * Copies the loop settings from the sample, starts at sample 0 with loopCount left at zero (so
     * the sample plays once), uses pan 8192 and snaps the current gains to the target.
     */
    @Descriptor(
            descriptor = "(Lbt;II)V"
    )
    public SampleVoice(PcmSample sample, int rate, int targetVolume) {
        this.sample = sample;
        this.loopStart = sample.loopStart;
        this.loopEnd = sample.loopEnd;
        this.pingPong = sample.pingPong;
        this.rate = rate;
        this.targetVolume = targetVolume;
        this.targetPan = 8192;
        this.position = 0;
        this.updateGains();
    }

    /**
     * Same as the three-argument constructor but with an explicit pan. updateGains runs last so
     * that the very first mixed frame already uses the target gains.
     */
    @Descriptor(
            descriptor = "(Lbt;III)V"
    )
    public SampleVoice(PcmSample sample, int rate, int targetVolume, int targetPan) {
        this.sample = sample;
        this.loopStart = sample.loopStart;
        this.loopEnd = sample.loopEnd;
        this.pingPong = sample.pingPong;
        this.rate = rate;
        this.targetVolume = targetVolume;
        this.targetPan = targetPan;
        this.position = 0;
        this.updateGains();
    }

    /**
     * Scales volume by sqrt((16384 - pan) / 8192) and rounds it, since the constant is 1/8192. Pan
     * 8192 returns volume, pan 0 turns 1000 into 1414, and pan 16384 gives 0; a negative pan
     * returns the volume unscaled.
     */
    @MemberAlias("at")
    public static int leftGain(int volume, int pan) {
        if (pan >= 0) {
            volume = (int) (Math.sqrt(0.0001220703125D * (double) (16384 - pan)) * (double) volume + 0.5D);
        }
        return volume;
    }

    /**
     * Returns null when the sample has no data, and otherwise a voice that uses rate, volume and
     * pan as given, with no scaling. It leaves loopCount at zero.
     */
    @MemberAlias("ao")
    @Descriptor(
            descriptor = "(Lbt;III)Lbb;"
    )
    public static SampleVoice createLooped(PcmSample sample, int rate, int volume, int pan) {
        PcmSample source = sample;
        if (sample.data == null || sample.data.length == 0) {
            source = null;
        }

        if (source == null) {
            return null;
        } else {
            return new SampleVoice(source, rate, volume, pan);
        }
    }

    /**
     * Returns null for empty data; otherwise it derives a rate from the sample's rate and the
     * mixer's global rate, scales volume by 64 and uses pan 8192.
     */
    @MemberAlias("ar")
    @Descriptor(
            descriptor = "(Lbt;II)Lbb;"
    )
    public static SampleVoice createWithRate(PcmSample sample, int volume) {
        PcmSample source = sample;
        if (sample.data == null || sample.data.length == 0) {
            source = null;
        }

        if (source == null) {
            return null;
        } else {
            // Works out to 256 * sampleRate / globalRate, because the two factors of 100 cancel.
            // For example, 11025 over 22050 gives 128, half a sample per frame; the numerator is
            // built in long.
            int scaledRate = (int) (256L * (long) sample.sampleRate * 100L / (AudioMixer.globalRate * 100));
            // For example, a volume of 64 becomes 4096.
            int scaledVolume = volume << 6;
            return new SampleVoice(source, scaledRate, scaledVolume);
        }
    }

    /**
     * Scales volume by sqrt(pan / 8192) and rounds it. Pan 16384 turns 1000 into 1414, pan 8192
     * keeps 1000 and pan 0 gives 0; a negative pan returns the negated volume.
     */
    @MemberAlias("ah")
    public static int rightGain(int volume, int pan) {
        if (pan < 0) {
            volume = -volume;
        } else {
            volume = (int) (Math.sqrt(0.0001220703125D * (double) pan) * (double) volume + 0.5D);
        }

        return volume;
    }

    /**
     * Adds length frames into buffer starting at frame offset; in two-channel mode each frame
     * takes two ints. It mixes up to the next loop or data edge, fixes up position and rate there,
     * and repeats until the buffer end has been reached.
     */
    @Override
    @MemberAlias("al")
    public final synchronized void mix(int[] buffer, int offset, int length) {
        // A silent voice with no ramp only advances, so the position and loop state still move on
        // in time.
        if (this.targetVolume == 0 && this.rampRemaining == 0) {
            this.skip(length);
        } else {
            PcmSample source = this.sample;
            // The loop and data bounds are converted to 24.8 fixed point so they compare directly
            // with position.
            int loopStartPos = this.loopStart << 8;
            int loopEndPos = this.loopEnd << 8;
            int dataEnd = source.data.length << 8;
            int loopLength = loopEndPos - loopStartPos;
            int end = length + offset;
            // Without a positive loop length the voice plays through to the end; this also keeps
            // the modulo and division by loopLength below from running with zero.
            if (loopLength <= 0) {
                this.loopCount = 0;
            }

            // A position below zero is the marker left after reverse play ran off the start. With
            // a rate of zero or less the voice is finished; a positive rate restarts it from
            // sample 0.
            if (this.position < 0) {
                if (this.rate <= 0) {
                    this.finishRamp();
                    this.onStateChanged();
                    return;
                }

                this.position = 0;
            }

            // A position at or past the end is the forward finish marker. It ends the voice unless
            // the rate now runs backward, in which case play resumes from the last sample.
            if (this.position >= dataEnd) {
                if (this.rate >= 0) {
                    this.finishRamp();
                    this.onStateChanged();
                    return;
                }

                this.position = dataEnd - 1;
            }

            int next;
            // Endless looping: only a full buffer leads to a return, because each mixing call that
            // leaves position inside the loop has stopped at the buffer end.
            if (this.loopCount < 0) {
                if (this.pingPong) {
                    if (this.rate < 0) {
                        // Backward ping-pong first runs down to the loop start, using
                        // data[loopStart] as the sample beyond the edge, since the mirrored play
                        // repeats it.
                        offset = this.mixReverse(buffer, offset, loopStartPos, end, source.data[this.loopStart]);
                        if (this.position >= loopStartPos) {
                            return;
                        }

                        // Mirrors the overshoot about the loop start. With loopStartPos 512 and
                        // position 500, the result is 512 + 512 - 1 - 500 = 523.
                        this.position = loopStartPos + loopStartPos - 1 - this.position;
                        this.rate = -this.rate;
                    }

                    while (true) {
                        // Forward pass to the loop end; the edge sample is the last loop sample
                        // because play turns back there.
                        next = this.mixForward(buffer, offset, loopEndPos, end, source.data[this.loopEnd - 1]);
                        if (this.position < loopEndPos) {
                            return;
                        }

                        // Mirrors about the loop end. With loopEndPos 2560 and position 2600, the
                        // result is 2519, and the rate flips to backward.
                        this.position = loopEndPos + loopEndPos - 1 - this.position;
                        this.rate = -this.rate;
                        offset = this.mixReverse(buffer, next, loopStartPos, end, source.data[this.loopStart]);
                        if (this.position >= loopStartPos) {
                            return;
                        }

                        this.position = loopStartPos + loopStartPos - 1 - this.position;
                        this.rate = -this.rate;
                    }
                }

                // A plain loop played backward wraps from the start to the loop end, so the sample
                // beyond the edge is data[loopEnd - 1].
                if (this.rate < 0) {
                    while (true) {
                        next = this.mixReverse(buffer, offset, loopStartPos, end, source.data[this.loopEnd - 1]);
                        if (this.position >= loopStartPos) {
                            return;
                        }

                        // With loop 512..2560 (length 2048) and position 500, the result is 2559 -
                        // (2059 % 2048) = 2548, so the 12 units of overshoot carry over past the
                        // wrap.
                        this.position = loopEndPos - 1 - (loopEndPos - 1 - this.position) % loopLength;
                        offset = next;
                    }
                }

                while (true) {
                    // A plain forward loop wraps to the loop start, so interpolation at the end
                    // uses data[loopStart].
                    next = this.mixForward(buffer, offset, loopEndPos, end, source.data[this.loopStart]);
                    if (this.position < loopEndPos) {
                        return;
                    }

                    // With loop 512..2560 and position 2600, the result is 512 + 2088 % 2048 =
                    // 552.
                    this.position = loopStartPos + (this.position - loopStartPos) % loopLength;
                    offset = next;
                }
            }

            // Breaking out of this block skips the rest of the loop handling and goes straight to
            // playing out to the edge of the data.
            looping:
            {
                // Counted loops: the same edge handling as endless looping, but each wrap or
                // reflection uses one pass, and reaching zero switches to play-out.
                if (this.loopCount > 0) {
                    if (this.pingPong) {
                        if (this.rate < 0) {
                            offset = this.mixReverse(buffer, offset, loopStartPos, end, source.data[this.loopStart]);
                            if (this.position >= loopStartPos) {
                                return;
                            }

                            this.position = loopStartPos + loopStartPos - 1 - this.position;
                            this.rate = -this.rate;
                            // The first reflection counts as a pass; if it was the last one, play
                            // continues forward to the end of the data.
                            --this.loopCount;
                            if (this.loopCount == 0) {
                                break looping;
                            }
                        }

                        // Alternates forward and backward passes, decrementing at each reflection
                        // until the count reaches zero or the buffer fills.
                        do {
                            offset = this.mixForward(buffer, offset, loopEndPos, end, source.data[this.loopEnd - 1]);
                            if (this.position < loopEndPos) {
                                return;
                            }

                            this.position = loopEndPos + loopEndPos - 1 - this.position;
                            this.rate = -this.rate;
                            --this.loopCount;
                            if (this.loopCount == 0) {
                                break;
                            }

                            offset = this.mixReverse(buffer, offset, loopStartPos, end, source.data[this.loopStart]);
                            if (this.position >= loopStartPos) {
                                return;
                            }

                            this.position = loopStartPos + loopStartPos - 1 - this.position;
                            this.rate = -this.rate;
                            --this.loopCount;
                        } while (this.loopCount != 0);
                    } else {
                        // Plain counted loop played backward. One mixing call can overshoot by
                        // more than one loop length when the rate is large, so whole wraps are
                        // counted at once.
                        if (this.rate < 0) {
                            while (true) {
                                offset = this.mixReverse(buffer, offset, loopStartPos, end, source.data[this.loopEnd - 1]);
                                if (this.position >= loopStartPos) {
                                    return;
                                }

                                // Number of full loop lengths the position has fallen below the
                                // loop end. For example, (2559 - 500) / 2048 = 1.
                                int loops = (loopEndPos - 1 - this.position) / loopLength;
                                // When the wraps needed reach the passes left, only loopCount
                                // lengths are added, so the position lands below the loop and
                                // play-out takes over.
                                if (loops >= this.loopCount) {
                                    this.position += loopLength * this.loopCount;
                                    break;
                                }

                                this.position += loopLength * loops;
                                this.loopCount -= loops;
                            }
                        } else {
                            while (true) {
                                offset = this.mixForward(buffer, offset, loopEndPos, end, source.data[this.loopStart]);
                                if (this.position < loopEndPos) {
                                    return;
                                }

                                // Number of full loop lengths past the loop start. For example,
                                // (2600 - 512) / 2048 = 1.
                                int loops = (this.position - loopStartPos) / loopLength;
                                if (loops >= this.loopCount) {
                                    this.position -= loopLength * this.loopCount;
                                    break;
                                }

                                this.position -= loopLength * loops;
                                this.loopCount -= loops;
                            }
                        }

                        // No passes remain, so from now on the voice plays through to the edge of
                        // the data.
                        this.loopCount = 0;
                    }
                }
            }

            // No loops left: play out to the edge of the sample data
            if (this.rate < 0) {
                // Plays backward down to sample 0, with 0 as the value beyond the edge.
                this.mixReverse(buffer, offset, 0, end, 0);
                if (this.position >= 0) {
                    return;
                }

                // Leaves the reverse finish marker, so the checks at the top of the next call end
                // the voice at once. finishRamp snaps the gains to their targets.
                this.position = -1;
                this.finishRamp();
            } else {
                // Plays forward to the end of the data, with 0 as the value beyond the edge.
                this.mixForward(buffer, offset, dataEnd, end, 0);
                if (this.position < dataEnd) {
                    return;
                }

                // Clamps to the forward finish marker, which the position check at the top of the
                // next call treats as done.
                this.position = dataEnd;
                this.finishRamp();
            }

            this.onStateChanged();
        }
    }

    /**
     * Advances the voice by length frames without writing. The ramp is moved on first, then the
     * position, and then the same edge handling as mix runs, all in closed form.
     */
    @Override
    @MemberAlias("ap")
    public final synchronized void skip(int length) {
        if (this.rampRemaining > 0) {
            // The ramp ends within this skip. A fade-out zeroes every gain, reports the stop and
            // limits the advance to the frames the fade lasted; any other ramp snaps to its
            // target.
            if (length >= this.rampRemaining) {
                if (this.targetVolume == Integer.MIN_VALUE) {
                    this.targetVolume = this.rightGain = this.leftGain = this.volume = 0;
                    this.onStateChanged();
                    length = this.rampRemaining;
                }

                this.rampRemaining = 0;
                this.updateGains();
            } else {
                // The ramp continues, so each gain moves linearly. For example, a volumeStep of -3
                // over 100 frames takes 300 off volume.
                this.volume += this.volumeStep * length;
                this.leftGain += this.leftGainStep * length;
                this.rightGain += this.rightGainStep * length;
                this.rampRemaining -= length;
            }
        }

        PcmSample source = this.sample;
        int loopStartPos = this.loopStart << 8;
        int loopEndPos = this.loopEnd << 8;
        int dataEnd = source.data.length << 8;
        int loopLength = loopEndPos - loopStartPos;
        // As in mix, a loop of zero or negative length counts as no loop, which keeps the modulo
        // and division below from running with zero.
        if (loopLength <= 0) {
            this.loopCount = 0;
        }

        looping:
        {
            // The same finish-marker checks as in mix, so a finished voice stays finished no
            // matter how long it is skipped.
            if (this.position < 0) {
                if (this.rate <= 0) {
                    this.finishRamp();
                    this.onStateChanged();
                    return;
                }

                this.position = 0;
            }

            if (this.position >= dataEnd) {
                if (this.rate >= 0) {
                    this.finishRamp();
                    this.onStateChanged();
                    return;
                }

                this.position = dataEnd - 1;
            }

            // The whole advance happens in one step. For example, rate 256 over 100 frames moves
            // position by 25600, which is 100 samples; the edges are resolved afterwards.
            this.position += length * this.rate;
            if (this.loopCount < 0) {
                if (this.pingPong) {
                    if (this.rate < 0) {
                        if (this.position >= loopStartPos) {
                            return;
                        }

                        this.position = loopStartPos + loopStartPos - 1 - this.position;
                        this.rate = -this.rate;
                    }

                    // One large skip can cross both edges several times, so the position is
                    // mirrored back and forth until it falls inside the loop.
                    do {
                        if (this.position < loopEndPos) {
                            return;
                        }

                        this.position = loopEndPos + loopEndPos - 1 - this.position;
                        this.rate = -this.rate;
                        if (this.position >= loopStartPos) {
                            return;
                        }

                        this.position = loopStartPos + loopStartPos - 1 - this.position;
                        this.rate = -this.rate;
                    } while (true);
                }

                if (this.rate < 0) {
                    if (this.position >= loopStartPos) {
                        return;
                    }

                    // Same backward wrap as in mix, applied once, since the modulo already absorbs
                    // any number of loop lengths.
                    this.position = loopEndPos - 1 - (loopEndPos - 1 - this.position) % loopLength;
                } else {
                    if (this.position < loopEndPos) {
                        return;
                    }

                    this.position = loopStartPos + (this.position - loopStartPos) % loopLength;
                }

                // Endless loops never fall through to play-out.
                return;
            } else if (this.loopCount > 0) {
                if (this.pingPong) {
                    if (this.rate < 0) {
                        if (this.position >= loopStartPos) {
                            return;
                        }

                        this.position = loopStartPos + loopStartPos - 1 - this.position;
                        this.rate = -this.rate;
                        // Each reflection uses a pass; the last one leaves the labelled block so
                        // the voice can play out.
                        --this.loopCount;
                        if (this.loopCount == 0) {
                            break looping;
                        }
                    }

                    do {
                        if (this.position < loopEndPos) {
                            return;
                        }

                        this.position = loopEndPos + loopEndPos - 1 - this.position;
                        this.rate = -this.rate;
                        --this.loopCount;
                        if (this.loopCount == 0) {
                            break;
                        }

                        if (this.position >= loopStartPos) {
                            return;
                        }

                        this.position = loopStartPos + loopStartPos - 1 - this.position;
                        this.rate = -this.rate;
                        --this.loopCount;
                    } while (this.loopCount != 0);
                } else {
                    if (this.rate < 0) {
                        if (this.position >= loopStartPos) {
                            return;
                        }

                        // Counts full loop lengths of overshoot below the loop end, using the same
                        // arithmetic as mix.
                        int loops = (loopEndPos - 1 - this.position) / loopLength;
                        // If there are fewer wraps than passes left, the position moves back into
                        // the loop and the count drops; otherwise only the remaining passes are
                        // wound back and the voice plays out.
                        if (loops < this.loopCount) {
                            this.position += loopLength * loops;
                            this.loopCount -= loops;
                            return;
                        }

                        this.position += loopLength * this.loopCount;
                    } else {
                        if (this.position < loopEndPos) {
                            return;
                        }

                        int loops = (this.position - loopStartPos) / loopLength;
                        if (loops < this.loopCount) {
                            this.position -= loopLength * loops;
                            this.loopCount -= loops;
                            return;
                        }

                        this.position -= loopLength * this.loopCount;
                    }

                    // Passes are used up, so later calls treat the voice as non-looping.
                    this.loopCount = 0;
                }
            }
        }

        // The same play-out ending as mix: it sets the finish marker, snaps any ramp and reports
        // the stop.
        if (this.rate < 0) {
            if (this.position >= 0) {
                return;
            }

            this.position = -1;
            this.finishRamp();
        } else {
            if (this.position < dataEnd) {
                return;
            }

            this.position = dataEnd;
            this.finishRamp();
        }

        this.onStateChanged();
    }

    /**
     * Returns a level from 0 to 255 built from three times volume divided by 64. It is scaled down
     * by how far one-shot play has gone, or by the loop start for counted loops, and endless loops
     * get no reduction. For example, volume 16320 gives 765, which half-way through one-shot play
     * becomes 765 - 382 = 383 and is then capped at 255.
     */
    @Override
    @MemberAlias("bx")
    public final int computeKey() {
        int level = this.volume * 3 >> 6;
        // Takes the absolute value without a branch. For -5, the shift gives -1, -1 ^ -5 gives 4,
        // and the unsigned shift adds 1, giving 5.
        level = (level >> 31 ^ level) + (level >>> 31);
        if (this.loopCount == 0) {
            // Reduces the level in proportion to the fraction of the data already played.
            level -= this.position * level / (this.sample.data.length << 8);
        } else if (this.loopCount >= 0) {
            // Uses the position of the loop start in the data as the fraction; a negative
            // loopCount skips this reduction.
            level -= this.loopStart * level / this.sample.data.length;
        }

        if (level > 255) {
            level = 255;
        }

        return level;
    }

    /**
     * A single voice has no child sources.
     */
    @Override
    @MemberAlias("au")
    @Descriptor(
            descriptor = "()Lbk;"
    )
    public final AudioSource firstChild() {
        return null;
    }

    /**
     * Counts as one active source while it has a non-zero target or a running ramp, and as zero
     * otherwise.
     */
    @Override
    @MemberAlias("ac")
    public final int weight() {
        return this.targetVolume != 0 || this.rampRemaining != 0 ? 1 : 0;
    }

    /**
     * As with firstChild, there are no children to walk.
     */
    @Override
    @MemberAlias("aa")
    @Descriptor(
            descriptor = "()Lbk;"
    )
    public final AudioSource nextChild() {
        return null;
    }

    /**
     * Snaps volume and both channel gains to the values derived from targetVolume and targetPan,
     * without a ramp.
     */
    @MemberAlias("ab")
    public final void updateGains() {
        this.volume = this.targetVolume;
        this.leftGain = leftGain(this.targetVolume, this.targetPan);
        this.rightGain = rightGain(this.targetVolume, this.targetPan);
    }

    /**
     * Applies the new volume and pan at once and cancels any ramp.
     */
    @MemberAlias("as")
    public final synchronized void setVolumeAndPan(int volume, int pan) {
        this.targetVolume = volume;
        this.targetPan = pan;
        this.rampRemaining = 0;
        this.updateGains();
    }

    /**
     * Ends a running ramp at once. A fade-out becomes a plain zero target, so updateGains computes
     * zero gains; with no ramp running, nothing changes.
     */
    @MemberAlias("aq")
    public final void finishRamp() {
        if (this.rampRemaining != 0) {
            if (this.targetVolume == Integer.MIN_VALUE) {
                this.targetVolume = 0;
            }

            this.rampRemaining = 0;
            this.updateGains();
        }

    }

    /**
     * Moves the gains toward the new volume and pan over up to duration frames; a duration of zero
     * applies them at once.
     */
    @MemberAlias("aw")
    public final synchronized void rampTo(int duration, int volume, int pan) {
        if (duration == 0) {
            this.setVolumeAndPan(volume, pan);
        } else {
            int left = leftGain(volume, pan);
            int right = rightGain(volume, pan);
            // Only the two channel gains are compared. If neither would change, the ramp is
            // cleared and the volume and targets are left as they are.
            if (left == this.leftGain && right == this.rightGain) {
                this.rampRemaining = 0;
            } else {
                // The ramp cannot be longer than the largest change in any gain
                int maxDelta = volume - this.volume;
                if (this.volume - volume > maxDelta) {
                    maxDelta = this.volume - volume;
                }

                if (left - this.leftGain > maxDelta) {
                    maxDelta = left - this.leftGain;
                }

                if (this.leftGain - left > maxDelta) {
                    maxDelta = this.leftGain - left;
                }

                if (right - this.rightGain > maxDelta) {
                    maxDelta = right - this.rightGain;
                }

                if (this.rightGain - right > maxDelta) {
                    maxDelta = this.rightGain - right;
                }

                // Capping keeps the largest step at magnitude 1 or more. For example, a change of
                // 1000 requested over 5000 frames runs over 1000 frames with step 1.
                if (duration > maxDelta) {
                    duration = maxDelta;
                }

                this.rampRemaining = duration;
                this.targetVolume = volume;
                this.targetPan = pan;
                // The division truncates. A change of 1000 over 300 frames gives a step of 3,
                // which covers 900, and prepareRamp then adds the last 100 one unit per frame.
                this.volumeStep = (volume - this.volume) / duration;
                this.leftGainStep = (left - this.leftGain) / duration;
                this.rightGainStep = (right - this.rightGain) / duration;
            }
        }
    }

    /**
     * Starts a fade to silence over up to duration frames, after which the voice reports that it
     * has stopped.
     */
    @MemberAlias("ae")
    public final synchronized void setRampLength(int duration) {
        if (duration == 0) {
            // A duration of zero silences the voice at once while keeping its pan, and reports the
            // stop.
            this.setVolumeAndPan(0, this.getPan());
            this.onStateChanged();
        } else if (this.leftGain == 0 && this.rightGain == 0) {
            this.rampRemaining = 0;
            this.targetVolume = 0;
            this.volume = 0;
            this.onStateChanged();
        } else {
            // The largest magnitude among the three current gains; the fade cannot take more
            // frames than that, so each step keeps a magnitude of at least 1 for that gain.
            int maxDelta = -this.volume;
            if (this.volume > maxDelta) {
                maxDelta = this.volume;
            }

            if (-this.leftGain > maxDelta) {
                maxDelta = -this.leftGain;
            }

            if (this.leftGain > maxDelta) {
                maxDelta = this.leftGain;
            }

            if (-this.rightGain > maxDelta) {
                maxDelta = -this.rightGain;
            }

            if (this.rightGain > maxDelta) {
                maxDelta = this.rightGain;
            }

            if (duration > maxDelta) {
                duration = maxDelta;
            }

            // Fade out to silence; MIN_VALUE marks the voice for stopping
            this.rampRemaining = duration;
            this.targetVolume = Integer.MIN_VALUE;
            // For example, volume 800 over 200 frames gives -4 per frame. Any remainder left by
            // truncation is finished by prepareRamp.
            this.volumeStep = -this.volume / duration;
            this.leftGainStep = -this.leftGain / duration;
            this.rightGainStep = -this.rightGain / duration;
        }

    }

    /**
     * Reports the magnitude of rate, leaving out the direction of play.
     */
    @MemberAlias("ag")
    public final synchronized int getAbsRate() {
        return this.rate >= 0 ? this.rate : -this.rate;
    }

    /**
     * True while a ramp is in progress, including a fade-out.
     */
    @MemberAlias("af")
    public final boolean isRamping() {
        return this.rampRemaining != 0;
    }

    // Mixes samples while moving forward through the data; returns the next buffer index
    @MemberAlias("bn")
    public final int mixForward(int[] buffer, int index, int endPosition, int endIndex, int edgeSample) {
        // Writes frames from index up to endIndex, or until the position reaches endPosition,
        // taking edgeSample as the sample beyond that edge; it returns the first frame index not
        // written. A ramp section runs first, and the steady-gain section follows once the ramp
        // ends.
        while (true) {
            int remaining = this.rampRemaining;
            if (remaining <= 0) {
                break;
            }

            // A ramp section stops at whichever comes first, the ramp end or the buffer end.
            int rampEnd = index + remaining;
            if (rampEnd > endIndex) {
                rampEnd = endIndex;
            }

            // Stores the ramp end as an absolute buffer index, so that subtracting the final index
            // afterwards leaves exactly the frames still to ramp.
            this.rampRemaining = remaining + index;
            int step = this.rate;
            // At exactly one sample per frame on a whole-sample position, samples are read
            // directly with no interpolation.
            if (step == 256 && (this.position & 0xff) == 0) {
                if (AudioFlags.enabled) {
                    byte[] data = this.sample.data;
                    int sampleIndex = this.position >> 8;
                    // The factor of 4 matches the interpolated path. Sample 10 at gain 100 gives
                    // 10 * 400 = 4000 here, and (10 << 8) * 100 >> 6 = 4000 there.
                    int left = this.leftGain << 2;
                    int right = this.rightGain << 2;
                    int leftStep = this.leftGainStep << 2;
                    int rightStep = this.rightGainStep << 2;
                    // The buffer frame at which the sample index would reach the edge. For
                    // example, edge sample 8, at sample 5, with index 10 gives 13.
                    int sampleEnd = (endPosition >> 8) + index - sampleIndex;
                    if (sampleEnd <= rampEnd) {
                        rampEnd = sampleEnd;
                    }

                    // The two-channel path does not use volume per frame, so it is advanced in one
                    // step by the number of frames about to be written.
                    this.volume += (rampEnd - index) * this.volumeStep;
                    int out = index << 1;
                    // Leaves room for one unrolled block of four frames (eight ints), so the block
                    // never runs past rampEnd; the loop after it writes any frames left over.
                    int unrolledEnd = (rampEnd << 1) - 6;
                    while (out < unrolledEnd) {
                        byte value = data[sampleIndex++];
                        buffer[out++] += value * left;
                        left += leftStep;
                        buffer[out++] += value * right;
                        right += rightStep;
                        value = data[sampleIndex++];
                        buffer[out++] += value * left;
                        left += leftStep;
                        buffer[out++] += value * right;
                        right += rightStep;
                        value = data[sampleIndex++];
                        buffer[out++] += value * left;
                        left += leftStep;
                        buffer[out++] += value * right;
                        right += rightStep;
                        value = data[sampleIndex++];
                        buffer[out++] += value * left;
                        left += leftStep;
                        buffer[out++] += value * right;
                        right += rightStep;
                    }

                    unrolledEnd += 6;
                    while (out < unrolledEnd) {
                        byte value = data[sampleIndex++];
                        buffer[out++] += value * left;
                        left += leftStep;
                        buffer[out++] += value * right;
                        right += rightStep;
                    }

                    // Removes the factor of 4 again before storing the stepped gains.
                    this.leftGain = left >> 2;
                    this.rightGain = right >> 2;
                    this.position = sampleIndex << 8;
                    index = out >> 1;
                } else {
                    // Single-channel direct path: mixes with volume only and advances the two
                    // channel gains in one step afterwards.
                    byte[] data = this.sample.data;
                    int sampleIndex = this.position >> 8;
                    int vol = this.volume << 2;
                    int volStep = this.volumeStep << 2;
                    int sampleEnd = (endPosition >> 8) + index - sampleIndex;
                    if (sampleEnd <= rampEnd) {
                        rampEnd = sampleEnd;
                    }

                    int count = rampEnd - index;
                    this.leftGain += this.leftGainStep * count;
                    this.rightGain += this.rightGainStep * count;
                    // Stops the unrolled loop three frames early, so each block of four ends at or
                    // before rampEnd.
                    rampEnd -= 3;
                    while (index < rampEnd) {
                        buffer[index++] += data[sampleIndex++] * vol;
                        vol += volStep;
                        buffer[index++] += data[sampleIndex++] * vol;
                        vol += volStep;
                        buffer[index++] += data[sampleIndex++] * vol;
                        vol += volStep;
                        buffer[index++] += data[sampleIndex++] * vol;
                        vol += volStep;
                    }

                    rampEnd += 3;
                    while (index < rampEnd) {
                        buffer[index++] += data[sampleIndex++] * vol;
                        vol += volStep;
                    }

                    this.volume = vol >> 2;
                    this.position = sampleIndex << 8;
                }
            } else if (AudioFlags.enabled) {
                byte[] data = this.sample.data;
                int pos = this.position;
                int left = this.leftGain;
                int right = this.rightGain;
                int leftStep = this.leftGainStep;
                int rightStep = this.rightGainStep;
                this.volume -= this.volumeStep * index;
                int interpEnd;
                // Frames that can interpolate with data[i + 1] before reaching the edge. For
                // endPosition 1024, position 0 and step 256, (1024 + 256 - 257) / 256 = 3, so the
                // positions at 0, 256 and 512 interpolate and 768 is left for the edge loop.
                if (step == 0 || (interpEnd = (endPosition - pos + step - 257) / step + index) > rampEnd) {
                    interpEnd = rampEnd;
                }

                int out = index << 1;
                int outEnd = interpEnd << 1;
                while (out < outEnd) {
                    int sampleIndex = pos >> 8;
                    byte current = data[sampleIndex];
                    // Linear interpolation in 8.8 fixed point. With samples 10 and 20 at fraction
                    // 128, (20 - 10) * 128 + 2560 = 3840, which is 15 << 8.
                    int value = (data[sampleIndex + 1] - current) * (pos & 0xff) + (current << 8);
                    buffer[out++] += value * left >> 6;
                    left += leftStep;
                    buffer[out++] += value * right >> 6;
                    right += rightStep;
                    pos += step;
                }

                if (step != 0) {
                    // Frames until the position reaches the edge. Continuing the example, (1024 -
                    // 768 + 255) / 256 = 1 more frame.
                    int edgeEnd = (endPosition - pos + step - 1) / step + (out >> 1);
                    if (edgeEnd <= rampEnd) {
                        rampEnd = edgeEnd;
                    }
                }

                outEnd = rampEnd << 1;
                while (out < outEnd) {
                    byte current = data[pos >> 8];
                    // For the last stretch before the edge, edgeSample stands in for the next
                    // sample: the loop start when wrapping, the last loop sample when mirroring,
                    // or 0 at the end of the data.
                    int value = (edgeSample - current) * (pos & 0xff) + (current << 8);
                    buffer[out++] += value * left >> 6;
                    left += leftStep;
                    buffer[out++] += value * right >> 6;
                    right += rightStep;
                    pos += step;
                }

                index = out >> 1;
                this.volume += this.volumeStep * index;
                this.leftGain = left;
                this.rightGain = right;
                this.position = pos;
            } else {
                // Single-channel interpolated path. The two channel gains get the same index
                // offset bookkeeping that volume gets in the two-channel path.
                byte[] data = this.sample.data;
                int pos = this.position;
                int vol = this.volume;
                int volStep = this.volumeStep;
                this.leftGain -= this.leftGainStep * index;
                this.rightGain -= this.rightGainStep * index;
                int interpEnd;
                if (step == 0 || (interpEnd = (endPosition - pos + step - 257) / step + index) > rampEnd) {
                    interpEnd = rampEnd;
                }

                for (; index < interpEnd; index++) {
                    int sampleIndex = pos >> 8;
                    byte current = data[sampleIndex];
                    buffer[index] += ((data[sampleIndex + 1] - current) * (pos & 0xff) + (current << 8)) * vol >> 6;
                    vol += volStep;
                    pos += step;
                }

                if (step != 0) {
                    int edgeEnd = (endPosition - pos + step - 1) / step + index;
                    if (edgeEnd <= rampEnd) {
                        rampEnd = edgeEnd;
                    }
                }

                for (; index < rampEnd; index++) {
                    byte current = data[pos >> 8];
                    buffer[index] += ((edgeSample - current) * (pos & 0xff) + (current << 8)) * vol >> 6;
                    vol += volStep;
                    pos += step;
                }

                this.leftGain += this.leftGainStep * index;
                this.rightGain += this.rightGainStep * index;
                this.volume = vol;
                this.position = pos;
            }

            // A non-zero result means the section ended at the buffer end or the data edge before
            // the ramp did, so the caller decides what happens next.
            if ((this.rampRemaining -= index) != 0) {
                return index;
            }

            // The ramp ended exactly here. True means a fade-out has finished, so the rest of the
            // buffer is left untouched; otherwise the loop runs again for any top-up ramp.
            if (this.prepareRamp()) {
                return endIndex;
            }
        }

        // Steady gains: the same direct and interpolated paths as during a ramp, but without
        // per-frame gain steps.
        int step = this.rate;
        if (step == 256 && (this.position & 0xff) == 0) {
            if (AudioFlags.enabled) {
                byte[] data = this.sample.data;
                int sampleIndex = this.position >> 8;
                int left = this.leftGain << 2;
                int right = this.rightGain << 2;
                // The buffer frame at which the edge is reached; the unrolled limit takes the
                // smaller of this and endIndex.
                int sampleEnd = (endPosition >> 8) + index - sampleIndex;
                int out = index << 1;
                int unrolledEnd = ((sampleEnd <= endIndex ? sampleEnd : endIndex) << 1) - 6;
                while (out < unrolledEnd) {
                    byte value = data[sampleIndex++];
                    buffer[out++] += value * left;
                    buffer[out++] += value * right;
                    value = data[sampleIndex++];
                    buffer[out++] += value * left;
                    buffer[out++] += value * right;
                    value = data[sampleIndex++];
                    buffer[out++] += value * left;
                    buffer[out++] += value * right;
                    value = data[sampleIndex++];
                    buffer[out++] += value * left;
                    buffer[out++] += value * right;
                }

                unrolledEnd += 6;
                while (out < unrolledEnd) {
                    byte value = data[sampleIndex++];
                    buffer[out++] += value * left;
                    buffer[out++] += value * right;
                }

                this.position = sampleIndex << 8;
                return out >> 1;
            }

            // Single-channel direct path at steady volume; endIndex is lowered to the edge frame
            // so both loops stop there.
            byte[] data = this.sample.data;
            int sampleIndex = this.position >> 8;
            int vol = this.volume << 2;
            int sampleEnd = (endPosition >> 8) + index - sampleIndex;
            if (sampleEnd <= endIndex) {
                endIndex = sampleEnd;
            }

            endIndex -= 3;
            while (index < endIndex) {
                buffer[index++] += data[sampleIndex++] * vol;
                buffer[index++] += data[sampleIndex++] * vol;
                buffer[index++] += data[sampleIndex++] * vol;
                buffer[index++] += data[sampleIndex++] * vol;
            }

            endIndex += 3;
            while (index < endIndex) {
                buffer[index++] += data[sampleIndex++] * vol;
            }

            this.position = sampleIndex << 8;
            return index;
        }

        if (AudioFlags.enabled) {
            byte[] data = this.sample.data;
            int pos = this.position;
            int left = this.leftGain;
            int right = this.rightGain;
            int interpEnd;
            // The same interpolation and edge frame counts as in the ramp section, measured
            // against endIndex instead of rampEnd.
            if (step == 0 || (interpEnd = (endPosition - pos + step - 257) / step + index) > endIndex) {
                interpEnd = endIndex;
            }

            int out = index << 1;
            int outEnd = interpEnd << 1;
            while (out < outEnd) {
                int sampleIndex = pos >> 8;
                byte current = data[sampleIndex];
                int value = (data[sampleIndex + 1] - current) * (pos & 0xff) + (current << 8);
                buffer[out++] += value * left >> 6;
                buffer[out++] += value * right >> 6;
                pos += step;
            }

            if (step != 0) {
                int edgeEnd = (endPosition - pos + step - 1) / step + (out >> 1);
                if (edgeEnd <= endIndex) {
                    endIndex = edgeEnd;
                }
            }

            outEnd = endIndex << 1;
            while (out < outEnd) {
                byte current = data[pos >> 8];
                int value = (edgeSample - current) * (pos & 0xff) + (current << 8);
                buffer[out++] += value * left >> 6;
                buffer[out++] += value * right >> 6;
                pos += step;
            }

            this.position = pos;
            return out >> 1;
        }

        byte[] data = this.sample.data;
        int pos = this.position;
        int vol = this.volume;
        int interpEnd;
        // Single-channel steady interpolation, split at the same points as the two-channel
        // version.
        if (step == 0 || (interpEnd = (endPosition - pos + step - 257) / step + index) > endIndex) {
            interpEnd = endIndex;
        }

        for (; index < interpEnd; index++) {
            int sampleIndex = pos >> 8;
            byte current = data[sampleIndex];
            buffer[index] += ((data[sampleIndex + 1] - current) * (pos & 0xff) + (current << 8)) * vol >> 6;
            pos += step;
        }

        if (step != 0) {
            int edgeEnd = (endPosition - pos + step - 1) / step + index;
            if (edgeEnd <= endIndex) {
                endIndex = edgeEnd;
            }
        }

        for (; index < endIndex; index++) {
            byte current = data[pos >> 8];
            buffer[index] += ((edgeSample - current) * (pos & 0xff) + (current << 8)) * vol >> 6;
            pos += step;
        }

        this.position = pos;
        return index;
    }

    /**
     * Runs when a ramp has used up its frames. Because truncated steps can stop short of the
     * target, it sets unit steps toward whatever gap remains and returns true only when a fade-out
     * has fully reached silence.
     */
    @MemberAlias("bz")
    public final boolean prepareRamp() {
        int target = this.targetVolume;
        int left;
        int right;
        // A fade-out aims every gain at zero instead of deriving gains from volume and pan.
        if (target == Integer.MIN_VALUE) {
            target = 0;
            left = 0;
            right = 0;
        } else {
            left = leftGain(target, this.targetPan);
            right = rightGain(target, this.targetPan);
        }

        // Already on target: a finished fade-out zeroes everything and reports the stop, and any
        // other ramp simply snaps to its target.
        if (target == this.volume && left == this.leftGain && right == this.rightGain) {
            if (this.targetVolume == Integer.MIN_VALUE) {
                this.targetVolume = this.rightGain = this.leftGain = this.volume = 0;
                this.onStateChanged();
                return true;
            } else {
                this.updateGains();
                return false;
            }
        } else {
            // Unit steps. The ramp length becomes the smallest non-zero gap, so no value
            // overshoots. For example, a volume gap of 3 and a left gap of 2 give 2 frames, and a
            // later call finishes the volume.
            if (this.volume < target) {
                this.volumeStep = 1;
                this.rampRemaining = target - this.volume;
            } else if (this.volume > target) {
                this.volumeStep = -1;
                this.rampRemaining = this.volume - target;
            } else {
                this.volumeStep = 0;
            }

            if (this.leftGain < left) {
                this.leftGainStep = 1;
                if (this.rampRemaining == 0 || this.rampRemaining > left - this.leftGain) {
                    this.rampRemaining = left - this.leftGain;
                }
            } else if (this.leftGain > left) {
                this.leftGainStep = -1;
                if (this.rampRemaining == 0 || this.rampRemaining > this.leftGain - left) {
                    this.rampRemaining = this.leftGain - left;
                }
            } else {
                this.leftGainStep = 0;
            }

            if (this.rightGain < right) {
                this.rightGainStep = 1;
                if (this.rampRemaining == 0 || this.rampRemaining > right - this.rightGain) {
                    this.rampRemaining = right - this.rightGain;
                }
            } else if (this.rightGain > right) {
                this.rightGainStep = -1;
                if (this.rampRemaining == 0 || this.rampRemaining > this.rightGain - right) {
                    this.rampRemaining = this.rightGain - right;
                }
            } else {
                this.rightGainStep = 0;
            }

            return false;
        }
    }

    /**
     * Reports any negative pan as -1.
     */
    @MemberAlias("ak")
    public final synchronized int getPan() {
        return this.targetPan >= 0 ? this.targetPan : -1;
    }

    /**
     * Reports 0 while a fade-out is running, rather than the marker value.
     */
    @MemberAlias("ay")
    public final synchronized int getVolume() {
        return this.targetVolume == Integer.MIN_VALUE ? 0 : this.targetVolume;
    }

    /**
     * Takes effect from the next mix or skip: a negative count loops without end and zero disables
     * looping.
     */
    @MemberAlias("az")
    public final synchronized void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    // Mixes samples while moving backward through the data; returns the next buffer index
    @MemberAlias("bo")
    public final int mixReverse(int[] buffer, int index, int endPosition, int endIndex, int edgeSample) {
        // Mirror of mixForward for a negative rate: it moves down toward endPosition,
        // interpolating between data[i - 1] and data[i], with edgeSample standing in for the
        // sample below the edge, and returns the next buffer frame index.
        while (true) {
            int remaining = this.rampRemaining;
            if (remaining <= 0) {
                break;
            }

            int rampEnd = index + remaining;
            if (rampEnd > endIndex) {
                rampEnd = endIndex;
            }

            // Same use as in mixForward: the ramp end is held as an absolute index until the final
            // subtraction.
            this.rampRemaining = remaining + index;
            int step = this.rate;
            // Direct path at exactly minus one sample per frame on a whole-sample position.
            if (step == -256 && (this.position & 0xff) == 0) {
                if (AudioFlags.enabled) {
                    byte[] data = this.sample.data;
                    int sampleIndex = this.position >> 8;
                    int left = this.leftGain << 2;
                    int right = this.rightGain << 2;
                    int leftStep = this.leftGainStep << 2;
                    int rightStep = this.rightGainStep << 2;
                    // The buffer frame at which the sample index falls below the edge. With edge
                    // sample 2, sample 5 and index 0, the result is 4 frames: samples 5, 4, 3 and
                    // 2.
                    int sampleEnd = sampleIndex + index - ((endPosition >> 8) - 1);
                    if (sampleEnd <= rampEnd) {
                        rampEnd = sampleEnd;
                    }

                    // Volume is not used per frame in two-channel mode, so it is advanced in one
                    // step.
                    this.volume += (rampEnd - index) * this.volumeStep;
                    int out = index << 1;
                    int unrolledEnd = (rampEnd << 1) - 6;
                    while (out < unrolledEnd) {
                        byte value = data[sampleIndex--];
                        buffer[out++] += value * left;
                        left += leftStep;
                        buffer[out++] += value * right;
                        right += rightStep;
                        value = data[sampleIndex--];
                        buffer[out++] += value * left;
                        left += leftStep;
                        buffer[out++] += value * right;
                        right += rightStep;
                        value = data[sampleIndex--];
                        buffer[out++] += value * left;
                        left += leftStep;
                        buffer[out++] += value * right;
                        right += rightStep;
                        value = data[sampleIndex--];
                        buffer[out++] += value * left;
                        left += leftStep;
                        buffer[out++] += value * right;
                        right += rightStep;
                    }

                    unrolledEnd += 6;
                    while (out < unrolledEnd) {
                        byte value = data[sampleIndex--];
                        buffer[out++] += value * left;
                        left += leftStep;
                        buffer[out++] += value * right;
                        right += rightStep;
                    }

                    this.leftGain = left >> 2;
                    this.rightGain = right >> 2;
                    this.position = sampleIndex << 8;
                    index = out >> 1;
                } else {
                    byte[] data = this.sample.data;
                    int sampleIndex = this.position >> 8;
                    int vol = this.volume << 2;
                    int volStep = this.volumeStep << 2;
                    // The same edge frame as the two-channel path, used to cap rampEnd.
                    int sampleEnd = index + sampleIndex - ((endPosition >> 8) - 1);
                    if (sampleEnd <= rampEnd) {
                        rampEnd = sampleEnd;
                    }

                    int count = rampEnd - index;
                    this.leftGain += this.leftGainStep * count;
                    this.rightGain += this.rightGainStep * count;
                    rampEnd -= 3;
                    while (index < rampEnd) {
                        buffer[index++] += data[sampleIndex--] * vol;
                        vol += volStep;
                        buffer[index++] += data[sampleIndex--] * vol;
                        vol += volStep;
                        buffer[index++] += data[sampleIndex--] * vol;
                        vol += volStep;
                        buffer[index++] += data[sampleIndex--] * vol;
                        vol += volStep;
                    }

                    rampEnd += 3;
                    while (index < rampEnd) {
                        buffer[index++] += data[sampleIndex--] * vol;
                        vol += volStep;
                    }

                    this.volume = vol >> 2;
                    this.position = sampleIndex << 8;
                }
            } else if (AudioFlags.enabled) {
                byte[] data = this.sample.data;
                int pos = this.position;
                int left = this.leftGain;
                int right = this.rightGain;
                int leftStep = this.leftGainStep;
                int rightStep = this.rightGainStep;
                this.volume -= this.volumeStep * index;
                int interpEnd;
                // Frames whose lower neighbour is still inside the bound. With endPosition 512,
                // position 700 and step -256, (512 + 256 - 700 - 256) / -256 = 0, because data[1]
                // lies below the edge.
                if (step == 0 || (interpEnd = (endPosition + 256 - pos + step) / step + index) > rampEnd) {
                    interpEnd = rampEnd;
                }

                int out = index << 1;
                int outEnd = interpEnd << 1;
                while (out < outEnd) {
                    int sampleIndex = pos >> 8;
                    // Interpolates upward from the lower sample by the fraction. Position 700 in
                    // sample 2 with fraction 188 weights data[2] by 188/256.
                    byte previous = data[sampleIndex - 1];
                    int value = (data[sampleIndex] - previous) * (pos & 0xff) + (previous << 8);
                    buffer[out++] += value * left >> 6;
                    left += leftStep;
                    buffer[out++] += value * right >> 6;
                    right += rightStep;
                    pos += step;
                }

                if (step != 0) {
                    // Frames until the position drops below the edge. Continuing the example, (512
                    // - 700 - 256) / -256 = 1 frame, at 700.
                    int edgeEnd = (endPosition - pos + step) / step + (out >> 1);
                    if (edgeEnd <= rampEnd) {
                        rampEnd = edgeEnd;
                    }
                }

                outEnd = rampEnd << 1;
                while (out < outEnd) {
                    // Near the edge, edgeSample stands in for the lower neighbour: the loop end
                    // when wrapping, the loop start when mirroring, or 0 at the start of the data.
                    int value = (data[pos >> 8] - edgeSample) * (pos & 0xff) + (edgeSample << 8);
                    buffer[out++] += value * left >> 6;
                    left += leftStep;
                    buffer[out++] += value * right >> 6;
                    right += rightStep;
                    pos += step;
                }

                index = out >> 1;
                this.volume += this.volumeStep * index;
                this.leftGain = left;
                this.rightGain = right;
                this.position = pos;
            } else {
                byte[] data = this.sample.data;
                int pos = this.position;
                int vol = this.volume;
                int volStep = this.volumeStep;
                this.leftGain -= this.leftGainStep * index;
                this.rightGain -= this.rightGainStep * index;
                int interpEnd;
                if (step == 0 || (interpEnd = (endPosition + 256 - pos + step) / step + index) > rampEnd) {
                    interpEnd = rampEnd;
                }

                for (; index < interpEnd; index++) {
                    int sampleIndex = pos >> 8;
                    byte previous = data[sampleIndex - 1];
                    buffer[index] += ((data[sampleIndex] - previous) * (pos & 0xff) + (previous << 8)) * vol >> 6;
                    vol += volStep;
                    pos += step;
                }

                if (step != 0) {
                    int edgeEnd = (endPosition - pos + step) / step + index;
                    if (edgeEnd <= rampEnd) {
                        rampEnd = edgeEnd;
                    }
                }

                for (; index < rampEnd; index++) {
                    buffer[index] += ((data[pos >> 8] - edgeSample) * (pos & 0xff) + (edgeSample << 8)) * vol >> 6;
                    vol += volStep;
                    pos += step;
                }

                this.leftGain += this.leftGainStep * index;
                this.rightGain += this.rightGainStep * index;
                this.volume = vol;
                this.position = pos;
            }

            if ((this.rampRemaining -= index) != 0) {
                return index;
            }

            if (this.prepareRamp()) {
                return endIndex;
            }
        }

        // Steady-gain section for reverse play, with the same split into direct, interpolated and
        // edge frames.
        int step = this.rate;
        if (step == -256 && (this.position & 0xff) == 0) {
            if (AudioFlags.enabled) {
                byte[] data = this.sample.data;
                int sampleIndex = this.position >> 8;
                int left = this.leftGain << 2;
                int right = this.rightGain << 2;
                int sampleEnd = sampleIndex + index - ((endPosition >> 8) - 1);
                int out = index << 1;
                int unrolledEnd = ((sampleEnd <= endIndex ? sampleEnd : endIndex) << 1) - 6;
                while (out < unrolledEnd) {
                    byte value = data[sampleIndex--];
                    buffer[out++] += value * left;
                    buffer[out++] += value * right;
                    value = data[sampleIndex--];
                    buffer[out++] += value * left;
                    buffer[out++] += value * right;
                    value = data[sampleIndex--];
                    buffer[out++] += value * left;
                    buffer[out++] += value * right;
                    value = data[sampleIndex--];
                    buffer[out++] += value * left;
                    buffer[out++] += value * right;
                }

                unrolledEnd += 6;
                while (out < unrolledEnd) {
                    byte value = data[sampleIndex--];
                    buffer[out++] += value * left;
                    buffer[out++] += value * right;
                }

                this.position = sampleIndex << 8;
                return out >> 1;
            }

            byte[] data = this.sample.data;
            int sampleIndex = this.position >> 8;
            int vol = this.volume << 2;
            // The edge frame caps endIndex so the unrolled loops stop at the edge.
            int sampleEnd = index + sampleIndex - ((endPosition >> 8) - 1);
            if (sampleEnd <= endIndex) {
                endIndex = sampleEnd;
            }

            endIndex -= 3;
            while (index < endIndex) {
                buffer[index++] += data[sampleIndex--] * vol;
                buffer[index++] += data[sampleIndex--] * vol;
                buffer[index++] += data[sampleIndex--] * vol;
                buffer[index++] += data[sampleIndex--] * vol;
            }

            endIndex += 3;
            while (index < endIndex) {
                buffer[index++] += data[sampleIndex--] * vol;
            }

            this.position = sampleIndex << 8;
            return index;
        }

        if (AudioFlags.enabled) {
            byte[] data = this.sample.data;
            int pos = this.position;
            int left = this.leftGain;
            int right = this.rightGain;
            int interpEnd;
            // Frames with an in-range lower neighbour, counted as in the ramp section but against
            // endIndex.
            if (step == 0 || (interpEnd = (endPosition + 256 - pos + step) / step + index) > endIndex) {
                interpEnd = endIndex;
            }

            int out = index << 1;
            int outEnd = interpEnd << 1;
            while (out < outEnd) {
                int sampleIndex = pos >> 8;
                byte previous = data[sampleIndex - 1];
                int value = (data[sampleIndex] - previous) * (pos & 0xff) + (previous << 8);
                buffer[out++] += value * left >> 6;
                buffer[out++] += value * right >> 6;
                pos += step;
            }

            int edgeEnd;
            // The edge stretch always ends at endIndex, or earlier once the position drops below
            // endPosition.
            if (step == 0 || (edgeEnd = (endPosition - pos + step) / step + (out >> 1)) > endIndex) {
                edgeEnd = endIndex;
            }

            outEnd = edgeEnd << 1;
            while (out < outEnd) {
                int value = (data[pos >> 8] - edgeSample) * (pos & 0xff) + (edgeSample << 8);
                buffer[out++] += value * left >> 6;
                buffer[out++] += value * right >> 6;
                pos += step;
            }

            this.position = pos;
            return out >> 1;
        }

        byte[] data = this.sample.data;
        int pos = this.position;
        int vol = this.volume;
        int interpEnd;
        // Single-channel steady interpolation, split at the same points as the two-channel
        // version.
        if (step == 0 || (interpEnd = (endPosition + 256 - pos + step) / step + index) > endIndex) {
            interpEnd = endIndex;
        }

        for (; index < interpEnd; index++) {
            int sampleIndex = pos >> 8;
            byte previous = data[sampleIndex - 1];
            buffer[index] += ((data[sampleIndex] - previous) * (pos & 0xff) + (previous << 8)) * vol >> 6;
            pos += step;
        }

        int edgeEnd;
        // When the step is zero the frame count is undefined, so the edge loop runs to endIndex.
        if (step == 0 || (edgeEnd = (endPosition - pos + step) / step + index) > endIndex) {
            edgeEnd = endIndex;
        }

        for (; index < edgeEnd; index++) {
            buffer[index] += ((data[pos >> 8] - edgeSample) * (pos & 0xff) + (edgeSample << 8)) * vol >> 6;
            pos += step;
        }

        this.position = pos;
        return index;
    }
}
