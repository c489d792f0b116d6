/* Stand-in for the AppLog SDK under its second package name: the one default instance of tracker.applog. */
package vendor.sdk.applog;

import tracker.applog.AppLog;

public final class AppLogHolder {
    public static final AppLog instance = tracker.applog.AppLogHolder.instance;

    private AppLogHolder() {
    }
}
