/*
 * Only the path is its own; the base address is read from the domain config in use, like the other
 * pay requests.
 */
package sdk.core.pay.request

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.domain.DomainConfigFactory

/** Whether a game's pay goes over the cloud phone's bridge (GET game_id; data true/false). */
class PayChannelRequest : AbsBaseRequest() {
    override fun setUrl() = "/api/v1/pay/channel"

    override fun setBaseUrl() = DomainConfigFactory.getDomainConfig().baseUrl
}
