/* Stand-in for Bugly's log levels (Bugly is not served by any registry). */
package com.tencent.bugly.library;

public enum BuglyLogLevel {
    LEVEL_VERBOSE, LEVEL_DEBUG, LEVEL_INFO, LEVEL_WARN, LEVEL_ERROR
}
