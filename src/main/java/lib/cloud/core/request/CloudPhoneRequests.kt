/*
 * Defines the cloud phone server's endpoints, one request class each, differing only in path. All
 * share the base address from DomainConfigFactory, which takes no app id, unlike the statistics
 * requests, which pick a domain per app.
 */
package lib.cloud.core.request

import com.galravex.cloudphone.base.network.AbsBaseRequest
import com.galravex.lib.network.net.domain.DomainConfigFactory

/** The cloud phone server's requests, under the SDK's base address. */
abstract class CloudPhoneRequest(private val path: String) : AbsBaseRequest() {
    /**
     * Looks the domain up on each call instead of keeping it.
     */
    override fun setBaseUrl() = DomainConfigFactory.getDomainConfig().baseUrl

    override fun setUrl() = path
}

/** Init with the channel's JWT (a form). */
class InitPostRequest : CloudPhoneRequest("/cloudphone/sdk/init")

/** Init with the channel's user id and the package (JSON). */
class InitJsonRequest : CloudPhoneRequest("/cloudphone/sdk/init")

/** Whether the ball shows after the minutes online. */
class OnlineTimeRequest : CloudPhoneRequest("/cloudphone/sdk/onlineTime")

/** Whether the ball shows, without the minutes online. */
class NonOnlineTimeRequest : CloudPhoneRequest("/cloudphone/sdk/nonOnlineTime")

/** The failed-start guide's switch and error codes. */
class DiversionInfoRequest : CloudPhoneRequest("/cloudphone/sdk/diversionInfo")

/** Whether a failed start's error code has a guide page. */
class SdkFailGuideRequest : CloudPhoneRequest("/cloudphone/sdk/failGuide")

/** The cloud player console's AFK button. */
class AfkInfoRequest : CloudPhoneRequest("/cloudphone/sdk/afkInfo")

/** A tap on the AFK button: whether AFK can open. */
class AfkClickRequest : CloudPhoneRequest("/cloudphone/sdk/afkClick")

/** The exit guide's settings. */
class ExitGuideRequest : CloudPhoneRequest("/cloudphone/sdk/exitGuide")

/** The game's data for the cloud phone server. */
class SendDataRequest : CloudPhoneRequest("/cloudphone/sdk/gameData")
