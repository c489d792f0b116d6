/*
 * Fixes the upgrade path and takes the base URL from the current domain config each time it is
 * asked.
 */
package sdk.update.request

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.domain.DomainConfigFactory

/** Asks the SDK server whether a newer build of the app is out (UpdateChecker). */
class UpgradeRequest : AbsBaseRequest() {
    override fun setUrl() = "/api/v1/app/upgrade"

    override fun setBaseUrl() = DomainConfigFactory.getDomainConfig().baseUrl
}
