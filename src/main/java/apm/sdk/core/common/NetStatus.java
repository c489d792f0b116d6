/*
 * Three-way permission state for HTTP records, parallel to CrashStatus.
 */
package apm.sdk.core.common;

/** Whether the app may report network (HTTP) records. */
public enum NetStatus {
    UNKNOWN, HAS_PERMISSION, NO_PERMISSION
}
