/*
 * Sends local files to a receiver as lfts frames. submit creates a Task on its own daemon thread,
 * which sends OPEN, paces DATA chunks by time and by unacknowledged bytes, then sends END and
 * waits. receive decodes incoming frames and routes them by uuid: ACK advances the window and may
 * report progress, while DONE and FAIL end the transfer. The tasks map is the shared state.
 * Whichever of DONE, FAIL, cancel, close or the Task's own error removes a uuid first decides how
 * it ends, so at most one of onSuccess or onFailure runs.
 */
package com.cylara.lfts;

import android.content.Context;
import android.os.Handler;

import com.cylara.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeoutException;

/**
 * The large-file transfer engine (sending end): each submitted file goes in DATA frames of 16 KB at the
 * given rate, at most 256 KB ahead of what the receiver acknowledged, then END with its MD5; the receiver
 * answers DONE or FAIL (see {@link Frame}). Frames leave through {@link #send(ByteBuffer)}, which the
 * socket overrides, and arrive through {@link #receive(ByteBuffer)}. Callbacks name the transfer's uuid;
 * they run on callbackHandler's thread, or on the thread that found them when it is null.
 */
public class LftsClient {
    private static final int CHUNK = 16 * 1024;
    private static final long WINDOW = 256 * 1024;

    private final Handler callbackHandler;
    private final long progressIntervalMs;
    private final long timeoutMs;
    /**
     * Live transfers by uuid. Removing an entry is what claims the right to finish that transfer.
     */
    private final Map<String, Task> tasks = new ConcurrentHashMap<>();
    /**
     * Set by close; later calls to submit are refused.
     */
    private volatile boolean closed;

    public LftsClient(Context context, Handler callbackHandler, long progressIntervalMs, long timeoutMs) {
        this.callbackHandler = callbackHandler;
        this.progressIntervalMs = progressIntervalMs;
        this.timeoutMs = timeoutMs;
    }

    /** Is this the first int16 of an lfts frame? */
    public static boolean isFrame(short head) {
        return head == Frame.MAGIC;
    }

    /** Starts sending the file at brKbps kbit/s; returns the transfer's uuid, or null when it cannot be sent. */
    public String submit(String filePath, JSONObject params, int brKbps) {
        File file = filePath == null ? null : new File(filePath);
        if (closed || file == null || !file.isFile()) {
            Log.warn("lfts", "not sent (no file or closed): " + filePath);
            return null;
        }
        // Non-positive rates fall back to a fixed default. The task is in the map before its
        // thread starts, so even the first frame from the receiver finds it.
        Task task = new Task(UUID.randomUUID().toString(), file, params, brKbps > 0 ? brKbps : 256000);
        tasks.put(task.uuid, task);
        Thread thread = new Thread(task, "lfts-" + task.uuid.substring(0, 8));
        // Daemon, so a transfer still running does not keep the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
        return task.uuid;
    }

    /** Cancels the transfer: it stops and the receiver drops what it got. */
    public void cancel(String uuid) {
        // Removing the task first means a DONE or FAIL that arrives afterwards finds nothing and
        // produces no callback.
        Task task = uuid == null ? null : tasks.remove(uuid);
        if (task != null) {
            task.stop();
            // CANCEL is only sent for a transfer that was still in the map.
            send(Frame.CANCEL, header(uuid));
        }
    }

    /** A frame from the receiver. */
    public void receive(ByteBuffer buffer) {
        Frame frame;
        try {
            // decode returns null for a buffer that is not an lfts frame; that case is dropped
            // below, like an unknown uuid.
            frame = Frame.decode(buffer);
        } catch (JSONException e) {
            Log.warn("lfts", "bad frame: " + e.getMessage());
            return;
        }
        Task task = frame == null ? null : tasks.get(frame.uuid());
        if (task == null) {
            return;
        }
        switch (frame.type) {
            case Frame.ACK:
                // optLong gives 0 when "received" is missing.
                task.acked(frame.header.optLong("received"));
                break;
            case Frame.DONE:
                // Only the caller that removes the task reports success, so a task that already
                // failed or was cancelled is ignored.
                if (tasks.remove(task.uuid) != null) {
                    task.stop();
                    String url = frame.header.optString("url");
                    String md5 = frame.header.optString("md5");
                    callback(() -> onSuccess(task.uuid, url, md5));
                }
                break;
            case Frame.FAIL:
                // fail does its own removal, so a FAIL that arrives after DONE or cancel is
                // dropped.
                task.fail(new IOException(frame.header.optString("message")));
                break;
            default:
                break;
        }
    }

    /** The connection is gone: every transfer stops, without callbacks. */
    public void close() {
        // closed blocks new submits. Stopping through a snapshot lets the map be cleared
        // afterwards, and stop never reports, so no callbacks run.
        closed = true;
        for (Task task : new ArrayList<>(tasks.values())) {
            task.stop();
        }
        tasks.clear();
    }

    /** Releases the engine. */
    public void release() {
        close();
    }

    /** Sends a frame to the receiver; false when it could not. */
    public boolean send(ByteBuffer buffer) {
        // Returns false here, so every transfer fails at OPEN unless a subclass overrides this to
        // write to the socket.
        return false;
    }

    public void onSuccess(String uuid, String url, String md5) {
        Log.info("lfts", "done " + uuid + " " + url + " " + md5);
    }

    /**
     * md5 is null when the failure came before the file's digest was computed.
     */
    public void onFailure(String uuid, String filePath, long length, String md5, Exception exception) {
        Log.warn("lfts", "failed " + uuid + " " + filePath + ": " + exception);
    }

    public void onProgress(String uuid, String filePath, float progress, float speedKbps) {
        Log.debug("lfts", "progress " + uuid + " " + progress);
    }

    /**
     * Runs inline when there is no handler, so hooks then run on a Task thread or on the thread
     * calling receive.
     */
    private void callback(Runnable callback) {
        if (callbackHandler == null) {
            callback.run();
        } else {
            callbackHandler.post(callback);
        }
    }

    /**
     * JSONObject.put throws only for a null key or a non-finite number, neither of which can occur
     * here, so the checked exception is rethrown unchecked.
     */
    private static JSONObject header(String uuid) {
        try {
            return new JSONObject().put("uuid", uuid);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean send(byte type, JSONObject header) {
        return send(Frame.encode(type, header));
    }

    /**
     * One transfer's state and sending loop. acked, lastHeard, lastProgress, started, stopped and
     * md5 are accessed under the Task's own monitor, which wait and notifyAll also use.
     */
    private final class Task implements Runnable {
        final String uuid;
        final File file;
        final long size;
        final JSONObject params;
        final int brKbps;
        private long acked;
        /**
         * Time of the last ACK, or of the start; the receiver timeout counts from it.
         */
        private long lastHeard;
        private long lastProgress;
        private long started;
        private boolean stopped;
        private String md5;

        Task(String uuid, File file, JSONObject params, int brKbps) {
            this.uuid = uuid;
            this.file = file;
            // The size is fixed here: a file that shrinks later fails the read, and bytes added
            // later are never sent.
            this.size = file.length();
            this.params = params;
            this.brKbps = brKbps;
        }

        @Override
        public void run() {
            try (InputStream in = new FileInputStream(file)) {
                synchronized (this) {
                    // Timing starts before OPEN, giving the receiver timeoutMs from now to send
                    // its first ACK.
                    started = lastHeard = System.currentTimeMillis();
                }
                if (!send(Frame.OPEN, header(uuid).put("name", file.getName()).put("size", size).put("params", params))) {
                    throw new IOException("lfts: cannot send");
                }
                MessageDigest digest = MessageDigest.getInstance("MD5");
                // Converts kbit/s to bytes per second, at least 1 so the division below cannot be
                // by zero; for example, 1024 kbit/s gives 128000 B/s.
                long bytesPerSecond = Math.max(1, brKbps * 1000L / 8);
                byte[] chunk = new byte[CHUNK];
                long sent = 0;
                while (sent < size) {
                    synchronized (this) {
                        // Blocks while 256 KB or more is unacknowledged; for example, with acked
                        // at 0, sent reaches 262144 after 16 chunks and the loop waits for an ACK
                        // or the timeout.
                        while (!stopped && sent - acked >= WINDOW) {
                            await();
                        }
                        if (stopped) {
                            return;
                        }
                        // How long until this offset is due at the set rate; at 128000 B/s, offset
                        // 256000 is due 2000 ms after the start. After waiting, the loop starts
                        // over, so a stop or a full window is checked first.
                        long due = started + sent * 1000 / bytesPerSecond - System.currentTimeMillis();
                        if (due > 0) {
                            wait(due);
                            continue;
                        }
                    }
                    // Never reads past size, even if the file has grown.
                    int n = in.read(chunk, 0, (int) Math.min(CHUNK, size - sent));
                    if (n < 0) {
                        throw new IOException("file shrank: " + file);
                    }
                    // The MD5 covers exactly the bytes sent, in order.
                    digest.update(chunk, 0, n);
                    JSONObject head = header(uuid).put("offset", sent);
                    // The DATA send happens outside the monitor, so ACKs can still be handled
                    // while it blocks.
                    if (!send(Frame.encode(Frame.DATA, head, chunk, 0, n))) {
                        throw new IOException("lfts: cannot send");
                    }
                    sent += n;
                }
                StringBuilder hex = new StringBuilder();
                for (byte b : digest.digest()) {
                    hex.append(String.format("%02x", b));
                }
                synchronized (this) {
                    md5 = hex.toString();
                }
                send(Frame.END, header(uuid).put("md5", md5));
                // After END, the thread stays here until DONE, FAIL, cancel or close stops it, or
                // until await's timeout fails it.
                synchronized (this) {
                    while (!stopped) {
                        await();
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt restores the flag and ends the thread without any callback.
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                // Any other error, including a timeout or a failed send, is reported through fail.
                fail(e);
            }
        }

        /** Waits for the receiver; fails when it has been silent for timeoutMs. */
        private void await() throws InterruptedException, TimeoutException {
            // Must run under the Task's monitor, as wait requires.
            long left = lastHeard + timeoutMs - System.currentTimeMillis();
            if (left <= 0) {
                throw new TimeoutException("lfts: no answer for " + timeoutMs + " ms");
            }
            // Sleeps at most 500 ms, so the caller rechecks stop and the window, and the deadline
            // is checked again on the next call.
            wait(Math.min(left, 500));
        }

        void acked(long received) {
            float progress;
            long elapsed;
            synchronized (this) {
                acked = received;
                lastHeard = System.currentTimeMillis();
                notifyAll();
                // The first ACK always reports progress; later ones report only once
                // progressIntervalMs has passed since the last report. The final ACK (received >=
                // size) never reports progress.
                boolean due = lastProgress == 0 || lastHeard - lastProgress >= progressIntervalMs;
                if (received >= size || !due) {
                    return;
                }
                lastProgress = lastHeard;
                progress = (float) received / size;
                elapsed = Math.max(1, lastHeard - started);
            }
            // Bits per millisecond equal kbit/s; for example, 512000 bytes in 2000 ms gives 2048.
            float speedKbps = received * 8f / elapsed;
            // The values are copied into locals under the lock, so the callback reads nothing
            // guarded by the monitor.
            callback(() -> onProgress(uuid, file.getPath(), progress, speedKbps));
        }

        synchronized void stop() {
            stopped = true;
            // Wakes the sending thread, so it sees stopped at its next check.
            notifyAll();
        }

        void fail(Exception e) {
            // Removing the task decides the outcome: if DONE, cancel, close or an earlier fail
            // already took it, nothing is reported.
            if (tasks.remove(uuid) == null) {
                return;
            }
            String digest;
            synchronized (this) {
                stopped = true;
                notifyAll();
                // md5 is read under the lock; it is still null if END was not reached.
                digest = md5;
            }
            callback(() -> onFailure(uuid, file.getPath(), size, digest, e));
        }
    }
}
