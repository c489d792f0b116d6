/*
 * Fixes the active-check path and reads the base URL from the current domain config on every call.
 */
package tiktok.request

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.domain.DomainConfigFactory

/** The TikTok active check (GET appid, channel, user_id, event_type; data userback 0 new / 1 returning). */
class TiktokRequest : AbsBaseRequest() {
    override fun setUrl() = "/api/v1/tiktok/active"

    override fun setBaseUrl() = DomainConfigFactory.getDomainConfig().baseUrl
}
