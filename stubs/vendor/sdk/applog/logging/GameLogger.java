/* Stand-in for the AppLog SDK under its second package name: the same logger as tracker.applog.log. */
package vendor.sdk.applog.logging;

public final class GameLogger {
    private GameLogger() {
    }

    public static tracker.applog.log.GameLogger getInstance() {
        return tracker.applog.log.GameLogger.getInstance();
    }
}
