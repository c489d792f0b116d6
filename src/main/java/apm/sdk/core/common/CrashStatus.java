/*
 * Crash logs are uploaded only under HAS_PERMISSION; the other two values drop them.
 */
package apm.sdk.core.common;

/** Whether the app may report crashes. */
public enum CrashStatus {
    UNKNOWN, HAS_PERMISSION, NO_PERMISSION
}
