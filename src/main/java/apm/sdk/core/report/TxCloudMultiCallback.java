/*
 * Same as its parent: no ReportCallback, only the 401 token refresh.
 */
package apm.sdk.core.report;

/** As AliYunMultiCallback, for the Tencent upload. */
public class TxCloudMultiCallback extends AliYunMultiCallback {
    public TxCloudMultiCallback(ApmRequestHelper helper) {
        super(helper);
    }
}
