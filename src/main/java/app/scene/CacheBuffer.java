/*
 * Gives a file random access through two byte arrays: a read cache holding one block copied from
 * the file, and a write-back area gathering one contiguous run of unwritten bytes. Reads and
 * writes move only a logical cursor. They are served from these arrays where possible and touch
 * the file only on a miss or when the write area must be emptied. Because the write area can be
 * newer than both the file and the read cache, reads copy its bytes over whatever they got
 * elsewhere, and flushing copies it into the read cache. The file handle's own position is tracked
 * separately, so a seek is issued only when it differs from where the next transfer must start.
 */
package app.scene;

import java.io.EOFException;
import java.io.IOException;

@Obfuscation.MemberAlias("tr")
public final class CacheBuffer {
    /**
     * File position of buffer[0]. It is -1 until the first fill, so no position falls inside the
     * cached block.
     */
    @Obfuscation.HashAnnotation
    @Obfuscation.MemberAlias("ao")
    public long blockStart;
    /**
     * Where the underlying file's own pointer is believed to be. It is set to -1 after an I/O
     * failure so the next transfer seeks again.
     */
    @Obfuscation.HashAnnotation
    @Obfuscation.MemberAlias("av")
    public long fileOffset;
    /**
     * File position of pending[0], or -1 when nothing waits to be written.
     */
    @Obfuscation.HashAnnotation
    @Obfuscation.MemberAlias("aa")
    public long pendingStart = -1L;
    /**
     * Logical cursor used by read and write. It may point past the end of the file.
     */
    @Obfuscation.HashAnnotation
    @Obfuscation.MemberAlias("al")
    public long position;
    @Obfuscation.MemberAlias("au")
    public byte[] pending;
    /**
     * Number of valid bytes in buffer, counted from blockStart. It is below buffer.length when the
     * file ended during the fill.
     */
    @Obfuscation.HashAnnotation(intValue = -10484899)
    @Obfuscation.MemberAlias("ab")
    public int bufferPos;
    /**
     * Logical length. It grows as soon as a write is accepted, before the bytes reach the file.
     */
    @Obfuscation.HashAnnotation
    @Obfuscation.MemberAlias("ap")
    public long length;
    /**
     * Bytes of pending in use. The range from pendingStart to pendingStart + pendingLength is the
     * dirty region.
     */
    @Obfuscation.HashAnnotation(intValue = -1929201209)
    @Obfuscation.MemberAlias("ac")
    public int pendingLength = 0;
    @Obfuscation.Descriptor(descriptor = "Lto;")
    @Obfuscation.MemberAlias("ah")
    public CacheFile file;
    /**
     * Furthest file position actually written.
     */
    @Obfuscation.HashAnnotation
    @Obfuscation.MemberAlias("az")
    public long maxOffset;
    @Obfuscation.MemberAlias("ar")
    public byte[] buffer;

    /**
     * size and writeSize fix the capacities of the two arrays for the object's lifetime. Both
     * length counters start at the file's current length.
     */
    @Obfuscation.Descriptor(descriptor = "(Lto;II)V")
    public CacheBuffer(CacheFile file, int size, int writeSize) throws IOException {
        this.blockStart = -1L;
        this.file = file;
        this.length = this.maxOffset = file.length();
        this.buffer = new byte[size];
        this.pending = new byte[writeSize];
        this.position = 0L;
    }

    /**
     * Pending bytes go out before the file is closed, otherwise they would be lost.
     */
    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "(B)V")
    public final void close() throws IOException {
        this.flushPending();
        this.file.close(false);
    }

    /**
     * Writes the dirty region at pendingStart, then copies the part that overlaps the cached block
     * into buffer, so later reads of that block see the new bytes. For example, with the block
     * covering 100 to 150 and pending covering 120 to 180, the overlap is 120 to 150, so
     * pending[0..30) lands in buffer[20..50).
     */
    @Obfuscation.MemberAlias("ac")
    @Obfuscation.Descriptor(descriptor = "(I)V")
    public final void flushPending() throws IOException {
        if (this.pendingStart != -1L) {
            if (this.pendingStart != this.fileOffset) {
                this.file.seek(this.pendingStart);
                this.fileOffset = this.pendingStart;
            }

            this.file.write(this.pending, 0, this.pendingLength);
            // the two factors cancel modulo 2^32, so this adds pendingLength
            this.fileOffset += (long) (1474508791 * this.pendingLength * -1929201209);
            if (this.fileOffset > this.maxOffset) {
                this.maxOffset = this.fileOffset;
            }

            long bufferStart = -1L;
            long bufferEnd = -1L;
            // The overlap starts at whichever range begins inside the other.
            if (this.pendingStart >= this.blockStart && this.pendingStart < this.blockStart + (long) this.bufferPos) {
                bufferStart = this.pendingStart;
            } else if (this.blockStart >= this.pendingStart && this.blockStart < this.pendingStart + (long) this.pendingLength) {
                bufferStart = this.blockStart;
            }

            // Likewise the overlap ends where whichever range ends inside the other. A -1 on
            // either side means the ranges do not meet.
            if (this.pendingStart + (long) this.pendingLength > this.blockStart && this.pendingStart + (long) this.pendingLength <= this.blockStart + (long) this.bufferPos) {
                bufferEnd = this.pendingStart + (long) this.pendingLength;
            } else if (this.blockStart + (long) this.bufferPos > this.pendingStart && this.blockStart + (long) this.bufferPos <= this.pendingStart + (long) this.pendingLength) {
                bufferEnd = this.blockStart + (long) this.bufferPos;
            }

            if (bufferStart > -1L && bufferEnd > bufferStart) {
                int srcPos = (int) (bufferStart - this.pendingStart);

                int dest = (int) (bufferStart - this.blockStart);
                int length = (int) (bufferEnd - bufferStart);

                System.arraycopy(this.pending, srcPos, this.buffer, dest, length);
            }

            this.pendingStart = -1L;
            this.pendingLength = 0;
        }

    }


    /**
     * Reloads the read cache from the cursor, seeking only if the file pointer is elsewhere.
     * Pending bytes are not merged here; read overlays them afterwards.
     */
    @Obfuscation.MemberAlias("au")
    @Obfuscation.Descriptor(descriptor = "(B)V")
    public final void fillBuffer() throws IOException {
        this.bufferPos = 0;

        if (this.fileOffset != this.position) {
            this.file.seek(this.position);
            this.fileOffset = this.position;
        }

        this.blockStart = this.position;

        // Loops because a single read may return fewer bytes than asked. A return of -1 signals
        // end of file and leaves bufferPos short.
        while (this.bufferPos < this.buffer.length) {
            int maxRead = this.buffer.length - this.bufferPos;
            // Each request is capped at 200000000 bytes.
            if (maxRead > 200000000) {
                maxRead = 200000000;
            }

            int bytesRead = this.file.read(this.buffer, this.bufferPos, maxRead);
            if (bytesRead == -1) {
                break;
            }
            this.fileOffset += (long) bytesRead;
            this.bufferPos += bytesRead;
        }
    }


    /**
     * Fills b from index 0 with totalLength bytes at the cursor and advances the cursor, throwing
     * EOFException if they cannot all be supplied. The sources, in order, are: pending alone when
     * it covers the whole request; the cached block; the file, read directly for requests larger
     * than buffer and otherwise through a refill; and finally pending again, whose bytes override
     * the others.
     */
    @Obfuscation.MemberAlias("ab")
    @Obfuscation.Descriptor(descriptor = "([BIII)V")
    public final void read(byte[] b, int totalLength) throws IOException {
        int initialOffset = 0;
        int remainingBytes = totalLength;

        try {
            // The exception carries how many bytes the request overshoots b.
            if (remainingBytes > b.length) {
                throw new ArrayIndexOutOfBoundsException(remainingBytes - b.length);
            }

            if (this.pendingStart != -1L && this.position >= this.pendingStart && this.position + (long) totalLength <= this.pendingStart + (long) this.pendingLength) {
                System.arraycopy(this.pending, (int) (this.position - this.pendingStart), b, initialOffset, totalLength);
                this.position += (long) totalLength;
                return;
            }

            // position at the start of the read, used to place pending bytes
            long start = this.position;

            if (this.position >= this.blockStart && this.position < this.blockStart + (long) this.bufferPos) {
                int available = (int) ((long) this.bufferPos - (this.position - this.blockStart));
                if (available > remainingBytes) {
                    available = remainingBytes;
                }

                System.arraycopy(this.buffer, (int) (this.position - this.blockStart), b, initialOffset, available);
                this.position += (long) available;
                initialOffset += available;
                remainingBytes -= available;
            }

            // The remainder is too large to cache, so it is read straight into b from the cursor
            // and the cached block is left as it was.
            if (remainingBytes > this.buffer.length) {
                this.file.seek(this.position);
                this.fileOffset = this.position;

                while (remainingBytes > 0) {
                    int bytesRead = this.file.read(b, initialOffset, remainingBytes);
                    if (bytesRead == -1) {
                        break;
                    }

                    this.fileOffset += (long) bytesRead;
                    this.position += (long) bytesRead;
                    initialOffset += bytesRead;
                    remainingBytes -= bytesRead;
                }
            } else if (remainingBytes > 0) {
                this.fillBuffer();
                int available = this.bufferPos;
                if (remainingBytes <= available) {
                    available = remainingBytes;
                }

                System.arraycopy(this.buffer, 0, b, initialOffset, available);
                initialOffset += available;
                remainingBytes -= available;
                this.position += (long) available;
            }

            // Bytes past the file's end but before pendingStart were never written. They read as
            // zeros so the request can continue into pending.
            if (-1L != this.pendingStart) {
                if (this.pendingStart > this.position && remainingBytes > 0) {
                    // Trace: the file ends at 100, pending covers 110 to 130, and 30 bytes are
                    // read at 95. The refill supplies 5 bytes, so initialOffset is 5. Then
                    // b[5..15) is zeroed and the cursor reaches 110. The overlap below, 110 to
                    // 125, fills b[15..30) and leaves nothing remaining.
                    int maxInitialOffset = (int) (this.pendingStart - this.position) + initialOffset;
                    if (maxInitialOffset > initialOffset + remainingBytes) {
                        maxInitialOffset = initialOffset + remainingBytes;
                    }

                    while (initialOffset < maxInitialOffset) {
                        b[initialOffset] = 0;
                        --remainingBytes;
                        ++initialOffset;
                        ++this.position;
                    }
                }

                long overlapStart;
                long overlapEnd;
                // The overlap is computed against the whole request from start, not from the
                // cursor, so pending bytes replace file bytes already copied into b.
                if (this.pendingStart >= start && this.pendingStart < start + (long) totalLength) {
                    overlapStart = this.pendingStart;
                } else if (start >= this.pendingStart && start < this.pendingStart + (long) this.pendingLength) {
                    overlapStart = start;
                } else {
                    overlapStart = -1L;
                }

                if (this.pendingStart + (long) this.pendingLength > start && this.pendingStart + (long) this.pendingLength <= start + (long) totalLength) {
                    overlapEnd = this.pendingStart + (long) this.pendingLength;
                } else if (start + (long) totalLength > this.pendingStart && start + (long) totalLength <= this.pendingStart + (long) this.pendingLength) {
                    overlapEnd = start + (long) totalLength;
                } else {
                    overlapEnd = -1L;
                }

                if (overlapStart > -1L && overlapEnd > overlapStart) {
                    System.arraycopy(this.pending, (int) (overlapStart - this.pendingStart), b, (int) (overlapStart - start), (int) (overlapEnd - overlapStart));
                    // Only the part of the overlap beyond the cursor counts as newly supplied.
                    if (overlapEnd > this.position) {
                        remainingBytes = (int) ((long) remainingBytes - (overlapEnd - this.position));
                        this.position = overlapEnd;
                    }
                }
            }
        } catch (IOException e) {
            this.fileOffset = -1L;
            throw e;
        }

        if (remainingBytes > 0) {
            throw new EOFException();
        }
    }


    /**
     * Only moves the logical cursor; no file access happens until the next read or write. Negative
     * positions are rejected with an empty message.
     */
    @Obfuscation.MemberAlias("ah")
    public final void seek(long pos) throws IOException {
        if (pos < 0L) {
            throw new IOException("");
        }
        this.position = pos;
    }


    /**
     * Copies totalLength bytes from b, starting at initialOffset, to the cursor. Small writes
     * gather in pending as long as they continue or overlap the dirty region; a write elsewhere
     * flushes the region first. Writes larger than pending go straight to the file and are
     * mirrored into the cached block.
     */
    @Obfuscation.MemberAlias("aa")
    @Obfuscation.Descriptor(descriptor = "([BIII)V")
    public final void write(byte[] b, int initialOffset, int totalLength) throws IOException {
        try {
            long end = (long) totalLength + this.position;
            if (end > this.length) {
                this.length = end;
            }

            long bufferStart = -1L;
            long bufferEnd = -1L;
            // The end bound is inclusive, so a write starting exactly where the dirty region ends
            // extends it instead of flushing it.
            if (this.pendingStart != -1L && (this.position < this.pendingStart || this.position > this.pendingStart + (long) this.pendingLength)) {
                this.flushPending();
            }

            if (-1L != this.pendingStart) {
                // When the write would overrun pending's capacity, pending is topped up and
                // flushed. With capacity 1024, pendingStart 0, pendingLength 1000 and a 100-byte
                // write at 1000, 24 bytes fill pending, it is flushed, and the other 76 bytes
                // start a new dirty region at 1024.
                if (this.position + (long) totalLength > this.pendingStart + (long) this.pending.length) {
                    long pendingCapacity = (long) this.pending.length;
                    long pendingOffset = this.position - this.pendingStart;
                    int fillCount = (int) (pendingCapacity - pendingOffset);
                    System.arraycopy(b, initialOffset, this.pending, (int) (this.position - this.pendingStart), fillCount);
                    this.position += (long) fillCount;
                    initialOffset += fillCount;
                    totalLength -= fillCount;
                    this.pendingLength = this.pending.length;
                    this.flushPending();
                }
            }

            if (totalLength > this.pending.length) {
                if (this.fileOffset != this.position) {
                    this.file.seek(this.position);
                    this.fileOffset = this.position;
                }

                this.file.write(b, initialOffset, totalLength);
                this.fileOffset += (long) totalLength;
                if (this.fileOffset > this.maxOffset) {
                    this.maxOffset = this.fileOffset;
                }

                // Applies the same overlap rule as flushPending to the bytes just written, so the
                // cached block does not go stale.
                if (this.position >= this.blockStart && this.position < this.blockStart + (long) this.bufferPos) {
                    bufferStart = this.position;
                } else if (this.blockStart >= this.position && this.blockStart < this.position + (long) totalLength) {
                    bufferStart = this.blockStart;
                }

                if (this.position + (long) totalLength > this.blockStart && this.position + (long) totalLength <= this.blockStart + (long) this.bufferPos) {
                    bufferEnd = this.position + (long) totalLength;
                } else if (this.blockStart + (long) this.bufferPos > this.position && this.blockStart + (long) this.bufferPos <= this.position + (long) totalLength) {
                    bufferEnd = this.blockStart + (long) this.bufferPos;
                }

                if (bufferStart > -1L && bufferEnd > bufferStart) {
                    int srcPos = initialOffset + (int) (bufferStart - this.position);

                    int destPos = (int) (bufferStart - this.blockStart);

                    int length = (int) (bufferEnd - bufferStart);
                    System.arraycopy(b, srcPos, this.buffer, destPos, length);
                }

                this.position += (long) totalLength;
            } else {
                // Here totalLength is at most pending.length. After the checks above, it fits in
                // pending from the cursor's offset.
                if (totalLength > 0) {
                    if (this.pendingStart == -1L) {
                        this.pendingStart = this.position;
                    }

                    System.arraycopy(b, initialOffset, this.pending, (int) (this.position - this.pendingStart), totalLength);
                    this.position += (long) totalLength;
                    long pendingSize = this.position - this.pendingStart;
                    // The dirty region only grows; rewriting bytes inside it leaves pendingLength
                    // unchanged.
                    if (pendingSize > (long) this.pendingLength) {
                        this.pendingLength = (int) (this.position - this.pendingStart);
                    }
                }

            }
        } catch (IOException e) {
            this.fileOffset = -1L;
            throw e;
        }
    }

}
