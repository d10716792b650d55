/*
 * Decodes Vorbis packet data into a single 8-bit PCM sample on first request and caches it, and
 * also holds two static client routines. A TrackDecoder wraps a DecodeState holding either a
 * VorbisStream still to decode or an already built PcmSample. decodeLocked takes the state's lock
 * and calls decodeAudio. decodeAudio runs each packet through floor and residue decoding, an
 * inverse MDCT, windowing and overlap-add, then writes clamped bytes into one output buffer. When
 * every packet is done it builds the PcmSample and drops the stream, so later calls return the
 * cached sample.
 */
package app.scene;

import java.util.Arrays;

@mapping.ObfuscatedName("cg")
public final class TrackDecoder extends CacheNode {

    @mapping.ObfuscatedGetter(intValue = -977763419)
    @mapping.ObfuscatedName("cy")
    public static int frameIndex;
    /**
     * Null only after the no-argument constructor; otherwise it holds exactly one of a pending
     * stream or a finished sample.
     */
    @mapping.ObfuscatedName("at")
    @mapping.ObfuscatedSignature(descriptor = "Lbx;")
    public DecodeState decodeState;

    /**
     * With no state, decodeLocked returns null; decodeAudio would dereference the null state.
     */
    public TrackDecoder() {
        this.decodeState = null;
    }

    @mapping.ObfuscatedSignature(descriptor = "(Lcv;)V")
    public TrackDecoder(VorbisStream vorbis) {
        // The sample is left null here and is filled in by the first decodeAudio call.
        this.decodeState = new DecodeState(vorbis, null);
    }

    @mapping.ObfuscatedSignature(descriptor = "(Lbt;)V")
    public TrackDecoder(PcmSample sound) {
        // A sample given up front means decodeAudio returns it without doing any decoding.
        this.decodeState = new DecodeState(null, sound);
    }

    @mapping.ObfuscatedName("ar")
    @mapping.ObfuscatedSignature(descriptor = "(I)Lbt;")
    public final PcmSample decodeLocked() {
        if (this.decodeState != null) {
            this.decodeState.lock.lock();

            PcmSample result;
            try {
                result = this.decodeAudio();
            } finally {
                this.decodeState.lock.unlock();
            }

            return result;
        } else {
            return null;
        }
    }

    // Decodes every Vorbis packet into 8-bit PCM on first use and caches the result.
    @mapping.ObfuscatedName("ao")
    @mapping.ObfuscatedSignature(descriptor = "(I)Lbt;")
    public final PcmSample decodeAudio() {
        DecodeState state = this.decodeState;
        // A non-null sample means decoding already finished or was never needed, so control goes
        // straight to the final return.
        if (state.sound == null) {
            VorbisStream vorbis = state.vorbis;
            // A null output buffer marks a fresh start. If an earlier call threw partway through,
            // the buffer stays set and decoding resumes at the saved packetIndex and outPos.
            if (vorbis.outputBuffer == null) {
                // A previous block size of zero makes the first packet yield no output, because
                // there is nothing yet to overlap it with.
                vorbis.prevBlockSize = 0;
                vorbis.prevWindow = new float[VorbisStream.longBlock];
                vorbis.outputBuffer = new byte[vorbis.outputSize];
                vorbis.outPos = 0;
                vorbis.packetIndex = 0;
            }

            // Each pass decodes one packet; packetIndex only advances at the bottom of the loop.
            while (vorbis.packetIndex < vorbis.packets.length) {
                BitReader reader = new BitReader();
                reader.data = vorbis.packets[vorbis.packetIndex];
                reader.bytePos = 0;
                reader.bitPos = 0;
                // Sized to the long block so that either block size fits.
                vorbis.curWindow = new float[VorbisStream.longBlock];
                // The leading bit of each packet is read and discarded.
                reader.readBit();
                // The mode field's width comes from the highest mode index, so a stream with a
                // single mode reads a width of log2(0).
                int mode = reader.readBits(FireEffect.log2(VorbisStream.modeMapping.length - 1));
                boolean isLong = VorbisStream.modeIsLong[mode];
                int blockSize;
                if (isLong) {
                    blockSize = VorbisStream.longBlock;
                } else {
                    blockSize = VorbisStream.shortBlock;
                }

                boolean prevWindowLong = false;
                boolean nextWindowLong = false;
                // Only long blocks carry flags for whether the neighbouring windows are long;
                // short blocks always use full symmetric slopes.
                if (isLong) {
                    prevWindowLong = reader.readBit() != 0;
                    nextWindowLong = reader.readBit() != 0;
                }

                int halfSize = blockSize >> 1;
                int leftStart;
                int leftEnd;
                int leftHalf;
                // Next to a short block, the left slope shrinks to short-block width, centred a
                // quarter into the block. If blockSize were 2048 and shortBlock 256, the centre
                // would be 512, the slope would run from 448 to 576, and leftHalf would be 128.
                if (isLong && !prevWindowLong) {
                    int center = blockSize >> 2;
                    int shortQuarter = VorbisStream.shortBlock >> 2;
                    leftStart = center - shortQuarter;
                    leftEnd = shortQuarter + center;
                    leftHalf = VorbisStream.shortBlock >> 1;
                } else {
                    // A full-width slope rises across the whole first half.
                    leftStart = 0;
                    leftHalf = halfSize;
                    leftEnd = halfSize;
                }

                int rightStart;
                int rightEnd;
                int rightHalf;
                // This mirrors the left case around three quarters of the block. With 2048 and
                // 256, the centre is 1536 and the slope runs from 1472 to 1600.
                if (isLong && !nextWindowLong) {
                    int center = blockSize - (blockSize >> 2);
                    int shortQuarter = VorbisStream.shortBlock >> 2;
                    rightStart = center - shortQuarter;
                    rightEnd = shortQuarter + center;
                    rightHalf = VorbisStream.shortBlock >> 1;
                } else {
                    rightEnd = blockSize;
                    rightHalf = halfSize;
                    rightStart = halfSize;
                }

                // The chain runs from mode to mapping, then submap, then floor. A single submap
                // picks the floor used for every channel.
                ToneHeader mapping = VorbisStream.mappings[VorbisStream.modeMapping[mode]];
                int submap = mapping.offsetBits;
                int floorIndex = mapping.indexes[submap];
                Floor1 floor = VorbisStream.floors[floorIndex];
                FloorCurve curve;
                // A set bit means the packet has floor data. A clear bit makes the packet silent,
                // so both residue and floor work are skipped.
                if (reader.readBit() != 0) {
                    curve = new FloorCurve(floor, true);
                    int count = floor.xPositions.length;
                    int[] keys = curve.keys;
                    // The arrays are reallocated only when they are missing or shorter than the
                    // point count.
                    if (keys == null || keys.length < count) {
                        curve.keys = new int[count];
                        curve.ranks = new int[count];
                        curve.marks = new boolean[count];
                    }

                    for (int i = 0; i < count; ++i) {
                        curve.keys[i] = floor.xPositions[i];
                    }

                    // The two endpoint amplitudes use a width derived from the multiplier's range
                    // entry.
                    int rangeBits = FireEffect.log2(Floor1.rangeTable[floor.multiplier - 1] - 1);
                    curve.ranks[0] = reader.readBits(rangeBits);
                    curve.ranks[1] = reader.readBits(rangeBits);
                    int offset = 2;

                    // One codeword per partition class packs the subclass choice for every
                    // dimension, low bits first. With 2 bits and a value of 13, the first
                    // dimension gets subclass 13&3=1, and after 13>>>2=3 the second gets 3.
                    for (int i = 0; i < floor.partitionClasses.length; ++i) {
                        int partitionClass = floor.partitionClasses[i];
                        int dimensions = floor.classDimensions[partitionClass];
                        int bits = floor.subclassBits[partitionClass];
                        int mask = (1 << bits) - 1;
                        int value;
                        // With zero subclass bits the mask is 0, so every dimension uses
                        // subclassMaps[class][0] and no codeword is read.
                        if (bits > 0) {
                            value = VorbisStream.codebooks[floor.subclassBooks[partitionClass]].decode(reader);
                        } else {
                            value = 0;
                        }

                        for (int j = 0; j < dimensions; ++j) {
                            int book = floor.subclassMaps[partitionClass][value & mask];
                            value >>>= bits;
                            // A negative book gives an amplitude of 0 and reads no bits.
                            curve.ranks[offset++] = book >= 0 ? VorbisStream.codebooks[book].decode(reader) : 0;
                        }
                    }
                } else {
                    curve = new FloorCurve(floor, false);
                }

                boolean silent = !curve.flag;

                // Residue decoding into the current window
                for (int channel = 0; channel < mapping.frameCount; ++channel) {
                    Residue residue = VorbisStream.residues[mapping.weights[channel]];
                    float[] window = vorbis.curWindow;
                    // Each channel pass clears the lower half of the shared window before adding
                    // residue into it.
                    Arrays.fill(window, 0, halfSize, 0.0F);

                    if (!silent) {
                        int dimensions = VorbisStream.codebooks[residue.classbook].dimensions;
                        // Integer division drops any tail shorter than a partition. For example,
                        // begin 0, end 256 and size 32 give 8 partitions.
                        int partitions = (residue.end - residue.begin) / residue.partitionSize;
                        int[] classes = new int[partitions];

                        // Classifications are read only in pass 0 and kept in classes for the
                        // later passes. Each pass then picks its book at index class*8+pass.
                        for (int pass = 0; pass < 8; ++pass) {
                            int partition = 0;
                            while (partition < partitions) {
                                if (pass == 0) {
                                    int value = VorbisStream.codebooks[residue.classbook].decode(reader);

                                    // Digits are taken from the codeword from last to first in
                                    // base classifications. With 4 classifications, 2 dimensions
                                    // and a value of 9, partition+1 gets 1 and partition gets 2.
                                    // Digits aimed past the last partition are still divided off
                                    // but are not stored.
                                    for (int k = dimensions - 1; k >= 0; --k) {
                                        int target = partition + k;
                                        if (target < partitions) {
                                            classes[target] = value % residue.classifications;
                                        }

                                        value /= residue.classifications;
                                    }
                                }

                                // A classword covers dimensions consecutive partitions, and the
                                // break stops the walk when the partitions run out mid-word.
                                for (int k = 0; k < dimensions; ++k) {
                                    int partitionClass = classes[partition];
                                    int book = residue.books[partitionClass * 8 + pass];
                                    // A negative book means this class has no data in this pass.
                                    if (book >= 0) {
                                        int size = residue.partitionSize;
                                        int start = partition * size + residue.begin;
                                        Codebook codebook = VorbisStream.codebooks[book];
                                        if (residue.type == 0) {
                                            // Type 0 interleaves each vector across the partition
                                            // with a stride of size/dimensions. With size 8 and 2
                                            // dimensions, step is 4, so s=0 writes to start and to
                                            // start+4.
                                            int step = size / codebook.dimensions;

                                            for (int s = 0; s < step; ++s) {
                                                float[] vector = codebook.vectors[codebook.decode(reader)];

                                                for (int dim = 0; dim < codebook.dimensions; ++dim) {
                                                    window[dim * step + (start + s)] += vector[dim];
                                                }
                                            }
                                        } else {
                                            // Any type other than 0 lays each vector's elements
                                            // out one after another.
                                            int pos = 0;

                                            while (pos < residue.partitionSize) {
                                                float[] vector = codebook.vectors[codebook.decode(reader)];

                                                for (int dim = 0; dim < codebook.dimensions; ++dim) {
                                                    window[start + pos] += vector[dim];
                                                    ++pos;
                                                }
                                            }
                                        }
                                    }

                                    if (++partition >= partitions) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                // Floor 1 curve: unwrap the amplitude values and apply them to the spectrum
                if (curve.flag) {
                    int curveSubmap = mapping.offsetBits;
                    int curveFloor = mapping.indexes[curveSubmap];
                    float[] window = vorbis.curWindow;
                    Floor1 source = curve.source;
                    int count = source.xPositions.length;
                    int range = Floor1.rangeTable[source.multiplier - 1];
                    boolean[] marks = curve.marks;
                    // Both endpoints are always drawn.
                    marks[1] = true;
                    marks[0] = true;

                    // Each later point is predicted from its nearest lower and higher neighbours
                    // by x among the points before it. Nearest means the greatest key below keyX
                    // and the smallest key above it.
                    for (int i = 2; i < count; ++i) {
                        int[] keys = curve.keys;
                        int keyX = keys[i];
                        int lowValue = Integer.MIN_VALUE;
                        int low = -1;

                        for (int j = 0; j < i; ++j) {
                            int key = keys[j];
                            if (key < keyX && key > lowValue) {
                                low = j;
                                lowValue = key;
                            }
                        }

                        int highValue = Integer.MAX_VALUE;
                        int high = -1;

                        for (int j = 0; j < i; ++j) {
                            int key = keys[j];
                            if (key > keyX && key < highValue) {
                                high = j;
                                highValue = key;
                            }
                        }

                        int[] ranks = curve.ranks;
                        int lowX = keys[low];
                        int lowY = ranks[low];
                        int highX = keys[high];
                        int highY = ranks[high];
                        int dy = highY - lowY;
                        // The interpolation truncates the magnitude before the sign is applied.
                        // With low (0,10), high (100,30) and keyX 25, dy is 20, delta is
                        // 25*20/100=5, and predicted is 15.
                        int delta = (keyX - lowX) * (dy < 0 ? -dy : dy) / (highX - lowX);
                        int predicted;
                        if (dy < 0) {
                            predicted = lowY - delta;
                        } else {
                            predicted = lowY + delta;
                        }

                        int value = ranks[i];
                        int highRoom = range - predicted;
                        // Room is twice the smaller distance from the prediction to either limit.
                        // With range 256 and predicted 15, highRoom is 241 and room is 30.
                        int room = (highRoom < predicted ? highRoom : predicted) << 1;
                        // A nonzero value marks the point and both of its neighbours as used.
                        if (value != 0) {
                            marks[high] = true;
                            marks[low] = true;
                            marks[i] = true;
                            // Values beyond the symmetric zone are placed on the side with more
                            // room. With predicted 15 and value 40, the result is 40. With
                            // predicted 200, highRoom 56 and value 120, the result is
                            // 200-120+56-1=135.
                            if (value >= room) {
                                ranks[i] = highRoom > predicted
                                        ? value - predicted + predicted
                                        : predicted - value + highRoom - 1;
                            } else {
                                int unwrapped;
                                // Inside the zone, odd values go below the prediction and even
                                // values go above it. With predicted 15, a value of 3 gives
                                // 15-2=13 and a value of 4 gives 15+2=17.
                                if ((value & 1) != 0) {
                                    ++value;
                                    unwrapped = predicted - value / 2;
                                } else {
                                    unwrapped = predicted + value / 2;
                                }

                                ranks[i] = unwrapped;
                            }
                        } else {
                            // An unused point keeps the predicted value, so it can still act as a
                            // neighbour for later points.
                            marks[i] = false;
                            ranks[i] = predicted;
                        }
                    }

                    // The line walk below divides by dx and only moves x forward, so it relies on
                    // the keys being in ascending order once this returns.
                    curve.sortRange(0, count - 1);
                    // y, scaled by the multiplier, is used directly as an index into dbTable.
                    int y = curve.source.multiplier * curve.ranks[0];
                    int x = 0;
                    boolean reachedEnd = false;

                    for (int i = 1; i < count; ++i) {
                        if (curve.marks[i]) {
                            int nextX = curve.keys[i];
                            int nextY = curve.source.multiplier * curve.ranks[i];
                            int dy = nextY - y;
                            int dx = nextX - x;
                            int ady = dy < 0 ? -dy : dy;
                            // This steps along the line with integers: base is the truncated slope
                            // and the remainder builds up an error term. Going from y 10 to 17
                            // over dx 4 gives base 1, step 2 and remainder 3, so y goes 11, 13, 15
                            // and then takes 17 at the next point.
                            int base = dy / dx;
                            int step = dy < 0 ? base - 1 : base + 1;
                            int remainder = ady - (base < 0 ? -base : base) * dx;
                            // The segment's start bin is scaled here; its end bin becomes the
                            // start of the next segment.
                            window[x] *= Floor1.dbTable[y];
                            // Only the spectrum half of the window is scaled, so x is clamped
                            // there.
                            int end = nextX > halfSize ? halfSize : nextX;
                            int error = 0;

                            for (int px = x + 1; px < end; ++px) {
                                error += remainder;
                                if (error >= dx) {
                                    error -= dx;
                                    y += step;
                                } else {
                                    y += base;
                                }

                                window[px] *= Floor1.dbTable[y];
                            }

                            if (nextX >= halfSize) {
                                reachedEnd = true;
                                break;
                            }

                            y = nextY;
                            x = nextX;
                        }
                    }

                    // If the last used point lies below halfSize, the remaining bins are scaled by
                    // its level.
                    if (!reachedEnd) {
                        float factor = Floor1.dbTable[y];
                        for (; x < halfSize; ++x) {
                            window[x] *= factor;
                        }
                    }
                }

                if (!curve.flag) {
                    // In a silent packet the upper half is zeroed, so nothing from this block is
                    // added later.
                    for (int i = halfSize; i < blockSize; ++i) {
                        vorbis.curWindow[i] = 0.0F;
                    }
                } else {
                    // Inverse MDCT
                    int quarter = blockSize >> 2;
                    int eighth = blockSize >> 3;
                    float[] window = vorbis.curWindow;

                    for (int i = 0; i < halfSize; ++i) {
                        // The spectrum is halved before the transform.
                        window[i] *= 0.5F;
                    }

                    // This fills the upper half with the negated mirror of the lower half. For
                    // blockSize 8, window[4] becomes -window[3].
                    for (int i = halfSize; i < blockSize; ++i) {
                        window[i] = -window[blockSize - i - 1];
                    }

                    float[] twiddle;
                    float[] postTwiddle;
                    float[] preTwiddle;
                    // The twiddle and bit-reverse tables must belong to the same block size as
                    // blockSize, or the indices below would run off or read the wrong factors.
                    if (isLong) {
                        twiddle = VorbisStream.longTwiddle;
                    } else {
                        twiddle = VorbisStream.shortTwiddle;
                    }

                    if (isLong) {
                        postTwiddle = VorbisStream.longPostTwiddle;
                    } else {
                        postTwiddle = VorbisStream.shortPostTwiddle;
                    }

                    if (isLong) {
                        preTwiddle = VorbisStream.longPreTwiddle;
                    } else {
                        preTwiddle = VorbisStream.shortPreTwiddle;
                    }

                    int[] bitRev;
                    if (isLong) {
                        bitRev = VorbisStream.longBitRev;
                    } else {
                        bitRev = VorbisStream.shortBitRev;
                    }

                    // The first butterfly pairs entries from both ends and rotates them by twiddle
                    // pair i.
                    for (int i = 0; i < quarter; ++i) {
                        int base = i * 4;
                        int upper = blockSize - base;
                        int p1 = upper - 1;
                        float re = window[base] - window[p1];
                        int p3 = upper - 3;
                        float im = window[base + 2] - window[p3];
                        float cos = twiddle[i * 2];
                        float sin = twiddle[i * 2 + 1];
                        window[p1] = re * cos - im * sin;
                        window[p3] = im * cos + re * sin;
                    }

                    // This stage folds the lower half into the upper half, walking the twiddle
                    // table backwards from its end.
                    for (int i = 0; i < eighth; ++i) {
                        int base = i * 4;
                        int upper = halfSize + base;
                        float hi3 = window[upper + 3];
                        float hi1 = window[upper + 1];
                        float lo3 = window[base + 3];
                        float lo1 = window[base + 1];
                        window[upper + 3] = hi3 + lo3;
                        window[upper + 1] = hi1 + lo1;
                        float cos = twiddle[halfSize - 4 - base];
                        float sin = twiddle[halfSize - 3 - base];
                        float diff3 = hi3 - lo3;
                        float diff1 = hi1 - lo1;
                        window[base + 3] = diff3 * cos - diff1 * sin;
                        window[base + 1] = diff3 * sin + diff1 * cos;
                    }

                    int last = blockSize - 1;
                    // The number of stages below is bits-3, taken from FireEffect.log2 of the last
                    // index.
                    int bits = FireEffect.log2(last);

                    for (int stage = 0; stage < bits - 3; ++stage) {
                        // The shift binds after the addition, so this is blockSize>>(stage+2). For
                        // blockSize 256, stage 0 has span 64 with 2 groups of 16 butterflies, and
                        // stage 1 has span 32 with 4 groups of 8.
                        int span = blockSize >> stage + 2;
                        int twiddleStep = 8 << stage;

                        for (int group = 0; group < 2 << stage; ++group) {
                            int top = blockSize - span * group * 2;
                            int bottom = blockSize - (group * 2 + 1) * span;

                            for (int k = 0; k < blockSize >> stage + 4; ++k) {
                                int offset = k * 4;
                                int top1 = top - 1 - offset;
                                float v0 = window[top1];
                                int top3 = top - 3 - offset;
                                float v1 = window[top3];
                                int bottom1 = bottom - 1 - offset;
                                float v2 = window[bottom1];
                                int bottom3 = bottom - 3 - offset;
                                float v3 = window[bottom3];
                                window[top1] = v0 + v2;
                                window[top3] = v1 + v3;
                                int twiddleIndex = k * twiddleStep;
                                float cos = twiddle[twiddleIndex];
                                float sin = twiddle[twiddleIndex + 1];
                                float diff0 = v0 - v2;
                                float diff1 = v1 - v3;
                                window[bottom1] = diff0 * cos - diff1 * sin;
                                window[bottom3] = diff0 * sin + diff1 * cos;
                            }
                        }
                    }

                    // This reorders the odd slots of 8-float groups by bit-reversed index. The i<j
                    // test swaps each pair only once, and the loop skips the first and last
                    // groups.
                    for (int i = 1; i < eighth - 1; ++i) {
                        int j = bitRev[i];
                        if (i < j) {
                            int from = i * 8;
                            int to = j * 8;
                            float tmp = window[from + 1];
                            window[from + 1] = window[to + 1];
                            window[to + 1] = tmp;
                            tmp = window[from + 3];
                            window[from + 3] = window[to + 3];
                            window[to + 3] = tmp;
                            tmp = window[from + 5];
                            window[from + 5] = window[to + 5];
                            window[to + 5] = tmp;
                            tmp = window[from + 7];
                            window[from + 7] = window[to + 7];
                            window[to + 7] = tmp;
                        }
                    }

                    // Each write to index i reads from 2i+1, which is always ahead of i, so no
                    // read sees a value already written by this loop.
                    for (int i = 0; i < halfSize; ++i) {
                        window[i] = window[i * 2 + 1];
                    }

                    // The compacted values are scattered into the upper half, working inwards from
                    // both of its ends.
                    for (int i = 0; i < eighth; ++i) {
                        int twice = i * 2;
                        int quad = i * 4;
                        window[last - twice] = window[quad];
                        window[blockSize - 2 - twice] = window[quad + 1];
                        int mid = blockSize - quarter;
                        window[mid - 1 - twice] = window[quad + 2];
                        window[mid - 2 - twice] = window[quad + 3];
                    }

                    // Each step combines a mirrored pair of slots in the upper half with the
                    // pre-twiddle factors, halving the results.
                    for (int i = 0; i < eighth; ++i) {
                        int twice = i * 2;
                        float cos = preTwiddle[twice];
                        float sin = preTwiddle[twice + 1];
                        int p0 = halfSize + twice;
                        float v0 = window[p0];
                        int p1 = p0 + 1;
                        float v1 = window[p1];
                        int p2 = blockSize - 2 - twice;
                        float v2 = window[p2];
                        int p3 = last - twice;
                        float v3 = window[p3];
                        float diff = v0 - v2;
                        float sum = v1 + v3;
                        float rotatedA = cos * sum + sin * diff;
                        float total = v0 + v2;
                        window[p0] = (total + rotatedA) * 0.5F;
                        window[p2] = (total - rotatedA) * 0.5F;
                        float rotatedB = sin * sum - cos * diff;
                        window[p1] = (v1 - v3 + rotatedB) * 0.5F;
                        window[p3] = (-v1 + v3 + rotatedB) * 0.5F;
                    }

                    // The post-twiddle writes halfSize outputs into the lower half, from both ends
                    // toward the middle.
                    for (int i = 0; i < quarter; ++i) {
                        int twice = i * 2;
                        int p0 = halfSize + twice;
                        float re = window[p0] * postTwiddle[twice];
                        int p1 = p0 + 1;
                        float im = window[p1];
                        window[i] = im * postTwiddle[twice + 1] + re;
                        window[halfSize - 1 - i] = window[p0] * postTwiddle[twice + 1] - window[p1] * postTwiddle[twice];
                    }

                    // These four unfolds must run in this order. This first one saves the negated
                    // first quarter into the top quarter before the next loop overwrites the first
                    // quarter, and the last loop reads that saved quarter back.
                    for (int i = 0; i < quarter; ++i) {
                        window[blockSize - quarter + i] = -window[i];
                    }

                    for (int i = 0; i < quarter; ++i) {
                        window[i] = window[quarter + i];
                    }

                    // This reads the first quarter just rewritten by the loop above, reversed and
                    // negated.
                    for (int i = 0; i < quarter; ++i) {
                        window[quarter + i] = -window[quarter - i - 1];
                    }

                    for (int i = 0; i < quarter; ++i) {
                        window[halfSize + i] = window[blockSize - i - 1];
                    }

                    // Apply the left and right window slopes
                    float shape;
                    for (int i = leftStart; i < leftEnd; ++i) {
                        // The slope is sin(π/2·sin²θ), where θ runs from 0 toward π/2 across the
                        // slope. At the middle, sin²θ is 0.5, so the gain is sin(π/4), about
                        // 0.707.
                        shape = (float) Math.sin(((double) (i - leftStart) + 0.5D) / (double) leftHalf * 0.5D * Math.PI);
                        vorbis.curWindow[i] *= (float) Math.sin(Math.PI / 2D * (double) shape * (double) shape);
                    }

                    for (int i = rightStart; i < rightEnd; ++i) {
                        // Shifting the phase by π/2 turns the rising slope into a falling one over
                        // the right edge.
                        shape = (float) Math.sin(((double) (i - rightStart) + 0.5D) / (double) rightHalf * 0.5D * Math.PI
                                + Math.PI / 2D);
                        vorbis.curWindow[i] *= (float) Math.sin((double) shape * (Math.PI / 2D) * (double) shape);
                    }
                }

                // Overlap-add with the previous block
                float[] mixed;
                if (vorbis.prevBlockSize > 0) {
                    // The shift binds after the addition, giving (prev+cur)/4 samples. For
                    // example, 2048 and 256 give 576.
                    int mixedLength = vorbis.prevBlockSize + blockSize >> 2;
                    mixed = new float[mixedLength];
                    if (!vorbis.prevSilent) {
                        // The previous block's saved tail, starting at its centre, is added at the
                        // front of the output.
                        for (int i = 0; i < vorbis.prevOverlap; ++i) {
                            int source = (vorbis.prevBlockSize >> 1) + i;
                            mixed[i] += vorbis.prevWindow[source];
                        }
                    }

                    if (curve.flag) {
                        // The current block's first half from leftStart is added at the end of the
                        // output, so the two blocks overlap there.
                        for (int i = leftStart; i < halfSize; ++i) {
                            mixed[mixedLength - halfSize + i] += vorbis.curWindow[i];
                        }
                    }
                } else {
                    mixed = null;
                }

                // The windows are swapped so that this block's data becomes the previous block for
                // the next packet.
                float[] previous = vorbis.prevWindow;
                vorbis.prevWindow = vorbis.curWindow;
                vorbis.curWindow = previous;
                vorbis.prevBlockSize = blockSize;
                // The length of the right slope past the centre tells the next packet how many
                // previous samples to overlap.
                vorbis.prevOverlap = rightEnd - halfSize;
                vorbis.prevSilent = !curve.flag;
                if (mixed != null) {
                    int pos = vorbis.outPos;
                    int length = mixed.length;
                    // Samples past the end of the output buffer are dropped.
                    int remaining = vorbis.outputSize - pos;
                    if (length > remaining) {
                        length = remaining;
                    }

                    // Convert to signed 8-bit samples, clamping to the byte range
                    for (int i = 0; i < length; ++pos) {
                        // Samples in [-1,1] are mapped to about [0,256]. Any result outside 0..255
                        // has high bits set and is clamped by ~sample>>31: for example 1.5 gives
                        // 320, which becomes -1 and then byte 127, while -1.5 gives -64, which
                        // becomes 0 and then -128.
                        int sample = (int) (mixed[i] * 128.0F + 128.0F);
                        if ((sample & -256) != 0) {
                            sample = ~sample >> 31;
                        }

                        byte[] outputBuffer = vorbis.outputBuffer;
                        outputBuffer[pos] = (byte) (sample - 128);
                        ++i;
                    }

                    vorbis.outPos = pos;
                }

                ++vorbis.packetIndex;
            }

            // Once the sample is built the stream is dropped, so the check at the top returns the
            // cached sample from then on.
            vorbis.prevWindow = null;
            byte[] pcm = vorbis.outputBuffer;
            vorbis.outputBuffer = null;
            state.sound =
                    new PcmSample(vorbis.sampleRate, pcm, vorbis.loopStart, vorbis.loopEnd, vorbis.pingPong);
            this.decodeState.vorbis = null;
        }

        return this.decodeState.sound;
    }

    @mapping.ObfuscatedName("lf")
    @mapping.ObfuscatedSignature(descriptor = "(I)V")
    public static void notifyPendingObject() {
        if (Client.selectionActive) {
            Widget2 widget = Interfaces.loader.getChild(Constants.selectedWidgetId, Client.selectedChild);
            if (widget != null && widget.dataL != null) {
                ComponentData data = new ComponentData();
                data.parentLink = widget;
                data.elements = widget.dataL;
                EventBus.applyBufferLimits(data);
            }

            Client.pendingObjectIndex = -1;
            Client.selectionActive = false;
            Redraw.invalidate(widget);
        }
    }

    @mapping.ObfuscatedName("ht")
    @mapping.ObfuscatedSignature(descriptor = "(I)V")
    public static void resetWorld() {
        Client.lastLogoutTime = -1L;
        PlayerEntry.cache.sampleCount = 0;
        Settings.enabled = true;
        Client.instance.needsRedraw = true;
        Client.lastPingTime = -1L;
        MinimapRenderer.sharedBuffer = new EntryList2();
        ConnectionHandler connection = Client.connection;
        // The queue is cleared and the read position rewound, so no half-read or queued data
        // carries over.
        connection.clearQueue();
        connection.input.position = 0;
        connection.current = null;
        connection.outgoing = null;
        connection.incoming = null;
        connection.pending = null;
        connection.ticks = 0;
        connection.written = 0;
        Client.stateCounter = 0;
        Client.timeoutCounter = 0;
        Client.idleTicks = 0;
        Definition.reset();
        InputDispatcher.state = 0;
        ShadeUtil.registry.clear();
        ShadeUtil.byteCache.clear();
        ShadeUtil.objectPool.clear();
        ShadeUtil.poolSize = 0;
        int currentState = Client.stage;
        Client.selectionActive = false;
        Client.sceneTimer = 0;
        Client.mouseButton = 0;
        Client.clickCount = 0;
        MidiSynthesizer.sharedPool = null;
        Client.viewX = 0;
        Client.selectedIndex = -1;
        Client.cameraPitch = 0;
        Client.cameraYaw = 0;
        Client.attackPriority = AttackPriority.AttackOption_hidden;
        Client.attackOption = AttackPriority.AttackOption_hidden;
        Client.selectedCount = 0;
        PlayerTable.activeCount = 0;

        // Both player tables hold 2048 slots, and every slot is reset.
        for (int i = 0; i < 2048; ++i) {
            PlayerTable.buffers[i] = null;
            PlayerTable.players[i] = TileFlag.DEFAULT;
        }

        for (int i = 0; i < 2048; ++i) {
            Client.players[i] = null;
        }

        // Every one of the 65536 npc slots is cleared.
        for (int i = 0; i < 65536; ++i) {
            Client.npcs[i] = null;
        }

        Client.currentMap = -1;
        Client.pathCache.clear();
        Client.overlayCache.clear();

        // This covers 4 planes of a 104 by 104 tile grid.
        for (int plane = 0; plane < 4; ++plane) {
            for (int x = 0; x < 104; ++x) {
                for (int y = 0; y < 104; ++y) {
                    Client.groundItems[plane][x][y] = null;
                }
            }
        }

        Client.nodeList = new LinkedNodeList();
        SlotPool slotPool = ArrayUtils.slotPool;
        slotPool.size = 0;
        slotPool.free.reset();
        slotPool.used.reset();
        int definitionCount = ObjectDefinition2.count;

        // Each definition index is fetched through WidgetDefinition.getDefinition, and its group
        // and config counters are zeroed.
        for (int i = 0; i < ObjectDefinition2.count; ++i) {
            WidgetDefinition.getDefinition(i);
            ActorDefinition.activeGroups[i] = 0;
            ActorDefinition.activeConfigs[i] = 0;
        }

        PropertyStore store = ModelSlots.pendingRequests;

        // Settings are removed only for indexes whose enabled flag is false.
        for (int i = 0; i < store.enabled.length; ++i) {
            if (!store.enabled[i]) {
                store.settings.remove(Integer.valueOf(i));
            }
        }

        for (int i = 0; i < store.strings.length; ++i) {
            store.strings[i] = null;
        }

        Client.selectedSlot = -1;
        // The pending group is unloaded before its id is reset to -1 below, because once reset
        // there is no id left to unload.
        if (Client.pendingComponent != -1) {
            Interfaces.loader.unloadGroup(Client.pendingComponent);
        }

        // Every session node is released before the cache is replaced with a new eight-bucket one.
        for (CacheNode node = Client.sessionCache.rewind(); node != null; node = Client.sessionCache.advance()) {
            SessionManager.release((SessionState) node, true);
        }

        Client.pendingComponent = -1;
        Client.sessionCache = new BucketCache(8);
        Client.pendingSession = null;
        Definition.reset();
        ClientState2.settings.init(null, null, new int[]{0, 0, 0, 0, 0}, 0, -1);

        for (int i = 0; i < 8; ++i) {
            Client.hitTestTargets[i] = null;
            Client.hitTestFlags[i] = false;
        }

        WeightTable.cache = new BucketCache(32);
        Client.loaded = true;

        for (int i = 0; i < 100; ++i) {
            Client.sceneFlags[i] = true;
        }

        ConnectionHandler activeConnection = Client.connection;
        if (activeConnection != null) {
            IsaacRandom cipher = activeConnection.buffer;
            if (cipher != null) {
                // The request carries a long from Goal.create, then the client revision, then
                // DecodeState.version, in that order.
                TileInteraction packet = HttpRequestHandler.newRequest(TagKind.TAG_0, cipher);
                packet.sprite.writeLong(Goal.create());
                packet.sprite.writeInt(Client.revision);
                packet.sprite.writeInt(DecodeState.version);
                activeConnection.enqueue(packet);
            }
        }

        HttpResponse.defaultCache = null;
        ColorPalette.spriteSheet = null;
        Arrays.fill(Client.cachedSprites, null);
        WeightTable.defaultTable = null;
        Arrays.fill(Client.cachedModels, null);

        // Each of the 8 menu slots gets a new MenuOption rather than being cleared.
        for (int i = 0; i < 8; ++i) {
            Client.options[i] = new MenuOption();
        }

        CursorState.sprite = null;
        Client.initialised = false;
    }
}
