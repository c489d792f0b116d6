/*
 * Static entry points that give each message an android.util.Log priority and pass it to
 * BSLog.write, which applies the level filter and the file output.
 */
package com.cylara.utils;

/** The SDK's logging calls; lines go through BSLog. */
public final class Log {
    public static void debug(String tag, String msg) {
        BSLog.write(android.util.Log.DEBUG, tag, msg);
    }

    public static void info(String tag, String msg) {
        BSLog.write(android.util.Log.INFO, tag, msg);
    }

    /**
     * Formats with the default locale before the level check, so a line that is filtered out is
     * still formatted.
     */
    public static void info(String tag, String format, Object... args) {
        BSLog.write(android.util.Log.INFO, tag, String.format(format, args));
    }

    public static void warn(String tag, String msg) {
        BSLog.write(android.util.Log.WARN, tag, msg);
    }

    public static void error(String tag, String msg) {
        BSLog.write(android.util.Log.ERROR, tag, msg);
    }
}
