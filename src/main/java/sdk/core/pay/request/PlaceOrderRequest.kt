/*
 * Sends to the order path under the base address DomainConfigFactory returns, so it follows the
 * domain set like every other pay request.
 */
package sdk.core.pay.request

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.domain.DomainConfigFactory

/** Places an order for a pay method (POST the purchase and pay_way; data order_no and what the method pays with). */
class PlaceOrderRequest : AbsBaseRequest() {
    override fun setUrl() = "/api/v1/pay/order"

    override fun setBaseUrl() = DomainConfigFactory.getDomainConfig().baseUrl
}
