/*
 * Views a table inside a ByteBuffer. init must run first: it takes tableStart as the table offset
 * minus the int stored there, then reads a 16-bit length at tableStart. getOffset then reads
 * 16-bit entries relative to tableStart.
 */
package app.buffer;

import app.cache.FlatBufferCache;

import java.nio.ByteBuffer;

public class BufferTable {
    public int vtableLength;
    public int tableStart;
    public ByteBuffer buffer;
    public int offset;

    public BufferTable() {
        // Assigns a new FlatBufferCache to FlatBufferCache.a only while that field is null.
        if (FlatBufferCache.a == null) {
            FlatBufferCache.a = new FlatBufferCache();
        }
    }

    public final int getOffset(int i) {
        if (i < this.vtableLength) {
            return this.buffer.getShort(this.tableStart + i);
        } else {
            return 0;
        }
    }

    public final void init(int i, ByteBuffer byteBuffer) {
        this.buffer = byteBuffer;
        if (byteBuffer != null) {
            this.offset = i;
            // For example, offset 100 holding 12 gives tableStart 88.
            this.tableStart = this.offset - this.buffer.getInt(i);
            this.vtableLength = this.buffer.getShort(this.tableStart);
        } else {
            this.offset = 0;
            this.tableStart = 0;
            this.vtableLength = 0;
        }
    }
}
