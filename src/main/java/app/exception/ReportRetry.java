/*
 * Plain static counter starting at 0, with no synchronisation around it.
 */
package app.exception;

/** Retries of the exception upload used so far (process-wide). */
public final class ReportRetry {
    public static int retryCount;

    private ReportRetry() {
    }
}
