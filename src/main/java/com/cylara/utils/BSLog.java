/*
 * Filters every SDK log line by a minimum priority, prints it to logcat and, while setFile has a
 * writer open, appends a timestamped copy. The writer is guarded by the BSLog class lock, which
 * setup, setFile and write all take. level is volatile and read without the lock.
 */
package com.cylara.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The SDK's log backend: android.util.Log from a minimum level on, and optionally a log file. */
public final class BSLog {
    private static volatile int level = android.util.Log.VERBOSE;
    private static Writer file;

    /** Back to the defaults: every level, no file. */
    public static synchronized void setup() {
        level = android.util.Log.VERBOSE;
        closeFile();
    }

    public static void setLevel(int minLevel) {
        level = minLevel;
    }

    public static int getLevel() {
        return level;
    }

    /** Also appends each line to this file (the folder is made); null stops writing. */
    public static synchronized void setFile(File path) {
        closeFile();
        if (path == null) {
            return;
        }
        try {
            path.getParentFile().mkdirs();
            // true appends to an existing file instead of replacing it.
            file = new FileWriter(path, true);
        } catch (IOException e) {
            android.util.Log.w("BSLog", "log file " + path + ": " + e);
        }
    }

    static void write(int priority, String tag, String msg) {
        // Priorities are android.util.Log's constants; for example, level WARN drops DEBUG and
        // INFO lines from both outputs.
        if (priority < level) {
            return;
        }
        android.util.Log.println(priority, tag, msg);
        synchronized (BSLog.class) {
            if (file == null) {
                return;
            }
            try {
                String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
                // The letter is picked by priority: INFO (4) takes index 3, which is I. Values
                // above 7 are clamped to the last letter.
                file.write(time + " " + "VVDIWEA".charAt(Math.min(priority, 7) - 1) + "/" + tag + ": " + msg + "\n");
                // Flushing every line keeps the file up to date if the process dies.
                file.flush();
            } catch (IOException e) {
                // A write error closes the file, so later lines go only to logcat.
                closeFile();
            }
        }
    }

    private static void closeFile() {
        if (file != null) {
            try {
                file.close();
            } catch (IOException ignored) {
            }
            file = null;
        }
    }
}
