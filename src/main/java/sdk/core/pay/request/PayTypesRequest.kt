/*
 * Only the path differs from the other pay requests; the base address comes from the domain config
 * in use.
 */
package sdk.core.pay.request

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.domain.DomainConfigFactory

/** The pay methods the server offers for a game and price (POST game_id, price, uid). */
class PayTypesRequest : AbsBaseRequest() {
    override fun setUrl() = "/api/v1/pay/types"

    override fun setBaseUrl() = DomainConfigFactory.getDomainConfig().baseUrl
}
