/*
 * Request whose path joins a fixed log prefix with StsTokenRequest's credentials for the main app,
 * sent to that app's configured base URL; TxCloudRequest differs only in the prefix.
 */
package apm.sdk.core.report;

import com.galravex.lib.GMSDKUtil;
import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.statistics.request.StsTokenRequest;

/** Upload of APM records to the Aliyun log store, with the main app's STS token. */
public class AliYunRequest extends AbsBaseRequest {
    @Override
    public String setUrl() {
        return "/log/aliyuncs.com/apm" + StsTokenRequest.credentials(SDKConstant.MAIN_APP_ID);
    }

    @Override
    public String setBaseUrl() {
        return GMSDKUtil.INSTANCE.getDomainConfig(SDKConstant.MAIN_APP_ID).getBaseUrl();
    }
}
