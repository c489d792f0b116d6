/*
 * A process-wide set of mutable fields that the cloud phone module reads and writes: config
 * values, channel login data, the init answer, guide and error-code beans, and several shown and
 * mode flags. Nothing here resets itself; each field keeps its last value until code assigns it
 * again.
 */
package sdk.storage

import android.app.Activity
import com.galravex.cloudphone.bean.DeviceConsoleGuideDataBean
import com.galravex.cloudphone.bean.ExitGuideBean
import com.galravex.cloudphone.bean.ListGameSdkErrorCodeBean
import com.galravex.cloudphone.bean.SDKLoginResultBean
import com.galravex.cloudphone.bean.SDKOnlineTimeResultBean
import com.galravex.cloudphone.bean.ShowSdkFailGuideBean

/** The cloud phone module's state. */
object CloudPhoneState {
    /** The game activity the module was inited with. */
    var activity: Activity? = null

    /** From the config asset xqhy_cloudPhone_sdk.json. */
    @JvmField
    var cloudAppId: String? = null
    var appKey: String? = null
    var gameId: String? = null
    var hideFloatPop: String? = null

    var channelJwt: String? = null
    var channelUid: String? = null
    var loginType: String? = null
    var packageName: String? = null
    var regionId: String? = null

    /** The init answer: token, uid and the module's server settings. */
    @JvmField
    var loginResultBean: SDKLoginResultBean? = null

    var deviceConsoleGuide: DeviceConsoleGuideDataBean? = null

    var showSdkFailGuide: ShowSdkFailGuideBean? = null
    var errorCodeList: List<ListGameSdkErrorCodeBean>? = null

    var exitGuide: ExitGuideBean? = null
    /**
     * The guide and shown flags all start false and change only when code sets them.
     */
    var needExitGuide = false
    var userGuideShown = false

    var onlineTime: SDKOnlineTimeResultBean? = null

    var isFailedShown = false
    var isConsoleShown = false

    /** The cloud phone page loads the bind-phone page next. */
    var isBindPhoneMode = false

    /** The cloud phone page loads the bind-phone page of a failed start next. */
    var isSdkFailMode = false

    /** The tip strip's text and seconds on screen, as the init answer's float pop config gives them. */
    val tipsCopywriting: String? get() = loginResultBean?.floatPopConfig?.floatText
    /**
     * Both getters work this out on every read, so they follow the current loginResultBean and
     * give null while it or its floatPopConfig is null.
     */
    val tipsDelaySeconds: Int? get() = loginResultBean?.floatPopConfig?.popHiddenSeconds
}
