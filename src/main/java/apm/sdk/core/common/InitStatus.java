/*
 * ApmRequestHelper sets DONE once a token answer with data arrives.
 */
package apm.sdk.core.common;

/** DONE once the APM has its STS token and reports go out directly. */
public enum InitStatus {
    UNKNOWN, DONE
}
