/*
 * Both the base address and the query come from the same app id, so a sub-app's events reach its
 * own domain with its own STS token.
 */
package com.galravex.statistics.request

import com.galravex.lib.GMSDKUtil
import com.galravex.lib.network.net.AbsBaseRequest

/** Upload of statistics events (one, or a batch of stored ones) to the Aliyun log store. */
class StatisticsEventRequest(private val appId: String?) : AbsBaseRequest() {
    override fun setBaseUrl(): String = GMSDKUtil.getDomainConfig(appId).baseUrl

    /**
     * credentials turns a null or blank id into the main app's id; the base address above gets the
     * id as given.
     */
    override fun setUrl(): String = "/log/aliyuncs.com/statis" + StsTokenRequest.credentials(appId)
}
