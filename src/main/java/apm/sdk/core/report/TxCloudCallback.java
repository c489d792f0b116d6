/*
 * Adds nothing to AliYunCallback: same 401 token refresh and callback forwarding.
 */
package apm.sdk.core.report;

/** As AliYunCallback, for the Tencent upload. */
public class TxCloudCallback extends AliYunCallback {
    public TxCloudCallback(ApmRequestHelper helper, ApmRequestHelper.ReportCallback callback) {
        super(helper, callback);
    }
}
