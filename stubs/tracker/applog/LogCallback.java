/* Stand-in for the AppLog (ByteDance/Volcengine attribution) SDK: where it hands its log text. */
package tracker.applog;

public interface LogCallback {
    void log(String text, Throwable t);
}
