package com.cylara.acsdk.tools;

import java.nio.ByteBuffer;

/**
 * A byte ring buffer for one writer and one reader. A lock spans a region: a read lock every byte
 * readable when it was taken, a write lock every free byte. Each region is the part up to the end of
 * the storage (StreamSdkE) and the part wrapped to its start (StreamSdkR). Reading or writing through a
 * lock cuts it to the bytes moved; unlocking consumes (read) or publishes (write) what the lock spans.
 */
public class StreamSdkQ {

    public static final class StreamSdkQ_2 {
        final int start;
        /** Bytes from start up to the end of the storage. */
        public int StreamSdkE;
        /** Bytes wrapped to the start of the storage. */
        public int StreamSdkR;

        StreamSdkQ_2(int start, int first, int wrapped) {
            this.start = start;
            this.StreamSdkE = first;
            this.StreamSdkR = wrapped;
        }

        /** The bytes the lock spans. */
        public int StreamSdkQ() {
            return StreamSdkE + StreamSdkR;
        }

        /** Cuts the lock to a multiple of align bytes; returns what it then spans. */
        public int StreamSdkQ(int align) {
            int cut = StreamSdkQ() % align;
            if (cut <= StreamSdkR) {
                StreamSdkR -= cut;
            } else {
                StreamSdkE -= cut - StreamSdkR;
                StreamSdkR = 0;
            }
            return StreamSdkQ();
        }

        void cutTo(int length) {
            if (length <= StreamSdkE) {
                StreamSdkE = length;
                StreamSdkR = 0;
            } else {
                StreamSdkR = Math.min(StreamSdkR, length - StreamSdkE);
            }
        }
    }

    private final byte[] data;
    private int readPos;
    private int writePos;
    private int count;

    public StreamSdkQ(int capacity) {
        data = new byte[capacity];
    }

    /** The capacity in bytes. */
    public int StreamSdkQ() {
        return data.length;
    }

    /** A read lock over every readable byte, or null when there is none. */
    public synchronized StreamSdkQ_2 StreamSdkW() {
        return count == 0 ? null : span(readPos, count);
    }

    /** A write lock over every free byte, or null when the buffer is full. */
    public synchronized StreamSdkQ_2 StreamSdkR() {
        int free = data.length - count;
        return free == 0 ? null : span(writePos, free);
    }

    private StreamSdkQ_2 span(int start, int length) {
        int first = Math.min(length, data.length - start);
        return new StreamSdkQ_2(start, first, length - first);
    }

    /** Copies up to len locked bytes to dst; the lock is cut to them. Returns the bytes copied. */
    public int StreamSdkQ(StreamSdkQ_2 lock, byte[] dst, int off, int len) {
        int n = Math.min(len, lock.StreamSdkQ());
        int first = Math.min(n, lock.StreamSdkE);
        System.arraycopy(data, lock.start, dst, off, first);
        System.arraycopy(data, 0, dst, off + first, n - first);
        lock.cutTo(n);
        return n;
    }

    /** Copies as much of src as the lock spans into it; the lock is cut to it. Returns the bytes copied. */
    public int StreamSdkQ(StreamSdkQ_2 lock, ByteBuffer src) {
        int n = Math.min(src.remaining(), lock.StreamSdkQ());
        int first = Math.min(n, lock.StreamSdkE);
        src.get(data, lock.start, first);
        src.get(data, 0, n - first);
        lock.cutTo(n);
        return n;
    }

    /** Read unlock: the bytes the lock spans are consumed. Returns them. */
    public synchronized int StreamSdkQ(StreamSdkQ_2 lock) {
        int n = Math.min(lock.StreamSdkQ(), count);
        readPos = (readPos + n) % data.length;
        count -= n;
        return n;
    }

    /** Write unlock: the bytes the lock spans become readable. Returns them. */
    public synchronized int StreamSdkW(StreamSdkQ_2 lock) {
        int n = Math.min(lock.StreamSdkQ(), data.length - count);
        writePos = (writePos + n) % data.length;
        count += n;
        return n;
    }
}
