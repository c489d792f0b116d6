/*
 * Holds the single shared ErrorReporter, created when the class loads.
 */
package pay.sdk.core.manager.error;

/** The plugin's one error reporter. */
public final class ErrorHolder {
    public static final ErrorReporter reporter = new ErrorReporter();

    private ErrorHolder() {
    }
}
