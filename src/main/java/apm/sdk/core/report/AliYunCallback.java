/*
 * Result hook for an upload: success goes straight to the optional ReportCallback; on failure, a
 * 401 answer first flags ReportDataManager as refreshing and asks the helper for a fresh STS
 * token, and the callback then hears onFailure either way. The helper must be non-null wherever a
 * 401 can arrive.
 */
package apm.sdk.core.report;

import com.galravex.apm.ReportDataManager;
import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.bean.ResponseBean;

/**
 * An upload's outcome, told to the ReportCallback (if any); a 401 (token run out) asks for a new token,
 * whose own request then goes unreported once.
 */
public class AliYunCallback extends AbsBaseRequest.CallBack<ResponseBean<Object>> {
    private final ApmRequestHelper helper;
    private final ApmRequestHelper.ReportCallback callback;

    public AliYunCallback(ApmRequestHelper helper, ApmRequestHelper.ReportCallback callback) {
        this.helper = helper;
        this.callback = callback;
    }

    @Override
    public void onRequestSuccess(ResponseBean<Object> object) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void onRequestDefeat(ResponseBean responseBean) {
        // A null responseBean skips the token refresh but still reports failure.
        if (responseBean != null && responseBean.getCode() == 401) {
            ReportDataManager.get().mIsRefreshToken = true;
            helper.requestStsToken();
        }
        if (callback != null) {
            callback.onFailure();
        }
    }
}
