/*
 * Only the path is fixed here; the base address follows whatever domain config DomainConfigFactory
 * returns.
 */
package sdk.core.pay.request

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.domain.DomainConfigFactory

/** An order's state (POST order_no; data status "success" once paid). */
class OrderStatusRequest : AbsBaseRequest() {
    override fun setUrl() = "/api/v1/pay/status"

    override fun setBaseUrl() = DomainConfigFactory.getDomainConfig().baseUrl
}
