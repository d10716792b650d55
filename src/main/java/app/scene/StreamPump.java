/*
 * Copies an input stream into a 40001-byte circular buffer on a daemon thread that the constructor
 * starts. The worker waits while there is no free space, reads as much as fits in one contiguous
 * run, and then advances writePos modulo capacity. Any read failure, including end of stream, is
 * stored in error and ends the thread. The worker only reads readPos and waits on this object, so
 * space frees up only when another thread advances readPos and calls notify.
 */
package app.scene;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

@Obfuscation.MemberAlias("ra")
public final class StreamPump implements Runnable {

    @Obfuscation.MemberAlias("ah")
    public InputStream source;
    @Obfuscation.MemberAlias("at")
    public Thread worker;
    @Obfuscation.MemberAlias("ao")
    public byte[] buffer;
    @Obfuscation.MemberAlias("aa")
    public IOException error;
    @Obfuscation.HashAnnotation(intValue = 2112684131)
    @Obfuscation.MemberAlias("ab")
    public int readPos = 0;
    @Obfuscation.HashAnnotation(intValue = 692713339)
    @Obfuscation.MemberAlias("au")
    public int writePos = 0;
    @Obfuscation.HashAnnotation(intValue = -2126647663)
    @Obfuscation.MemberAlias("ar")
    public int capacity;

    public StreamPump(InputStream source) {
        this.source = source;
        this.capacity = 40001;
        // The char literal is 40001, so the array length matches capacity.
        this.buffer = new byte['\u9c41'];
        this.worker = new Thread(this);
        this.worker.setDaemon(true);
        this.worker.start();
    }

    @Override
    public final void run() {
        while (true) {
            int available;
            synchronized (this) {
                while (true) {
                    if (this.error != null) {
                        return;
                    }

                    // free space in the ring buffer, keeping one byte open when the reader is at zero
                    if (this.readPos == 0) {
                        available = this.capacity - this.writePos - 1;
                    } else if (this.readPos <= this.writePos) {
                        // A reader at or behind the writer limits the read to the space up to the
                        // array's end. For example, capacity 40001, readPos 100 and writePos 40000
                        // give 1, writePos then wraps to 0, and the next pass offers 99.
                        available = this.capacity - this.writePos;
                    } else {
                        // When the writer is behind the reader, the read stops one byte short of
                        // readPos, so a full buffer never ends with readPos equal to writePos.
                        available = this.readPos - this.writePos - 1;
                    }

                    if (available > 0) {
                        break;
                    }

                    try {
                        this.wait();
                    } catch (InterruptedException ignored) {
                    }
                }
            }

            int bytesRead;
            try {
                // The read runs outside the lock, so a blocking stream does not hold the monitor
                // that other threads use to see the buffer positions.
                bytesRead = this.source.read(this.buffer, this.writePos, available);
                if (bytesRead == -1) {
                    throw new EOFException();
                }
            } catch (IOException exception) {
                synchronized (this) {
                    this.error = exception;
                    // break leaves the outer loop after the error is recorded; a -1 from read is
                    // turned into an EOFException so that end of stream takes the same path.
                    break;
                }
            }

            synchronized (this) {
                this.writePos = (bytesRead + this.writePos) % this.capacity;
            }
        }
    }
}
