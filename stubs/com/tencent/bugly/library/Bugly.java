/*
 * Stand-in for the Bugly crash reporter (not served by any registry; its upload server is not reachable).
 * It keeps what the app hands it, so a run can read it: the init settings, each posted exception and the
 * user data.
 */
package com.tencent.bugly.library;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Bugly {

    /** One exception posted by the app. */
    public static final class Report {
        public final int category;
        public final String type;
        public final String message;
        public final String stack;
        public final Map<String, String> extra;

        Report(int category, String type, String message, String stack, Map<String, String> extra) {
            this.category = category;
            this.type = type;
            this.message = message;
            this.stack = stack;
            this.extra = extra;
        }
    }

    private static BuglyBuilder builder;
    private static final List<Report> reports = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, String> userData = Collections.synchronizedMap(new LinkedHashMap<>());

    public static void init(Context context, BuglyBuilder buglyBuilder) {
        // Only keeps the builder and ignores the context, so no crash handler is installed and the
        // builder's CrashHandleListener is never called; Bugly's init starts crash and ANR
        // monitoring.
        builder = buglyBuilder;
    }

    public static void postException(int category, String type, String message, String stack,
                                     Map<String, String> extra) {
        reports.add(new Report(category, type, message, stack, extra));
    }

    public static void putUserData(Context context, String key, String value) {
        userData.put(key, value);
    }

    public static BuglyBuilder getBuilder() {
        return builder;
    }

    public static List<Report> getReports() {
        return new ArrayList<>(reports);
    }

    public static Map<String, String> getUserData() {
        return new LinkedHashMap<>(userData);
    }
}
