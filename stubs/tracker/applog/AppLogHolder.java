/* Stand-in for the AppLog (ByteDance/Volcengine attribution) SDK: its one default instance. */
package tracker.applog;

public final class AppLogHolder {
    public static final AppLog instance = new AppLog();
    /** set once the default instance was initialised */
    public static volatile boolean initialized;

    private AppLogHolder() {
    }
}
