/*
 * Drives the STS token exchange for the main app: requestStsToken records the request's full
 * address in StsTokenUrl and posts an empty JSON body. An answer with data stores the named report
 * platform, marks init DONE and flushes the stored records through reportDataFromDB. An answer
 * without data is handled as a failure, which only logs. AliYunCallback calls back in here on a
 * 401.
 */
package apm.sdk.core.report;

import com.galravex.apm.ApmManager;
import com.galravex.apm.ReportDataManager;
import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.bean.ResponseBean;
import com.galravex.statistics.bean.AuthBean;
import com.galravex.statistics.request.StsTokenRequest;

import java.util.LinkedHashMap;

import apm.sdk.core.common.ApmLogger;
import apm.sdk.core.common.InitStatus;

public class ApmRequestHelper {

    /** Told how an upload ended. */
    public interface ReportCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Asks for the main app's STS token. Once it is given, reports go out directly, on the platform the
     * answer names, and the records stored until then are uploaded.
     */
    public void requestStsToken() {
        StsTokenRequest request = new StsTokenRequest(SDKConstant.MAIN_APP_ID);
        // Set before sending, so StsTokenUrl.url holds this request's address even when the call
        // fails.
        StsTokenUrl.url = request.setBaseUrl() + request.setUrl();
        request.setCallBack(new AbsBaseRequest.CallBack<ResponseBean<AuthBean>>() {
            @Override
            public void onRequestSuccess(ResponseBean<AuthBean> bean) {
                if (bean == null || bean.getData() == null) {
                    onRequestDefeat(bean);
                    return;
                }
                ReportDataManager.get().mReportPlatform = bean.getData().getPlatform();
                ApmManager.setInitStatus(InitStatus.DONE);
                ReportDataManager.get().reportDataFromDB();
            }

            @Override
            public void onRequestDefeat(ResponseBean responseBean) {
                ApmLogger.log("stsToken failed:" + responseBean);
            }
        });
        request.sendPostJsonRequest(new LinkedHashMap<String, Object>());
    }
}
