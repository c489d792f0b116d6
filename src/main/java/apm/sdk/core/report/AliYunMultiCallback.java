/*
 * Passes a null ReportCallback, so only the 401 token refresh remains.
 */
package apm.sdk.core.report;

/** As AliYunCallback, for a batch upload that no one waits on. */
public class AliYunMultiCallback extends AliYunCallback {
    public AliYunMultiCallback(ApmRequestHelper helper) {
        super(helper, null);
    }
}
