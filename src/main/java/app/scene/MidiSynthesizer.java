/*
 * Plays a sequenced MIDI stream through sampled instruments. seek loads the tracks into the
 * sequencer and caches the tick and sample-counter value of the first pending event. mix and skip
 * advance a sample counter, render up to each event boundary through output, and then call
 * processEvents. processEvents dispatches every event due at that tick into the per-channel
 * controller arrays and the voice tables. Voices come from Instruments cached in sampleCache,
 * which prepareVoices fills. renderVoice, computePitch, computeVolume and computeExpression turn
 * the channel state into each voice's rate, gain and pan. The synchronized entry points guard the
 * unsynchronized helpers that processEvents calls.
 */
package app.scene;

import java.util.ArrayList;
import java.util.PriorityQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@Obfuscation.MemberAlias("mn")
public final class MidiSynthesizer extends AudioSource {

    @Obfuscation.MemberAlias("wg")
    @Obfuscation.Descriptor(descriptor = "Los;")
    public static game.ColorPalette sceneState;
    /** A shared object dropped on world reset (TrackDecoder.resetWorld); its use is not in the commit. */
    public static Object sharedPool;
    /**
     * Cancellation flag of the most recently started TaskWorker; startRenderThread sets the
     * previous flag to true before it replaces it, so only the newest worker sees false.
     */
    @Obfuscation.MemberAlias("bp")
    public static AtomicBoolean cancelFlag;
    /**
     * Created lazily by the first startRenderThread call and shared by every instance: no core
     * threads, at most one thread per available processor, and an unbounded queue.
     */
    @Obfuscation.MemberAlias("bw")
    public static ThreadPoolExecutor renderExecutor;

    /**
     * When true, processEvents rewinds all tracks once the last one ends instead of stopping the
     * sequence.
     */
    @Obfuscation.MemberAlias("bl")
    public boolean looping;
    /**
     * savedIndex, savedTick and nextSampleLimit hold the track, tick and sample-counter value of
     * the next pending event between processEvents calls; mix and skip render freely until
     * sampleCounter reaches nextSampleLimit.
     */
    @Obfuscation.HashAnnotation(intValue = -945236811)
    @Obfuscation.MemberAlias("bi")
    public int savedIndex;
    @Obfuscation.HashAnnotation(intValue = 574733067)
    @Obfuscation.MemberAlias("bv")
    public int savedTick;
    /**
     * Counts output progress in units of tickDuration*1000000/globalRate per output sample, the
     * same units as nextSampleLimit and sequencer.startOffset.
     */
    @Obfuscation.HashAnnotation
    @Obfuscation.MemberAlias("bf")
    public long sampleCounter;
    @Obfuscation.HashAnnotation
    @Obfuscation.MemberAlias("bg")
    public long nextSampleLimit;
    /**
     * Gain in 1/256 steps: computeVolume multiplies by it and shifts right by 8, so 256 leaves the
     * level unchanged and 128 halves it.
     */
    @Obfuscation.HashAnnotation(intValue = 1898062855)
    @Obfuscation.MemberAlias("ah")
    public int masterVolume = 256;
    /**
     * Every per-channel array holds 16 channels. The 14-bit controller values keep the high seven
     * bits in bits 7–13 (mask -16257 clears them) and the low seven bits in bits 0–6 (mask -128
     * clears them).
     */
    @Obfuscation.MemberAlias("ao")
    public int[] channelExpression = new int[16];
    @Obfuscation.MemberAlias("ab")
    public int[] channelPan = new int[16];
    @Obfuscation.MemberAlias("au")
    public int[] channelVolume = new int[16];
    /**
     * Program restored to each channel by resetAll; its bits above the low seven also become the
     * channel's bank.
     */
    @Obfuscation.MemberAlias("aa")
    public int[] defaultProgram = new int[16];
    @Obfuscation.MemberAlias("ac")
    public int[] channelProgram = new int[16];
    /**
     * Added to the program number on a program change. Controller 0 writes bits 14–20 and
     * controller 32 writes bits 7–13, so bank MSB 1 with program 5 selects 16384 + 5.
     */
    @Obfuscation.MemberAlias("al")
    public int[] channelBank = new int[16];
    @Obfuscation.MemberAlias("az")
    public int[] pitchWheel = new int[16];
    @Obfuscation.MemberAlias("ap")
    public int[] modulationWheel = new int[16];
    @Obfuscation.MemberAlias("av")
    public int[] portamentoTime = new int[16];
    /**
     * Bit 1 is set by controller 64 and stops release envelopes advancing. Bit 2 is set by
     * controller 65 and enables retargeting of held voices. Bit 4 is set by controller 81.
     */
    @Obfuscation.MemberAlias("ai")
    public int[] channelFlags = new int[16];
    /**
     * Parameter selection. Controllers 101/100 add 16384 while 99/98 do not, so the value is
     * exactly 16384 only after 101=0 and 100=0; only then does data entry (6/38) change tuning.
     */
    @Obfuscation.MemberAlias("aw")
    public int[] rpnState = new int[16];
    /**
     * Bend range factor: computePitch adds (pitchWheel-8192)*tuning>>12. With the default 256, a
     * full bend of 8191 gives 511 units, about two semitones at 256 units per semitone.
     */
    @Obfuscation.MemberAlias("ae")
    public int[] tuning = new int[16];
    /**
     * Written by controllers 16/48 and used by updateVoiceVolume to pick a new voice's start
     * position rather than a level.
     */
    @Obfuscation.MemberAlias("an")
    public int[] chorusLevel = new int[16];
    /**
     * Raw value last passed to setPitchBend; fineTuningFactor holds the matching 2^(value*9/16384)
     * scaled by 2^21.
     */
    @Obfuscation.MemberAlias("ag")
    public int[] fineTuning = new int[16];
    @Obfuscation.MemberAlias("ad")
    public int[] fineTuningFactor = new int[16];
    /**
     * The held voice for each channel and key; the entry is cleared as soon as the key is
     * released, even while the voice keeps sounding.
     */
    @Obfuscation.MemberAlias("af")
    @Obfuscation.Descriptor(descriptor = "[[Lmw;")
    public Voice[][] voicesByKey = new Voice[16][128];
    /**
     * Most recent voice per channel and exclusive group; a new note in the same group releases the
     * one stored here.
     */
    @Obfuscation.MemberAlias("be")
    @Obfuscation.Descriptor(descriptor = "[[Lmw;")
    public Voice[][] voicesByGroup = new Voice[16][128];
    @Obfuscation.MemberAlias("bd")
    @Obfuscation.Descriptor(descriptor = "Lmx;")
    public Sequencer sequencer;
    @Obfuscation.MemberAlias("ba")
    @Obfuscation.Descriptor(descriptor = "Lmj;")
    public SpanRenderer output;
    /**
     * Receives one DecodeRequest per instrument region from prepareVoices, ordered by
     * EventComparator; it is locked separately from this object.
     */
    @Obfuscation.MemberAlias("bm")
    public PriorityQueue eventQueue;
    @Obfuscation.HashAnnotation(intValue = 1731385213)
    @Obfuscation.MemberAlias("bj")
    public int sustainState = 0;
    /**
     * Instruments keyed by archive file id, which is also the channel program number used for
     * note-on lookups.
     */
    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "Ltw;")
    public BucketCache sampleCache;

    /**
     * Loads a sequence and positions playback at its first event. clearState runs first, so all
     * voices and channel settings are reset. The sample counter restarts at 0 and nextSampleLimit
     * becomes tick*samplesPerTick + startOffset for the earliest track.
     */
    @Obfuscation.MemberAlias("av")
    @Obfuscation.Descriptor(descriptor = "(Lms;ZI)V")
    public final synchronized void seek(ModelTranscoder model, boolean loop) {
        this.clearState();
        this.sequencer.load(model.data);
        this.looping = loop;
        this.sampleCounter = 0L;
        int n = this.sequencer.trackPositions.length;
        // Each track is placed at its stored position, its first delta is read, and it is
        // scheduled, so that nextTrack can compare the tracks.
        for (int i = 0; i < n; ++i) {
            Sequencer sequencer = this.sequencer;
            sequencer.reader.position = sequencer.trackPositions[i];
            sequencer.advanceTrack(i);
            this.sequencer.scheduleNext(i);
        }
        // nextTrack picks the track whose next event is due first; its tick seeds the cached event
        // state that processEvents walks from.
        this.savedIndex = this.sequencer.nextTrack();
        this.savedTick = this.sequencer.trackTicks[this.savedIndex];
        this.nextSampleLimit = (long) this.savedTick * this.sequencer.samplesPerTick + this.sequencer.startOffset;
    }

    /**
     * Drops all sequencer track data and then resets every voice and channel through resetAll.
     */
    @Obfuscation.MemberAlias("ax")
    @Obfuscation.Descriptor(descriptor = "(B)V")
    public final synchronized void clearState() {
        this.sequencer.reader.data = null;
        this.sequencer.trackStarts = null;
        this.sequencer.trackPositions = null;
        this.sequencer.trackTicks = null;
        this.sequencer.runningStatus = null;
        this.resetAll();
    }

    /**
     * Loads and prepares each instrument listed in model.nodes, caching newly read ones, and
     * queues decode work for them. It returns false if any instrument is missing from the archive
     * or its prepare call fails, and true when all succeed, including when the list is empty.
     */
    @Obfuscation.MemberAlias("ar")
    @Obfuscation.Descriptor(descriptor = "(Lms;Lol;Lbc;I)Z")
    public final synchronized boolean prepareVoices(ModelTranscoder model, Archive sampleArchive, RenderContext context) {
        // Requests left over from an earlier model are discarded before the new ones are queued.
        synchronized (this.eventQueue) {
            this.eventQueue.clear();
        }
        CacheNode node = model.nodes.rewind();
        boolean bl = true;
        while (true) {
            BitNode index = (BitNode) node;
            if (index == null) {
                return bl;
            }
            // The node key is both the archive file id and the cache key.
            int n = (int) index.key;
            long key = n;
            Instrument instrument = (Instrument) this.sampleCache.get(key);
            if (instrument == null) {
                byte[] bytes = sampleArchive.getFile(n);
                if (bytes == null) {
                    instrument = null;
                } else {
                    instrument = new Instrument(bytes);
                }
                if (instrument != null) {
                    this.sampleCache.put(instrument, key);
                }
            }
            // A failure does not stop the loop; later instruments are still loaded and queued.
            if (instrument == null) {
                bl = false;
            } else if (instrument.prepare(context, index.bits)) {
                PriorityQueue queue = this.eventQueue;
                if (queue != null) {
                    synchronized (queue) {
                        // Each region of a prepared instrument gets one request carrying the
                        // node's time.
                        for (TrackDecoder region : instrument.regions) {
                            this.eventQueue.add(new DecodeRequest(index.time, region));
                        }
                    }
                }
            } else {
                bl = false;
            }
            node = model.nodes.advance();
        }
    }

    /**
     * Puts channel 9, the General MIDI percussion channel, on bank 128, both now and after every
     * resetAll.
     */
    @Obfuscation.MemberAlias("ak")
    @Obfuscation.Descriptor(descriptor = "(III)V")
    public final synchronized void setDrumDefaults() {
        this.defaultProgram[9] = 128;
        this.channelBank[9] = 128;
        this.setChannelProgram(9, 128);
    }

    /**
     * Sets a new voice's start position from its channel's chorusLevel, in 1/256-sample units.
     * chorusLevel 8192 gives 8192*length>>6 = 128*length, which is halfway through the sample.
     */
    @Obfuscation.MemberAlias("ai")
    @Obfuscation.Descriptor(descriptor = "(Lmw;ZB)V")
    public final void updateVoiceVolume(Voice voice, boolean bl) {
        PcmSample pcmSample = voice.sample;
        int n = pcmSample.data.length;
        int n3;
        // For a ping-pong sample the range is stretched to 2n - loopEnd. With n=1000, loopEnd=600
        // and chorusLevel 16384, the position is 358400, past the end of 256000, so it mirrors to
        // 512000-1-358400 = 153599.
        if (bl && pcmSample.pingPong) {
            int n2 = n + n - pcmSample.loopEnd;
            n3 = (int) ((long) this.chorusLevel[voice.channel] * n2 >> 6);
            int n4 = n << 8;
            if (n3 >= n4) {
                // past the end of a ping-pong loop: mirror the position and play backwards
                n3 = n4 + n4 - 1 - n3;
                SampleVoice sampleVoice = voice.sampleVoice;
                synchronized (sampleVoice) {
                    int n5 = sampleVoice.rate;
                    // Branch-free absolute value, negated, so the voice always plays backwards
                    // from the mirrored point whatever the rate's previous sign.
                    sampleVoice.rate = -((n5 >> 31 ^ n5) + (n5 >>> 31));
                }
            }
        } else {
            n3 = (int) ((long) this.chorusLevel[voice.channel] * n >> 6);
        }
        SampleVoice sampleVoice = voice.sampleVoice;
        synchronized (sampleVoice) {
            // The position is clamped to the range -1 to length<<8; the end value makes
            // renderVoice treat a released voice as finished.
            int n7 = sampleVoice.sample.data.length << 8;
            int n6 = n3 >= -1 ? n3 : -1;
            sampleVoice.position = n6 <= n7 ? n6 : n7;
        }
    }

    /**
     * Dispatches every event due at savedTick on all tracks, then caches the next pending event.
     * The outer loop repeats while the next track's tick still equals the tick at entry. The inner
     * loop keeps reading one track while its next event shares the current tick.
     */
    @Obfuscation.MemberAlias("cf")
    @Obfuscation.Descriptor(descriptor = "(I)V")
    public final void processEvents() {
        int n = this.savedIndex;
        int n2 = this.savedTick;
        long l = this.nextSampleLimit;
        while (n2 == this.savedTick) {
            while (true) {
                Sequencer sequencer = this.sequencer;
                if (n2 != sequencer.trackTicks[n]) {
                    break;
                }
                ByteReader byteReader = sequencer.reader;
                int position = sequencer.trackPositions[n];
                byteReader.position = position;
                byte statusByte = byteReader.data[position];
                int status;
                // A negative byte has its high bit set, making it a new status that is stored as
                // running status and consumed. Otherwise the previous status is reused and the
                // byte is left for dispatch as data.
                if (statusByte < 0) {
                    status = statusByte & 0xFF;
                    sequencer.runningStatus[n] = status;
                    position++;
                    byteReader.position = position;
                } else {
                    status = sequencer.runningStatus[n];
                }
                int event;
                if (status == 240 || status == 247) {
                    // SysEx / escape: only an embedded system message is dispatched, anything else is skipped
                    int length = byteReader.readVarInt();
                    if (status == 247 && length > 0) {
                        ByteReader reader = sequencer.reader;
                        int readPosition = reader.position;
                        status = reader.data[readPosition] & 0xFF;
                        if (status >= 241 && status <= 243 || status == 246 || status == 248 || status >= 250 && status <= 252 || status == 254) {
                            readPosition++;
                            reader.position = readPosition;
                            sequencer.runningStatus[n] = status;
                            event = sequencer.dispatch(n, status);
                        } else {
                            sequencer.reader.position += length;
                            event = 0;
                        }
                    } else {
                        sequencer.reader.position += length;
                        event = 0;
                    }
                } else {
                    event = sequencer.dispatch(n, status);
                }
                // dispatch returns 1 at a track's end. The reader position of -1 is what
                // scheduleNext sees, and the track is then skipped by the check below.
                if (event == 1) {
                    // end of this track
                    sequencer.reader.position = -1;
                    sequencer.scheduleNext(n);
                    boolean bl = true;
                    // The sequence is finished only when every track position is negative.
                    int n4 = sequencer.trackPositions.length;
                    for (int n3 = 0; n3 < n4; ++n3) {
                        if (sequencer.trackPositions[n3] >= 0) {
                            bl = false;
                            break;
                        }
                    }
                    if (bl) {
                        // To loop, startOffset is set to this event's sample limit, so tick 0 of
                        // the rewound tracks falls at the current point in the output; a sequence
                        // ending at tick 0 is not restarted.
                        if (this.looping && n2 != 0) {
                            sequencer.startOffset = l;
                            for (int n3 = 0; n3 < n4; ++n3) {
                                sequencer.trackTicks[n3] = 0;
                                sequencer.runningStatus[n3] = 0;
                                sequencer.reader.position = sequencer.trackStarts[n3];
                                sequencer.advanceTrack(n3);
                                sequencer.trackPositions[n3] = sequencer.reader.position;
                            }
                            break;
                        }
                        // Same teardown as clearState; returning here leaves the cached event
                        // fields untouched.
                        this.resetAll();
                        this.sequencer.reader.data = null;
                        this.sequencer.trackStarts = null;
                        this.sequencer.trackPositions = null;
                        this.sequencer.trackTicks = null;
                        this.sequencer.runningStatus = null;
                        return;
                    }
                    // Other tracks remain, so this track gets no advance or scheduling.
                    break;
                }
                handleEvent:
                if ((event & 0x80) != 0) {
                    int type = event & 0xF0;
                    if (type == 128) {
                        this.stopVoice(event & 0xF, event >> 8 & 0x7F);
                    } else if (type == 144) {
                        int n4 = event & 0xF;
                        int n3 = event >> 8 & 0x7F;
                        int n6 = event >> 16 & 0x7F;
                        // A note-on with velocity 0 is treated as a note-off.
                        if (n6 > 0) {
                            // Any voice already held on this key is released first, so a key never
                            // has two held voices.
                            this.stopVoice(n4, n3);
                            if ((this.channelFlags[n4] & 2) != 0) {
                                // legato: retarget a held voice of this channel instead of starting a new one
                                LinkedNodeList list = this.output.active;
                                // Walks output.active by hand. The cursor always points one node
                                // ahead, so the loop can break out of the whole event while
                                // leaving the list consistent.
                                CacheNode head = list.head;
                                CacheNode first = head.next;
                                if (first == head) {
                                    list.cursor = null;
                                    first = null;
                                } else {
                                    list.cursor = first.next;
                                }
                                CacheNode following;
                                for (Voice voice = (Voice) first; voice != null; voice = (Voice) following) {
                                    if (voice.channel == n4 && voice.envPosB < 0) {
                                        Voice[][] voicesByKey = this.voicesByKey;
                                        int oldKey = voice.key;
                                        voicesByKey[n4][oldKey] = null;
                                        voicesByKey[n4][n3] = voice;
                                        // The glide is kept continuous. For a move from key 60 to
                                        // 64 with no glide in progress, basePitch rises by 1024
                                        // and pitchDelta becomes -1024, so at envelopeLevel 4096
                                        // the sounding pitch starts at the old note and
                                        // renderVoice decays the offset toward the new one.
                                        int bend = voice.pitchDelta * voice.envelopeLevel >> 12;
                                        int basePitch = voice.basePitch;
                                        voice.pitchDelta = bend + basePitch - (voice.basePitch = basePitch + (n3 - oldKey << 8));
                                        voice.envelopeLevel = 4096;
                                        voice.key = n3;
                                        break handleEvent;
                                    }
                                    LinkedNodeList tasks = this.output.active;
                                    following = tasks.cursor;
                                    if (following == tasks.head) {
                                        tasks.cursor = null;
                                        following = null;
                                    } else {
                                        tasks.cursor = following.next;
                                    }
                                }
                            }
                            // The channel program doubles as the instrument cache key; if the
                            // instrument or the key region is absent, the note is silently
                            // dropped.
                            Instrument instrument = (Instrument) this.sampleCache.get(this.channelProgram[n4]);
                            if (instrument != null) {
                                TrackDecoder[] keyRegions = instrument.keyRegions;
                                if (keyRegions[n3] != null) {
                                    PcmSample pcmSample = keyRegions[n3].decodeLocked();
                                    if (pcmSample != null) {
                                        Voice voice2 = new Voice();
                                        voice2.channel = n4;
                                        voice2.instrument = instrument;
                                        voice2.sample = pcmSample;
                                        voice2.region = instrument.records[n3];
                                        voice2.group = instrument.groupIds[n3];
                                        voice2.key = n3;
                                        // Velocity enters squared, scaled by the per-key gain and
                                        // the instrument gain, with +1024 rounding the shift by
                                        // 11.
                                        voice2.velocity = n6 * n6 * instrument.keyGain[n3] * instrument.gainScale + 1024 >> 11;
                                        voice2.pan = instrument.panValues[n3] & 0xFF;
                                        // 256 units per semitone, minus the region's tuning
                                        // offset; the top bit of pitchValues is masked off because
                                        // it marks a looping region.
                                        voice2.basePitch = (n3 << 8) - (instrument.pitchValues[n3] & 0x7FFF);
                                        voice2.lfoPhase = 0;
                                        voice2.envPosA = 0;
                                        voice2.envIndexA = 0;
                                        // envPosB of -1 marks the voice as held; a value of 0 or
                                        // more means released and advances the release envelope.
                                        voice2.envPosB = -1;
                                        voice2.envIndexB = 0;
                                        // With chorusLevel 0 the voice starts at its computed
                                        // level. Otherwise it is created with 0 in that argument
                                        // and then repositioned by updateVoiceVolume.
                                        if (this.chorusLevel[n4] == 0) {
                                            voice2.sampleVoice = SampleVoice.createLooped(pcmSample, this.computePitch(voice2), this.computeVolume(voice2), this.computeExpression(voice2));
                                        } else {
                                            voice2.sampleVoice = SampleVoice.createLooped(pcmSample, this.computePitch(voice2), 0, this.computeExpression(voice2));
                                            this.updateVoiceVolume(voice2, instrument.pitchValues[n3] < 0);
                                        }
                                        // A negative pitchValues entry means the region loops
                                        // without limit.
                                        if (instrument.pitchValues[n3] < 0) {
                                            voice2.sampleVoice.setLoopCount(-1);
                                        }
                                        int group = voice2.group;
                                        // Exclusive groups: a still-held earlier voice in this
                                        // group is released and unmapped before the new voice
                                        // replaces it.
                                        if (group >= 0) {
                                            Voice[][] voicesByGroup = this.voicesByGroup;
                                            Voice voice3 = voicesByGroup[n4][group];
                                            if (voice3 != null && voice3.envPosB < 0) {
                                                this.voicesByKey[n4][voice3.key] = null;
                                                voice3.envPosB = 0;
                                            }
                                            voicesByGroup[n4][group] = voice2;
                                        }
                                        this.output.active.addLast(voice2);
                                        this.voicesByKey[n4][n3] = voice2;
                                    }
                                }
                            }
                        } else {
                            this.stopVoice(n4, n3);
                        }
                    } else if (type == 176) {
                        int n4 = event & 0xF;
                        int n3 = event >> 8 & 0x7F;
                        int n6 = event >> 16 & 0x7F;
                        // Controller 0 writes the bank MSB into bits 14–20 and controller 32
                        // writes the LSB into bits 7–13; neither takes effect until the next
                        // program change.
                        if (n3 == 0) {
                            this.channelBank[n4] = this.channelBank[n4] & -2080769 | n6 << 14;
                        }
                        if (n3 == 32) {
                            this.channelBank[n4] = this.channelBank[n4] & -16257 | n6 << 7;
                        }
                        // From here, paired controllers such as 1/33, 5/37, 7/39, 10/42 and 11/43
                        // write the high and low seven bits of one 14-bit value, as in the packing
                        // described for the channel arrays.
                        if (n3 == 1) {
                            this.modulationWheel[n4] = this.modulationWheel[n4] & -16257 | n6 << 7;
                        }
                        if (n3 == 33) {
                            this.modulationWheel[n4] = this.modulationWheel[n4] & -128 | n6;
                        }
                        if (n3 == 5) {
                            this.portamentoTime[n4] = this.portamentoTime[n4] & -16257 | n6 << 7;
                        }
                        if (n3 == 37) {
                            this.portamentoTime[n4] = this.portamentoTime[n4] & -128 | n6;
                        }
                        if (n3 == 7) {
                            this.channelExpression[n4] = this.channelExpression[n4] & -16257 | n6 << 7;
                        }
                        if (n3 == 39) {
                            this.channelExpression[n4] = this.channelExpression[n4] & -128 | n6;
                        }
                        if (n3 == 10) {
                            this.channelPan[n4] = this.channelPan[n4] & -16257 | n6 << 7;
                        }
                        if (n3 == 42) {
                            this.channelPan[n4] = this.channelPan[n4] & -128 | n6;
                        }
                        if (n3 == 11) {
                            this.channelVolume[n4] = this.channelVolume[n4] & -16257 | n6 << 7;
                        }
                        if (n3 == 43) {
                            this.channelVolume[n4] = this.channelVolume[n4] & -128 | n6;
                        }
                        // Controller 64 at 64 or above sets bit 1, which freezes release envelopes
                        // in renderVoice until it is lifted.
                        if (n3 == 64) {
                            if (n6 >= 64) {
                                this.channelFlags[n4] = this.channelFlags[n4] | 1;
                            } else {
                                this.channelFlags[n4] = this.channelFlags[n4] & -2;
                            }
                        }
                        // Lifting controller 65 must release the voices it held before bit 2 is
                        // cleared, because releaseSustain does nothing without that bit.
                        if (n3 == 65) {
                            if (n6 >= 64) {
                                this.channelFlags[n4] = this.channelFlags[n4] | 2;
                            } else {
                                this.releaseSustain(n4);
                                this.channelFlags[n4] = this.channelFlags[n4] & -3;
                            }
                        }
                        // Selecting with 99/98 leaves bit 14 clear, so data entry is ignored;
                        // 101/100 drop the old bit 14 and add 16384.
                        if (n3 == 99) {
                            this.rpnState[n4] = this.rpnState[n4] & 127 | n6 << 7;
                        }
                        if (n3 == 98) {
                            this.rpnState[n4] = this.rpnState[n4] & 16256 | n6;
                        }
                        if (n3 == 101) {
                            this.rpnState[n4] = (this.rpnState[n4] & 127 | n6 << 7) + 16384;
                        }
                        if (n3 == 100) {
                            this.rpnState[n4] = (this.rpnState[n4] & 16256 | n6) + 16384;
                        }
                        // Controller 120 cuts voices at once with a short ramp, 121 resets the
                        // channel, and 123 releases only held voices so that they enter their
                        // release envelope.
                        if (n3 == 120) {
                            this.releaseVoices(n4);
                        }
                        if (n3 == 121) {
                            this.resetChannel(n4);
                        }
                        if (n3 == 123) {
                            Voice voice;
                            for (voice = (Voice) this.output.active.first(); voice != null; voice = (Voice) this.output.active.next()) {
                                if ((n4 >= 0 && voice.channel != n4) || voice.envPosB >= 0) continue;
                                this.voicesByKey[voice.channel][voice.key] = null;
                                voice.envPosB = 0;
                            }
                        }
                        // Data entry changes the bend range only while parameter 0 is selected,
                        // meaning rpnState is exactly 16384. Value 12 gives tuning 1536, so a full
                        // bend reaches about 12 semitones.
                        if (n3 == 6) {
                            if (this.rpnState[n4] == 16384) {
                                this.tuning[n4] = this.tuning[n4] & -16257 | n6 << 7;
                            }
                        }
                        if (n3 == 38) {
                            if (this.rpnState[n4] == 16384) {
                                this.tuning[n4] = this.tuning[n4] & -128 | n6;
                            }
                        }
                        // Controllers 16/48 change only where later notes start; sounding voices
                        // are not moved.
                        if (n3 == 16) {
                            this.chorusLevel[n4] = this.chorusLevel[n4] & -16257 | n6 << 7;
                        }
                        if (n3 == 48) {
                            this.chorusLevel[n4] = this.chorusLevel[n4] & -128 | n6;
                        }
                        // Lifting controller 81 calls releaseSostenuto while bit 4 is still set,
                        // for the same reason as controller 65.
                        if (n3 == 81) {
                            if (n6 >= 64) {
                                this.channelFlags[n4] = this.channelFlags[n4] | 4;
                            } else {
                                this.releaseSostenuto(n4);
                                this.channelFlags[n4] = this.channelFlags[n4] & -5;
                            }
                        }
                        // Controllers 17/49 recompute fineTuningFactor through setPitchBend.
                        if (n3 == 17) {
                            this.setPitchBend(n4, this.fineTuning[n4] & -16257 | n6 << 7);
                        }
                        if (n3 == 49) {
                            this.setPitchBend(n4, this.fineTuning[n4] & -128 | n6);
                        }
                    } else if (type == 192) {
                        int n4 = event & 0xF;
                        int n3 = event >> 8 & 0x7F;
                        // The program number is offset by the bank, so channel 9's default bank
                        // 128 sends program p to cache key 128 + p.
                        this.setChannelProgram(n4, n3 + this.channelBank[n4]);
                    } else if (type != 208) {
                        if (type == 224) {
                            // Pitch bend combines the two 7-bit data bytes into 0..16383; data
                            // bytes 0 and 64 give 8192, the centre.
                            this.pitchWheel[event & 0xF] = (event >> 8 & 0x7F) + (event >> 9 & 0x3F80);
                        } else if ((event & 0xFF) == 255) {
                            this.resetAll();
                        }
                    }
                }
                // Reads the next delta and reschedules this track; if the delta is 0, the inner
                // loop handles the next event at the same tick.
                this.sequencer.advanceTrack(n);
                this.sequencer.scheduleNext(n);
            }
            // The next event's sample limit uses startOffset, which a loop restart may just have
            // moved.
            n = this.sequencer.nextTrack();
            Sequencer sequencer = this.sequencer;
            n2 = sequencer.trackTicks[n];
            l = sequencer.startOffset + (long) sequencer.samplesPerTick * (long) n2;
        }
        this.savedIndex = n;
        this.savedTick = n2;
        this.nextSampleLimit = l;
    }

    /**
     * Updates one voice for the next span of globalRate/100 output samples. It returns true when
     * the voice is finished and has been unlinked or handed off; otherwise it sets a ramp toward
     * the new level and pan.
     */
    @Obfuscation.MemberAlias("cv")
    @Obfuscation.Descriptor(descriptor = "(Lmw;[IIII)Z")
    public final boolean renderVoice(Voice voice, int[] nArray, int n, int n2) {
        voice.samplesUntilUpdate = AudioMixer.globalRate / 100;
        // A released voice whose position has left the sample (below 0 or at the end) has nothing
        // more to play.
        if (voice.envPosB >= 0) {
            SampleVoice current = voice.sampleVoice;
            boolean playing = false;
            if (current != null) {
                int n3 = current.position;
                playing = n3 >= 0 && n3 < current.sample.data.length << 8;
            }
            if (!playing) {
                voice.silence();
                voice.unlink();
                if (voice.group > 0 && voice == this.voicesByGroup[voice.channel][voice.group]) {
                    this.voicesByGroup[voice.channel][voice.group] = null;
                }
                return true;
            }
        }
        // Decays the glide offset. With the default portamentoTime of 8192, each call subtracts
        // round(2^(8192/2032)*16) = 262, so 4096 reaches 0 in about 16 updates; portamentoTime 0
        // subtracts 16.
        if (voice.envelopeLevel > 0) {
            voice.envelopeLevel -= (int) (Math.pow((double) 2.0f, (double) this.portamentoTime[voice.channel] * 4.921259842519685E-4) * 16.0 + 0.5);
            if (voice.envelopeLevel < 0) {
                voice.envelopeLevel = 0;
            }
        }
        SampleVoice sampleVoice = voice.sampleVoice;
        int n4 = this.computePitch(voice);
        synchronized (sampleVoice) {
            // The direction of playback is kept; only the magnitude follows the new pitch.
            if (sampleVoice.rate < 0) {
                sampleVoice.rate = -n4;
            } else {
                sampleVoice.rate = n4;
            }
        }
        ResourceRecord resourceRecord = voice.region;
        voice.ageTicks++;
        // Advances the vibrato phase that computePitch reads; region.flags sets the speed.
        voice.vibratoPhase += resourceRecord.flags;
        // The key offset from 60, in 1/256 semitones and divided by 196608, scales the envelope
        // rates. For example, 12 semitones up gives 3072/196608 = 1/64.
        double d = 5.086263020833333E-6 * (double) ((voice.key - 60 << 8) + (voice.pitchDelta * voice.envelopeLevel >> 12));
        // lfoPhase feeds the exponential decay in computeVolume; it grows by about 128 per update,
        // faster for higher keys when sizeY is positive.
        if (resourceRecord.offsetX > 0) {
            if (resourceRecord.sizeY > 0) {
                voice.lfoPhase += (int) (Math.pow((double) 2.0, (double) resourceRecord.sizeY * d) * 128.0 + 0.5);
            } else {
                voice.lfoPhase += 128;
            }
        }
        boolean bl2 = false;
        // Envelope A is pairs of (position byte, level). The index moves on while envPosA has
        // passed the next point's position<<8, and the voice ends once it reaches a final point
        // with level 0.
        if (resourceRecord.payload != null) {
            if (resourceRecord.offsetY > 0) {
                voice.envPosA += (int) (Math.pow((double) 2.0, (double) resourceRecord.offsetY * d) * 128.0 + 0.5);
            } else {
                voice.envPosA += 128;
            }
            while (voice.envIndexA < resourceRecord.payload.length - 2 && voice.envPosA > (resourceRecord.payload[voice.envIndexA + 2] & 0xFF) << 8) {
                voice.envIndexA += 2;
            }
            if (resourceRecord.payload.length - 2 == voice.envIndexA && resourceRecord.payload[voice.envIndexA + 1] == 0) {
                bl2 = true;
            }
        }
        // Envelope B runs only after release, while bit 1 of the channel flags is clear, and not
        // for the voice still stored as its group's latest; reaching its final point ends the
        // voice.
        if (voice.envPosB >= 0 && resourceRecord.header != null) {
            if ((this.channelFlags[voice.channel] & 1) == 0 && (voice.group < 0 || voice != this.voicesByGroup[voice.channel][voice.group])) {
                if (resourceRecord.sizeX > 0) {
                    voice.envPosB += (int) (Math.pow((double) 2.0f, (double) resourceRecord.sizeX * d) * 128.0 + 0.5);
                } else {
                    voice.envPosB += 128;
                }
                while (voice.envIndexB < resourceRecord.header.length - 2 && voice.envPosB > (resourceRecord.header[voice.envIndexB + 2] & 0xFF) << 8) {
                    voice.envIndexB += 2;
                }
                if (resourceRecord.header.length - 2 == voice.envIndexB) {
                    bl2 = true;
                }
            }
        }
        // A finished voice renders one more ramped span so it does not click. If still ramping, it
        // is handed to output.pending to fade out.
        if (bl2) {
            voice.sampleVoice.setRampLength(voice.samplesUntilUpdate);
            if (nArray != null) {
                voice.sampleVoice.mix(nArray, n, n2);
            } else {
                voice.sampleVoice.skip(n2);
            }
            if (voice.sampleVoice.isRamping()) {
                this.output.pending.addNode(voice.sampleVoice);
            }
            voice.silence();
            if (voice.envPosB >= 0) {
                voice.unlink();
                if (voice.group > 0 && voice == this.voicesByGroup[voice.channel][voice.group]) {
                    this.voicesByGroup[voice.channel][voice.group] = null;
                }
            }
            return true;
        }
        // A live voice glides to its new gain and pan over the same span, which avoids steps
        // between updates.
        voice.sampleVoice.rampTo(voice.samplesUntilUpdate, this.computeVolume(voice), this.computeExpression(voice));
        return false;
    }

    /**
     * output must exist before resetAll, because resetAll releases voices through output.active.
     */
    public MidiSynthesizer() {
        this.sequencer = new Sequencer();
        this.output = new SpanRenderer(this);
        this.eventQueue = new PriorityQueue<>(5, new EventComparator());
        this.sampleCache = new BucketCache(128);
        this.resetAll();
    }

    /**
     * Changing program clears the channel's group table, so voices of the old instrument are no
     * longer cut by group. The parameter n2 is reused as the loop counter.
     */
    @Obfuscation.MemberAlias("am")
    @Obfuscation.Descriptor(descriptor = "(IIB)V")
    public final void setChannelProgram(int n, int n2) {
        if (n2 != this.channelProgram[n]) {
            this.channelProgram[n] = n2;
            for (n2 = 0; n2 < 128; ++n2) {
                this.voicesByGroup[n][n2] = null;
            }
        }
    }

    /**
     * Stops voices at once on channel n, or on all channels when n is negative. Each voice ramps
     * out over globalRate/100 samples through output.pending if still ramping, and is removed from
     * output.active.
     */
    @Obfuscation.MemberAlias("ad")
    @Obfuscation.Descriptor(descriptor = "(II)V")
    public final void releaseVoices(int n) {
        Voice voice;
        for (voice = (Voice) this.output.active.first(); voice != null; voice = (Voice) this.output.active.next()) {
            if (n >= 0 && voice.channel != n) continue;
            if (voice.sampleVoice != null) {
                voice.sampleVoice.setRampLength(AudioMixer.globalRate / 100);
                if (voice.sampleVoice.isRamping()) {
                    this.output.pending.addNode(voice.sampleVoice);
                }
                voice.silence();
            }
            // Only a held voice still owns its voicesByKey slot; released ones were unmapped
            // earlier.
            if (voice.envPosB < 0) {
                this.voicesByKey[voice.channel][voice.key] = null;
            }
            voice.unlink();
        }
    }

    /**
     * 256 is unity gain, as applied in computeVolume.
     */
    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "(IB)V")
    public final synchronized void setVolume(int n) {
        this.masterVolume = n;
    }

    /**
     * Renders n2 samples into nArray from offset n, stopping at each event boundary so that note
     * and controller changes land on the right sample.
     */
    @Override
    @Obfuscation.MemberAlias("al")
    public final synchronized void mix(int[] nArray, int n, int n2) {
        if (this.sequencer.isRunning()) {
            // Counter units advanced per output sample; integer division drops any remainder.
            int n3 = this.sequencer.tickDuration * 1000000 / AudioMixer.globalRate;
            do {
                long l;
                int n4;
                // Comparing by difference rather than with < keeps the test correct if the
                // counters wrap. If no event falls inside the buffer, only the counter moves and
                // everything is rendered below.
                if (this.nextSampleLimit - (l = this.sampleCounter + (long) n3 * (long) n2) >= 0L) {
                    this.sampleCounter = l;
                    break;
                }
                // Ceiling of the samples needed to reach the event. With 20 units per sample,
                // counter 0 and limit 1000, that is (1000+19)/20 = 50 samples. It never exceeds
                // the samples left, because the test above failed.
                n4 = (int) ((this.nextSampleLimit - this.sampleCounter + (long) n3 - 1L) / (long) n3);
                this.sampleCounter += (long) n3 * (long) n4;
                this.output.mix(nArray, n, n4);
                n += n4;
                n2 -= n4;
                this.processEvents();
            } while (this.sequencer.isRunning());
        }
        // Renders the rest of the buffer, all of it when the sequence is not running; voices keep
        // sounding after the sequence ends.
        this.output.mix(nArray, n, n2);
    }

    /**
     * Same event-boundary stepping as mix, but advancing voices without writing samples.
     */
    @Override
    @Obfuscation.MemberAlias("ap")
    public final synchronized void skip(int n) {
        if (this.sequencer.isRunning()) {
            int n2 = this.sequencer.tickDuration * 1000000 / AudioMixer.globalRate;
            do {
                long l;
                int n3;
                if (this.nextSampleLimit - (l = this.sampleCounter + (long) n2 * (long) n) >= 0L) {
                    this.sampleCounter = l;
                    break;
                }
                n3 = (int) ((this.nextSampleLimit - this.sampleCounter + (long) n2 - 1L) / (long) n2);
                this.sampleCounter += (long) n2 * (long) n3;
                this.output.skip(n3);
                n -= n3;
                this.processEvents();
            } while (this.sequencer.isRunning());
        }
        this.output.skip(n);
    }

    /**
     * The synthesizer exposes its SpanRenderer as its only child in the AudioSource tree, and
     * contributes weight 0 itself.
     */
    @Override
    @Obfuscation.MemberAlias("au")
    @Obfuscation.Descriptor(descriptor = "()Lbk;")
    public final synchronized AudioSource firstChild() {
        return this.output;
    }

    @Override
    @Obfuscation.MemberAlias("ac")
    public final synchronized int weight() {
        return 0;
    }

    @Override
    @Obfuscation.MemberAlias("aa")
    @Obfuscation.Descriptor(descriptor = "()Lbk;")
    public final synchronized AudioSource nextChild() {
        return null;
    }

    /**
     * True while the sequencer reports running; it turns false after a non-looping sequence ends
     * or after clearState.
     */
    @Obfuscation.MemberAlias("as")
    @Obfuscation.Descriptor(descriptor = "(I)Z")
    public final synchronized boolean isReady() {
        return this.sequencer.isRunning();
    }

    /**
     * Releases voices on channel n that are still held but whose key was already let go, the ones
     * stopVoice left sounding while bit 2 was set; nothing happens when bit 2 is clear.
     */
    @Obfuscation.MemberAlias("bz")
    @Obfuscation.Descriptor(descriptor = "(II)V")
    public final void releaseSustain(int n) {
        if ((this.channelFlags[n] & 2) != 0) {
            Voice voice;
            for (voice = (Voice) this.output.active.first(); voice != null; voice = (Voice) this.output.active.next()) {
                if (voice.channel != n || this.voicesByKey[n][voice.key] != null || voice.envPosB >= 0) continue;
                voice.envPosB = 0;
            }
        }
    }

    /**
     * Cancels any earlier TaskWorker through its flag and submits a new one for this synthesizer
     * on the shared executor.
     */
    @Obfuscation.MemberAlias("ao")
    @Obfuscation.Descriptor(descriptor = "(B)V")
    public final void startRenderThread() {
        if (this.eventQueue != null) {
            AtomicBoolean previous = cancelFlag;
            if (previous != null) {
                previous.set(true);
            }
            AtomicBoolean flag = cancelFlag = new AtomicBoolean(false);
            if (renderExecutor == null) {
                int n = Runtime.getRuntime().availableProcessors();
                renderExecutor = new ThreadPoolExecutor(0, n, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), new game.WavLoadThreadFactory());
            }
            renderExecutor.submit(new TaskWorker(this, flag));
        }
    }

    /**
     * Returns the playback rate as input samples per output sample in 1/256 steps. Pitch is summed
     * in 1/256 semitones from base, glide, bend and vibrato. A sample at the output rate with a
     * pitch sum of 0 gives 256, and 3072 more (one octave) gives 512.
     */
    @Obfuscation.MemberAlias("bk")
    @Obfuscation.Descriptor(descriptor = "(Lmw;I)I")
    public final int computePitch(Voice voice) {
        int n = voice.basePitch + (voice.pitchDelta * voice.envelopeLevel >> 12);
        // Pitch wheel offset from the centre of 8192, scaled by the channel's bend range in
        // tuning.
        n += (this.pitchWheel[voice.channel] - 8192) * this.tuning[voice.channel] >> 12;
        if (voice.region.flags > 0 && (voice.region.scale > 0 || this.modulationWheel[voice.channel] > 0)) {
            // vibrato depth fades in over the first ticks of the voice
            int n2 = voice.region.scale << 2;
            int n3 = voice.region.count << 1;
            if (voice.ageTicks < n3) {
                n2 = n2 * voice.ageTicks / n3;
            }
            n2 += this.modulationWheel[voice.channel] >> 7;
            // Vibrato phase wraps at 512 steps per cycle; the constant is 2π/512.
            n += (int) ((double) n2 * Math.sin((double) (voice.vibratoPhase & 511) * 0.01227184630308513));
        }
        // 3.255208333333333E-4 is 1/3072, so each octave doubles the rate; the result is at least
        // 1, so a voice never stalls.
        double d = (double) (voice.sample.sampleRate * 256) * Math.pow(2.0, (double) n * 3.255208333333333E-4) / (double) AudioMixer.globalRate;
        n = (int) (d + 0.5);
        if (n < 1) {
            n = 1;
        }
        return n;
    }

    /**
     * Unlinks every cached instrument, which removes all entries from sampleCache.
     */
    @Obfuscation.MemberAlias("az")
    @Obfuscation.Descriptor(descriptor = "(B)V")
    public final synchronized void clearCache() {
        Instrument instrument = (Instrument) this.sampleCache.rewind();
        while (instrument != null) {
            instrument.unlink();
            instrument = (Instrument) this.sampleCache.advance();
        }
    }

    /**
     * Releases the held voice on channel n, key n2, and always clears its voicesByKey slot. While
     * bit 2 is set, the voice is released only if another held voice exists on that channel;
     * otherwise it keeps sounding as the retarget source for the next note-on.
     */
    @Obfuscation.MemberAlias("aw")
    @Obfuscation.Descriptor(descriptor = "(IIII)V")
    public final void stopVoice(int n, int n2) {
        boolean bl = false;
        Voice voice = this.voicesByKey[n][n2];
        if (voice != null) {
            this.voicesByKey[n][n2] = null;
            if ((this.channelFlags[n] & 2) != 0) {
                Voice voice2 = (Voice) this.output.active.first();
                while (voice2 != null) {
                    if (voice2.channel == voice.channel && voice2.envPosB < 0 && voice2 != voice) {
                        bl = true;
                        break;
                    }
                    voice2 = (Voice) this.output.active.next();
                }
                if (!bl) {
                    return;
                }
            }
            voice.envPosB = 0;
        }
    }

    /**
     * Computes a voice's gain from the channel controllers, velocity, master volume, the lfoPhase
     * decay and both envelopes, each envelope level applied as level/64.
     */
    @Obfuscation.MemberAlias("br")
    @Obfuscation.Descriptor(descriptor = "(Lmw;B)I")
    public final int computeVolume(Voice voice) {
        ResourceRecord resourceRecord = voice.region;
        // The two 14-bit controllers are combined and then squared for a steeper curve. The
        // defaults 12800 and 16383 give 25598 and then 19997.
        int n = (this.channelExpression[voice.channel] * this.channelVolume[voice.channel] + 4096) >> 13;
        n = (n * n + 16384) >> 15;
        int n2 = (n * voice.velocity + 16384) >> 15;
        n2 = (n2 * this.masterVolume + 128) >> 8;
        // The gain halves each time lfoPhase*offsetX grows by 51200.
        if (resourceRecord.offsetX > 0) {
            double d = Math.pow((double) 0.5f, (double) voice.lfoPhase * 1.953125E-5 * (double) resourceRecord.offsetX);
            n2 = (int) ((double) n2 * d + 0.5);
        }
        // Linear interpolation between envelope points. With points (0,64) and (4,32), envPosA 512
        // gives 64 + (32-64)*512/1024 = 48, which is 3/4 gain.
        if (resourceRecord.payload != null) {
            n = voice.envPosA;
            int n4 = resourceRecord.payload[voice.envIndexA + 1];
            if (voice.envIndexA < resourceRecord.payload.length - 2) {
                int n5 = (resourceRecord.payload[voice.envIndexA] & 0xFF) << 8;
                int n6 = (resourceRecord.payload[voice.envIndexA + 2] & 0xFF) << 8;
                n4 += (resourceRecord.payload[voice.envIndexA + 3] - n4) * (n - n5) / (n6 - n5);
            }
            n2 = n2 * n4 + 32 >> 6;
        }
        // The release envelope is applied only once envPosB is above 0, so a just-released voice
        // (envPosB 0) keeps its level for that update.
        if (voice.envPosB > 0 && resourceRecord.header != null) {
            n = voice.envPosB;
            int n8 = resourceRecord.header[voice.envIndexB + 1];
            if (voice.envIndexB < resourceRecord.header.length - 2) {
                int n9 = (resourceRecord.header[voice.envIndexB] & 0xFF) << 8;
                int n10 = (resourceRecord.header[voice.envIndexB + 2] & 0xFF) << 8;
                n8 += (resourceRecord.header[voice.envIndexB + 3] - n8) * (n - n9) / (n10 - n9);
            }
            n2 = n2 * n8 + 32 >> 6;
        }
        return n2;
    }

    /**
     * Restores one channel's controller defaults, or all 16 when n is negative.
     */
    @Obfuscation.MemberAlias("af")
    @Obfuscation.Descriptor(descriptor = "(IB)V")
    public final void resetChannel(int n) {
        if (n >= 0) {
            this.channelExpression[n] = 12800;
            this.channelPan[n] = 8192;
            this.channelVolume[n] = 16383;
            this.pitchWheel[n] = 8192;
            this.modulationWheel[n] = 0;
            this.portamentoTime[n] = 8192;
            // The pedal-held voices are released before channelFlags is cleared, because both
            // release calls test those flag bits.
            this.releaseSustain(n);
            this.releaseSostenuto(n);
            this.channelFlags[n] = 0;
            // 32767 is not 16384, so data entry is ignored until parameter 0 is selected again.
            this.rpnState[n] = 32767;
            this.tuning[n] = 256;
            this.chorusLevel[n] = 0;
            this.setPitchBend(n, 8192);
        } else {
            for (n = 0; n < 16; ++n) {
                this.resetChannel(n);
            }
        }
    }

    /**
     * Stops all voices, resets every channel, and restores each channel's program and bank from
     * defaultProgram.
     */
    @Obfuscation.MemberAlias("bo")
    @Obfuscation.Descriptor(descriptor = "(I)V")
    public final void resetAll() {
        this.releaseVoices(-1);
        this.resetChannel(-1);
        for (int i = 0; i < 16; ++i) {
            this.channelProgram[i] = this.defaultProgram[i];
        }
        for (int i = 0; i < 16; ++i) {
            // The bank is the default program with its low seven bits cleared, so channel 9's 128
            // after setDrumDefaults stays bank 128.
            this.channelBank[i] = this.defaultProgram[i] & -128;
        }
    }

    /**
     * Sets loopPhase to 0 on every voice of channel n, but only while bit 4 is set.
     */
    @Obfuscation.MemberAlias("bc")
    @Obfuscation.Descriptor(descriptor = "(IB)V")
    public final void releaseSostenuto(int n) {
        if ((this.channelFlags[n] & 4) != 0) {
            Voice voice;
            for (voice = (Voice) this.output.active.first(); voice != null; voice = (Voice) this.output.active.next()) {
                if (voice.channel != n) continue;
                voice.loopPhase = 0;
            }
        }
    }

    /**
     * Combines channel pan (0..16383, centre 8192) with the voice pan (0..255) into 0..16384. At
     * the centre a voice pan of 64 gives 16384 - (8192*64+32>>6) = 8192; channel pan 0 gives 0
     * whatever the voice pan.
     */
    @Obfuscation.MemberAlias("bq")
    @Obfuscation.Descriptor(descriptor = "(Lmw;B)I")
    public final int computeExpression(Voice voice) {
        int n = this.channelPan[voice.channel];
        int n2 = voice.pan;
        int n3 = n < 8192 ? n * n2 + 32 >> 6 : 16384 - ((16384 - n) * (128 - n2) + 32 >> 6);
        return n3;
    }

    /**
     * Returns true when the voice has no SampleVoice; a released one is also unlinked and removed
     * from its group slot, while a held one stays listed.
     */
    @Obfuscation.MemberAlias("cg")
    @Obfuscation.Descriptor(descriptor = "(Lmw;I)Z")
    public final boolean isFreeVoice(Voice voice) {
        if (voice.sampleVoice == null) {
            if (voice.envPosB >= 0) {
                voice.unlink();
                if (voice.group > 0 && voice == this.voicesByGroup[voice.channel][voice.group]) {
                    this.voicesByGroup[voice.channel][voice.group] = null;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Stores the value and its factor 2^(n2*9/16384) scaled by 2^21. For example, 0 gives 2097152
     * and 8192 gives 2^4.5 times that.
     */
    @Obfuscation.MemberAlias("bb")
    @Obfuscation.Descriptor(descriptor = "(IIB)V")
    public final void setPitchBend(int n, int n2) {
        this.fineTuning[n] = n2;
        double d = (double) n2 * 0.00054931640625;
        this.fineTuningFactor[n] = (int) (Math.pow((double) 2.0f, (double) d) * 2.097152E6 + 0.5);
    }
}
