/*
 * Fixes the order-check path; the base URL comes from DomainConfigFactory's current config
 * whenever the request asks for it.
 */
package vendor.game.report.order

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.domain.DomainConfigFactory

/** The server's order check (POST order, platform_id, product_id, pay_channel, amount; data payStatus, pushData). */
class OrderCheckRequest : AbsBaseRequest() {
    override fun setUrl() = "/api/v1/order/check"

    override fun setBaseUrl() = DomainConfigFactory.getDomainConfig().baseUrl
}
