/*
 * A fixed-size byte ring shared by a writer and a reader through locks. readLock and writeLock
 * hand out a region, read and write copy through it without the monitor, and readUnlock and
 * writeUnlock move the positions and count under it. Since positions and count change only in the
 * unlocks, one side can copy while the other works on its own region.
 */
package com.cylara.acsdk.tools;

import java.nio.ByteBuffer;

/**
 * A byte ring buffer for one writer and one reader. A lock spans a region: a read lock every byte
 * readable when it was taken, a write lock every free byte. Each region is the part up to the end of
 * the storage (first) and the part wrapped to its start (wrapped). Reading or writing through a
 * lock cuts it to the bytes moved; unlocking consumes (read) or publishes (write) what the lock spans.
 */
public class RingBuffer {

    public static final class Lock {
        final int start;
        /** Bytes from start up to the end of the storage. */
        public int first;
        /** Bytes wrapped to the start of the storage. */
        public int wrapped;

        Lock(int start, int first, int wrapped) {
            this.start = start;
            this.first = first;
            this.wrapped = wrapped;
        }

        /** The bytes the lock spans. */
        public int length() {
            return first + wrapped;
        }

        /** Cuts the lock to a multiple of align bytes; returns what it then spans. */
        public int alignDown(int align) {
            // E.g. first 2, wrapped 2, align 3: the cut of 1 comes off wrapped, leaving 2 and 1.
            // With first 5, wrapped 0, align 4, the cut of 1 comes off first, leaving 4.
            int cut = length() % align;
            if (cut <= wrapped) {
                wrapped -= cut;
            } else {
                first -= cut - wrapped;
                wrapped = 0;
            }
            return length();
        }

        void cutTo(int length) {
            // Cuts from the region's end: first 2, wrapped 3, cut to 4 leaves first 2, wrapped 2.
            if (length <= first) {
                first = length;
                wrapped = 0;
            } else {
                wrapped = Math.min(wrapped, length - first);
            }
        }
    }

    private final byte[] data;
    private int readPos;
    private int writePos;
    /**
     * count tells a full buffer from an empty one, since readPos equals writePos in both.
     */
    private int count;

    public RingBuffer(int capacity) {
        data = new byte[capacity];
    }

    /** The capacity in bytes. */
    public int capacity() {
        return data.length;
    }

    /** A read lock over every readable byte, or null when there is none. */
    public synchronized Lock readLock() {
        return count == 0 ? null : span(readPos, count);
    }

    /** A write lock over every free byte, or null when the buffer is full. */
    public synchronized Lock writeLock() {
        int free = data.length - count;
        return free == 0 ? null : span(writePos, free);
    }

    private Lock span(int start, int length) {
        // E.g. capacity 8, start 6, length 4: first is 2 (bytes 6 and 7) and wrapped is 2 (bytes 0
        // and 1).
        int first = Math.min(length, data.length - start);
        return new Lock(start, first, length - first);
    }

    /** Copies up to len locked bytes to dst; the lock is cut to them. Returns the bytes copied. */
    public int read(Lock lock, byte[] dst, int off, int len) {
        int n = Math.min(len, lock.length());
        int first = Math.min(n, lock.first);
        System.arraycopy(data, lock.start, dst, off, first);
        // The wrapped part always starts at index 0 of the storage.
        System.arraycopy(data, 0, dst, off + first, n - first);
        lock.cutTo(n);
        return n;
    }

    /** Copies as much of src as the lock spans into it; the lock is cut to it. Returns the bytes copied. */
    public int write(Lock lock, ByteBuffer src) {
        int n = Math.min(src.remaining(), lock.length());
        int first = Math.min(n, lock.first);
        src.get(data, lock.start, first);
        src.get(data, 0, n - first);
        lock.cutTo(n);
        return n;
    }

    /** Read unlock: the bytes the lock spans are consumed. Returns them. */
    public synchronized int readUnlock(Lock lock) {
        // The min with count keeps a lock larger than what is readable from taking count below 0.
        int n = Math.min(lock.length(), count);
        readPos = (readPos + n) % data.length;
        count -= n;
        return n;
    }

    /** Write unlock: the bytes the lock spans become readable. Returns them. */
    public synchronized int writeUnlock(Lock lock) {
        int n = Math.min(lock.length(), data.length - count);
        // E.g. capacity 8, writePos 6, count 3, a lock cut to 4: writePos becomes 2 and count 7.
        writePos = (writePos + n) % data.length;
        count += n;
        return n;
    }
}
