/*
 * Runs a block-based audio mixer and also holds a static helper that writes a string to a buffer
 * as a length prefix followed by Huffman-coded bytes. tick is the driver: while scratchBuffer is
 * non-null it fills blocks of 256 frames by calling fillBuffer and onStep, and it grows limit in
 * 1024 steps up to 16384. It also retunes overlap from the lag it measures every 2000 ms, and it
 * backs off for 2000 ms after an idle window or an exception. fillBuffer sometimes picks which
 * AudioSource nodes to enable, using the eight bucket lists, before mixing activeNode. release
 * removes the mixer from the shared task slots and clears scratchBuffer, which stops tick.
 */
package app.scene;

@Obfuscation.MemberAlias("by")
public class AudioMixer {
    @Obfuscation.MemberAlias("ax")
    @Obfuscation.Descriptor(
            descriptor = "Lbq;"
    )
    public static AudioProvider holder;
    @Obfuscation.MemberAlias("fx")
    @Obfuscation.Descriptor(
            descriptor = "Loh;"
    )
    public static PieceRequest request;

    /**
     * While null, tick does nothing; release sets it back to null.
     */
    @Obfuscation.MemberAlias("as")
    public int[] scratchBuffer = null;
    @Obfuscation.HashAnnotation(
            intValue = -259350243
    )
    @Obfuscation.MemberAlias("al")
    public static int globalLimit = 0;
    @Obfuscation.MemberAlias("ay")
    @Obfuscation.Descriptor(
            descriptor = "Lbk;"
    )
    public AudioSource activeNode = null;
    /**
     * Set after every fillBuffer call; tick's catch-up loop advances it when no blocks have been
     * mixed for more than 5000 ms.
     */
    @Obfuscation.MemberAlias("aj")
    @Obfuscation.HashAnnotation
    public long lastTime = ActorModel.monotonicTimeMillis();
    /**
     * Zero means no backoff is active; otherwise tick returns at once until this time is reached.
     */
    @Obfuscation.MemberAlias("aw")
    @Obfuscation.HashAnnotation
    public long deadline = 0L;
    /**
     * Largest lag (lastPosition minus getLimit) seen in the current 2000 ms window.
     */
    @Obfuscation.MemberAlias("ae")
    @Obfuscation.HashAnnotation(
            intValue = 28096255
    )
    public int peak = 0;
    /**
     * The previous window's peak; the next adjustment sets overlap to the smaller of the two.
     */
    @Obfuscation.MemberAlias("an")
    @Obfuscation.HashAnnotation(
            intValue = -1740635577
    )
    public int pending = 0;
    @Obfuscation.MemberAlias("ag")
    @Obfuscation.HashAnnotation(
            intValue = 1444849327
    )
    public int lastPosition = 0;
    @Obfuscation.MemberAlias("ad")
    @Obfuscation.HashAnnotation
    public long nextCheckTime = 0L;
    /**
     * When true, the next 2000 ms check only clears it and skips the overlap adjustment.
     */
    @Obfuscation.MemberAlias("af")
    public boolean dirty = true;
    /**
     * Only grows, by 1024 per step, and never exceeds 16384.
     */
    @Obfuscation.MemberAlias("am")
    @Obfuscation.HashAnnotation(
            intValue = -1302720391
    )
    public int limit = 0;
    /**
     * tick aims to fill up to offset plus overlap, capped so that one more 256-frame block still
     * fits.
     */
    @Obfuscation.MemberAlias("aq")
    @Obfuscation.HashAnnotation(
            intValue = -1205498269
    )
    public int offset = 0;
    @Obfuscation.MemberAlias("ai")
    @Obfuscation.HashAnnotation(
            intValue = 656213455
    )
    public int overlap = 0;
    /**
     * Used as a divisor in tick's catch-up step, so a zero value throws there and is caught.
     */
    @Obfuscation.MemberAlias("ab")
    @Obfuscation.HashAnnotation(
            intValue = 1019137945
    )
    public static int globalRate = 0;
    /**
     * Every fillBuffer call or catch-up step subtracts 256; node selection runs once it drops to 0
     * or below, and then adds back globalRate >> 4.
     */
    @Obfuscation.MemberAlias("bf")
    @Obfuscation.HashAnnotation(
            intValue = 223547587
    )
    public int budget = 0;
    /**
     * Heads of eight singly linked lists chained through bucketNext; they are only non-empty while
     * fillBuffer runs.
     */
    @Obfuscation.MemberAlias("bg")
    @Obfuscation.Descriptor(
            descriptor = "[Lbk;"
    )
    public AudioSource[] bucketsHead = new AudioSource[8];
    @Obfuscation.MemberAlias("ba")
    @Obfuscation.Descriptor(
            descriptor = "[Lbk;"
    )
    public AudioSource[] bucketsTail = new AudioSource[8];

    @Obfuscation.MemberAlias("ah")
    @Obfuscation.Descriptor(
            descriptor = "(Luj;Ljava/lang/String;B)I"
    )
    public static int writeEncodedString(ByteReader buffer, String text) {
        int startPosition = buffer.position;
        int length = text.length();
        byte[] encoded = new byte[length];

        int position;
        for (position = 0; position < length; position++) {
            char c = text.charAt(position);
            // Characters 1–127 and 160–255 keep their own value as a byte; character 0 does not
            // match and becomes 63.
            if (c > 0 && c < 128 || c >= 160 && c <= 255) {
                encoded[position] = (byte) c;
            } else if (c == 8364) {
                encoded[position] = -128;
            } else if (c == 8218) {
                encoded[position] = -126;
            } else if (c == 402) {
                encoded[position] = -125;
            } else if (c == 8222) {
                encoded[position] = -124;
            } else if (c == 8230) {
                encoded[position] = -123;
            } else if (c == 8224) {
                encoded[position] = -122;
            } else if (c == 8225) {
                encoded[position] = -121;
            } else if (c == 710) {
                encoded[position] = -120;
            } else if (c == 8240) {
                encoded[position] = -119;
            } else if (c == 352) {
                encoded[position] = -118;
            } else if (c == 8249) {
                encoded[position] = -117;
            } else if (c == 338) {
                encoded[position] = -116;
            } else if (c == 381) {
                encoded[position] = -114;
            } else if (c == 8216) {
                encoded[position] = -111;
            } else if (c == 8217) {
                encoded[position] = -110;
            } else if (c == 8220) {
                encoded[position] = -109;
            } else if (c == 8221) {
                encoded[position] = -108;
            } else if (c == 8226) {
                encoded[position] = -107;
            } else if (c == 8211) {
                encoded[position] = -106;
            } else if (c == 8212) {
                encoded[position] = -105;
            } else if (c == 732) {
                encoded[position] = -104;
            } else if (c == 8482) {
                encoded[position] = -103;
            } else if (c == 353) {
                encoded[position] = -102;
            } else if (c == 8250) {
                encoded[position] = -101;
            } else if (c == 339) {
                encoded[position] = -100;
            } else if (c == 382) {
                encoded[position] = -98;
            } else if (c == 376) {
                encoded[position] = -97;
            } else {
                // Any character not listed becomes the byte 63.
                encoded[position] = 63;
            }
        }

        // A length under 128 uses one byte. A length of 200 is written as the short 32768 + 200 =
        // 32968, and its set top bit marks the two-byte form.
        if (length >= 0 && length < 128) {
            buffer.writeByte(length);
        } else {
            if (length < 0 || length >= 32768) {
                throw new IllegalArgumentException();
            }

            buffer.writeShort(32768 + length);
        }

        position = buffer.position;
        HuffmanDecoder decoder = ScriptCommands.commandSink;
        byte[] data = buffer.data;
        int end = 0 + length;
        int bitPosition = position << 3;
        int current = 0;

        for (int i = 0; i < end; i++) {
            int symbol = encoded[i] & 255;
            // Each code is stored left-aligned in a 32-bit int, so the shifts below take its
            // leading bitLength bits.
            int code = decoder.codeIndex[symbol];
            byte bitLength = decoder.codeLengths[symbol];
            // A symbol with code length 0 has no code and cannot be encoded.
            if (bitLength == 0) {
                throw new RuntimeException(androidx.appcompat.widget.e0_2.b("", symbol));
            }

            int byteIndex = bitPosition >> 3;
            int bitOffset = bitPosition & 7;
            // Index of the last byte this code touches. For bitOffset 3 and bitLength 10, (3 + 10
            // - 1) >> 3 = 1, so two bytes are written.
            int lastByte = (bitOffset + bitLength - 1 >> 3) + byteIndex;
            // keeps the bits already written to a partly filled byte
            current &= -bitOffset >> 31;
            // A shift of bitOffset + 24 places the code's first bit at bitOffset within the byte;
            // when bitOffset is 0 the mask above is 0, so the byte starts fresh.
            int shift = bitOffset + 24;
            current |= code >>> shift;
            data[byteIndex] = (byte) current;
            // Each further byte takes the next 8 code bits. A code is never split across more than
            // five bytes.
            if (byteIndex < lastByte) {
                shift -= 8;
                ++byteIndex;
                current = code >>> shift;
                data[byteIndex] = (byte) current;
                if (byteIndex < lastByte) {
                    shift -= 8;
                    ++byteIndex;
                    current = code >>> shift;
                    data[byteIndex] = (byte) current;
                    if (byteIndex < lastByte) {
                        shift -= 8;
                        ++byteIndex;
                        current = code >>> shift;
                        data[byteIndex] = (byte) current;
                        if (byteIndex < lastByte) {
                            shift -= 8;
                            ++byteIndex;
                            // By this point shift is bitOffset - 8, so the remaining low bits of
                            // the code are shifted left into the fifth byte.
                            current = code << -shift;
                            data[byteIndex] = (byte) current;
                        }
                    }
                }
            }

            bitPosition += bitLength;
        }

        // Rounds up to a whole byte, so a final byte only partly filled still counts.
        bitPosition += 7;
        int byteCount = (bitPosition >> 3) - position;
        buffer.position = position + byteCount;
        return buffer.position - startPosition;
    }

    @Obfuscation.MemberAlias("bi")
    public final void fillBuffer(int[] samples) {
        // Clears 512 entries when AudioFlags.enabled is set and 256 otherwise, before mixing adds
        // into the array.
        ArrayUtil.clear(samples, AudioFlags.enabled ? 512 : 256);
        this.budget -= 256;
        AudioSource node;
        int value;
        // With globalRate 22050 the refill is 1378. Starting from 0, the budget goes -256 → 1122 →
        // 866 → 610 → 354 → 98 → -158, so selection runs on about every sixth call.
        if (this.activeNode != null && this.budget <= 0) {
            this.budget += globalRate >> 4;
            ActorState.clearDirtyTree(this.activeNode);
            node = this.activeNode;
            value = node.computeKey();
            // A key from 0 to 255 gives buckets 0–7; a larger key would index past the eight
            // lists.
            int bucket = value >> 5;
            AudioSource tail = this.bucketsTail[bucket];
            if (tail == null) {
                this.bucketsHead[bucket] = node;
            } else {
                tail.bucketNext = node;
            }

            this.bucketsTail[bucket] = node;
            node.bucket = value;
            int total = 0;
            // One bit per bucket that may still hold work; a bucket whose nodes were all deferred
            // sets its bit again.
            int pendingMask = 255;

            int level;
            int depth;
            int index;
            // visits the buckets level by level until the work budget is used up
            processing:
            for (level = 7; pendingMask != 0; --level) {
                // Levels 7 to 0 each visit one bucket at depth 0. Negative levels visit groups of
                // buckets with growing depth: level -1 gives index 3 at depth 1, then index 7 at
                // depth 2.
                if (level < 0) {
                    index = level & 3;
                    depth = level >> 2;
                    depth = -depth;
                } else {
                    index = level;
                    depth = 0;
                }

                // Picks every fourth bucket bit starting at index, so one pass visits index, index
                // + 4, and so on, with depth rising by one each step.
                int bits = pendingMask >>> index & 286331153;

                while (bits != 0) {
                    if ((bits & 1) != 0) {
                        int bit = 1 << index;
                        pendingMask &= ~bit;
                        AudioSource previous = null;
                        AudioSource next;
                        for (AudioSource current = this.bucketsHead[index]; current != null; current = next) {
                            PcmSample sample = current.sample;
                            // A node whose sample load is above the current depth is skipped for
                            // now, and its bucket stays pending.
                            if (sample != null && sample.load > depth) {
                                pendingMask |= bit;
                                next = current.bucketNext;
                                previous = current;
                            } else {
                                current.enabled = true;
                                value = current.weight();
                                total += value;
                                if (sample != null) {
                                    sample.load += value;
                                }

                                // Selection stops once the enabled weights reach 32, and any nodes
                                // left are not enabled.
                                if (total >= 32) {
                                    break processing;
                                }

                                AudioSource child = current.firstChild();
                                if (child != null) {
                                    int scale = current.bucket;

                                    while (child != null) {
                                        int key = child.computeKey();
                                        // A child's key is scaled by its parent's value. A parent
                                        // at 200 and a child key of 128 give 100, which is bucket
                                        // 3; children that land in the bucket being walked are
                                        // reached in this same pass.
                                        int scaledKey = scale * key >> 8;
                                        int childBucket = scaledKey >> 5;
                                        AudioSource childTail = this.bucketsTail[childBucket];
                                        if (childTail == null) {
                                            this.bucketsHead[childBucket] = child;
                                        } else {
                                            childTail.bucketNext = child;
                                        }

                                        this.bucketsTail[childBucket] = child;
                                        child.bucket = scaledKey;
                                        child = current.nextChild();
                                    }
                                }

                                // Removes the processed node from its list and fixes the tail when
                                // it was the last node.
                                next = current.bucketNext;
                                current.bucketNext = null;
                                if (previous == null) {
                                    this.bucketsHead[index] = next;
                                } else {
                                    previous.bucketNext = next;
                                }

                                if (next == null) {
                                    this.bucketsTail[index] = previous;
                                }
                            }
                        }
                    }

                    index += 4;
                    ++depth;
                    bits >>>= 4;
                }
            }

            // Unlinks every node left over and empties all lists, so no bucketNext chain carries
            // over to the next selection.
            for (level = 0; level < 8; level++) {
                AudioSource following;
                for (node = this.bucketsHead[level]; node != null; node = following) {
                    following = node.bucketNext;
                    node.bucketNext = null;
                }

                this.bucketsTail[level] = null;
                this.bucketsHead[level] = null;
            }
        }

        // The budget never goes below 0, so a long gap cannot build up a debt of selections.
        if (this.budget < 0) {
            this.budget = 0;
        }

        node = this.activeNode;
        if (node != null) {
            node.mix(samples, 0, 256);
        }

        this.lastTime = ActorModel.monotonicTimeMillis();
    }

    @Obfuscation.MemberAlias("ad")
    @Obfuscation.Descriptor(
            descriptor = "(I)V"
    )
    public final synchronized void tick() {
        if (this.scratchBuffer != null) {
            long now = ActorModel.monotonicTimeMillis();

            try {
                // After the backoff ends, onResize is called again with the current limit and the
                // next check is marked dirty.
                if (0L != this.deadline) {
                    if (now < this.deadline) {
                        return;
                    }

                    this.onResize(this.limit);
                    this.deadline = 0L;
                    this.dirty = true;
                }

                int position = this.getLimit();
                // Positive lag means the position fell since the last tick; peak keeps the largest
                // lag seen in the window.
                int lag = this.lastPosition - position;
                if (lag > this.peak) {
                    this.peak = lag;
                }

                int target = this.offset + this.overlap;
                // 16128 + 256 = 16384, the largest limit allowed.
                if (target + 256 > 16384) {
                    target = 16128;
                }

                // Growing the limit calls reset and onResize and restarts filling from position 0.
                // If even 16384 is too small, overlap is reduced so the target fits.
                if (target + 256 > this.limit) {
                    this.limit += 1024;
                    if (this.limit > 16384) {
                        this.limit = 16384;
                    }

                    this.reset();
                    this.onResize(this.limit);
                    this.dirty = true;
                    if (target + 256 > this.limit) {
                        target = this.limit - 256;
                        this.overlap = target - this.offset;
                    }

                    position = 0;
                }

                // Fills whole 256-frame blocks until position reaches target, calling onStep after
                // each block.
                for (; position < target; position += 256) {
                    this.fillBuffer(this.scratchBuffer);
                    this.onStep();
                }

                if (now > this.nextCheckTime) {
                    if (!this.dirty) {
                        // A window with no lag in two checks in a row counts as idle: reset is
                        // called, a 2000 ms backoff starts, and the method returns without storing
                        // lastPosition.
                        if (this.peak == 0 && this.pending == 0) {
                            this.reset();
                            this.deadline = now + 2000L;
                            return;
                        }

                        // Example: pending 300 and peak 120 give overlap 120 and pending 120.
                        this.overlap = Math.min(this.pending, this.peak);
                        this.pending = this.peak;
                    } else {
                        this.dirty = false;
                    }

                    this.peak = 0;
                    this.nextCheckTime = 2000L + now;
                }

                this.lastPosition = position;
            } catch (Exception ex) {
                // Any failure while mixing resets the mixer and backs off for 2000 ms.
                this.reset();
                this.deadline = 2000L + now;
            }

            try {
                long previousTime = this.lastTime;
                // A gap of more than 500000 ms is not caught up at all.
                if (now > 500000L + previousTime) {
                    now = previousTime;
                }

                // If no block was mixed for over 5000 ms, frames are skipped in steps of 256 until
                // the gap is under 5000 ms.
                while (now > this.lastTime + 5000L) {
                    this.budget -= 256;
                    if (this.budget < 0) {
                        this.budget = 0;
                    }

                    if (this.activeNode != null) {
                        this.activeNode.skip(256);
                    }

                    // Each step covers 256000 / globalRate ms; for 22050 integer division gives 11
                    // ms.
                    this.lastTime += (long) (256000 / globalRate);
                }
            } catch (Exception ex) {
                this.lastTime = now;
            }

        }
    }

    @Obfuscation.MemberAlias("ab")
    @Obfuscation.Descriptor(
            descriptor = "(I)V"
    )
    public void reset() {
    }

    @Obfuscation.MemberAlias("au")
    @Obfuscation.Descriptor(
            descriptor = "(I)V"
    )
    public void onFlush() {
    }

    @Obfuscation.MemberAlias("af")
    @Obfuscation.Descriptor(
            descriptor = "(I)V"
    )
    public final void markDirty() {
        this.dirty = true;
    }

    @Obfuscation.MemberAlias("ag")
    @Obfuscation.Descriptor(
            descriptor = "(Lbk;B)V"
    )
    public final synchronized void setActiveNode(AudioSource node) {
        this.activeNode = node;
    }

    @Obfuscation.MemberAlias("ah")
    @Obfuscation.Descriptor(
            descriptor = "(II)V"
    )
    public void onResize(int size) {
    }

    @Obfuscation.MemberAlias("ar")
    @Obfuscation.Descriptor(
            descriptor = "(I)I"
    )
    public int getLimit() {
        return this.limit;
    }

    @Obfuscation.MemberAlias("bd")
    @Obfuscation.Descriptor(
            descriptor = "(I)V"
    )
    public final synchronized void release() {
        if (DelayFadeTask.taskQueue != null) {
            boolean allEmpty = true;

            int slot;
            for (slot = 0; slot < 2; slot++) {
                if (this == DelayFadeTask.taskQueue.tasks[slot]) {
                    DelayFadeTask.taskQueue.tasks[slot] = null;
                }

                if (DelayFadeTask.taskQueue.tasks[slot] != null) {
                    allEmpty = false;
                }
            }

            if (allEmpty) {
                SoundExecutor.executor.shutdownNow();
                SoundExecutor.executor = null;
                DelayFadeTask.taskQueue = null;
            }
        }

        this.reset();
        this.scratchBuffer = null;
    }

    @Obfuscation.MemberAlias("ao")
    public void onStep() {
    }

}
