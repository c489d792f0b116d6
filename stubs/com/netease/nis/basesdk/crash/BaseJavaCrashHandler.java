/*
 * Stand-in for the Netease base SDK's crash handler: once initialised it catches the crashes of the
 * process, writes those the subclass does not intercept (buildCrashInfo) to a file in its directory,
 * and hands every crash on to the handler that was there before. It uploads nothing.
 */
package com.netease.nis.basesdk.crash;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

public abstract class BaseJavaCrashHandler implements Thread.UncaughtExceptionHandler {
    private File dir;
    private Thread.UncaughtExceptionHandler previous;

    public void initialize(String dir) {
        this.dir = new File(dir);
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public abstract String buildCrashInfo(Throwable ex);

    /** true: the crash is not the SDK's, leave it alone. */
    public abstract boolean interceptHandleException(Throwable throwable);

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (!interceptHandleException(ex)) {
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, System.currentTimeMillis() + ".crash"))) {
                out.write(buildCrashInfo(ex).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        }
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
