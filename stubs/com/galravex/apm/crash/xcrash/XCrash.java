/*
 * Stand-in for the crash catcher the APM carries (an xCrash build under this package): Java crashes only,
 * no native library is loaded. init hooks the default uncaught-exception handler once per process; a
 * crash is written to logDir as crash_<ms>.log, told to javaCallback, then handed on to the handler that
 * was there before. The native and ANR settings are taken and not used, and so are the log-count and delay
 * settings.
 */
package com.galravex.apm.crash.xcrash;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

public final class XCrash {

    /** Told the path of a crash's log. */
    public interface CrashCallback {
        void onCrash(String logPath) throws Exception;
    }

    public static final class InitParameters {
        public boolean javaCrashEnabled, a, hyf, nativeCrashEnabled, g, f, anrEnabled, n, m;
        public int hye, b, e, h, l, xqf;
        public CrashCallback javaCallback, nativeCallback, anrCallback;
        public Object anrConfig;
        public String logDir, appVersion;
    }

    private static volatile InitParameters params;
    private static boolean hooked;

    private XCrash() {
    }

    public static synchronized void init(Context context, InitParameters parameters) {
        params = parameters;
        if (hooked) {
            return;
        }
        hooked = true;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            try {
                onJavaCrash(thread, throwable);
            } catch (Throwable ignored) {
                // the crash itself still goes on to the previous handler
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }

    private static void onJavaCrash(Thread thread, Throwable throwable) throws Exception {
        InitParameters p = params;
        if (p == null || !p.javaCrashEnabled) {
            return;
        }
        File dir = new File(p.logDir);
        dir.mkdirs();
        File log = new File(dir, "crash_" + System.currentTimeMillis() + ".log");
        try (PrintWriter out = new PrintWriter(new FileOutputStream(log))) {
            out.println("app version: " + p.appVersion);
            out.println("thread: " + thread.getName());
            throwable.printStackTrace(out);
        }
        if (p.javaCallback != null) {
            p.javaCallback.onCrash(log.getAbsolutePath());
        }
    }
}
