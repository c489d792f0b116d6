package sdk.storage

import android.app.Activity
import android.content.Context
import com.galravex.cloudphone.bean.DeviceConsoleGuideDataBean
import com.galravex.cloudphone.bean.ExitGuideBean
import com.galravex.cloudphone.bean.ListGameSdkErrorCodeBean
import com.galravex.cloudphone.bean.SDKLoginResultBean
import com.galravex.cloudphone.bean.SDKOnlineTimeResultBean
import com.galravex.cloudphone.bean.ShowSdkFailGuideBean

/**
 * The cloud phone module's state. Where the code names one value in several ways, each other name
 * reads and writes the one value.
 */
object CloudPhoneState {
    val instance: CloudPhoneState get() = this

    /** The game activity the module was inited with. */
    var activity: Activity? = null
    val context: Context? get() = activity
    val topActivity: Activity? get() = activity

    /** From the config asset xqhy_cloudPhone_sdk.json. */
    @JvmField
    var appId: String? = null
    var cloudAppId: String?
        get() = appId
        set(value) {
            appId = value
        }
    var appKey: String? = null
    var gameId: String? = null
    val roleGameId: String? get() = gameId
    var hideFloatPop: String? = null

    var channelJwt: String? = null
    var channelUid: String? = null
    var loginType: String? = null
    var packageName: String? = null
    var regionId: String? = null

    /** The init answer: token, uid and the module's server settings. */
    @JvmField
    var loginResult: SDKLoginResultBean? = null
    var loginResultBean: SDKLoginResultBean?
        get() = loginResult
        set(value) {
            loginResult = value
        }

    var deviceConsoleGuide: DeviceConsoleGuideDataBean? = null
    val consoleGuideData: DeviceConsoleGuideDataBean? get() = deviceConsoleGuide
    val guideData: DeviceConsoleGuideDataBean? get() = deviceConsoleGuide

    var showSdkFailGuide: ShowSdkFailGuideBean? = null
    val sdkFailGuide: ShowSdkFailGuideBean? get() = showSdkFailGuide
    var errorCodeList: List<ListGameSdkErrorCodeBean>? = null

    var exitGuide: ExitGuideBean? = null
    var needExitGuide = false
    var userGuideShown = false

    var onlineTime: SDKOnlineTimeResultBean? = null
    val onlineTimeResult: SDKOnlineTimeResultBean? get() = onlineTime

    var isFailedShown = false
    var isConsoleShown = false

    /** The cloud phone page loads the bind-phone page next. */
    var isBindPhoneMode = false
    var pendingBindPhone: Boolean
        get() = isBindPhoneMode
        set(value) {
            isBindPhoneMode = value
        }

    /** The cloud phone page loads the bind-phone page of a failed start next. */
    var isSdkFailMode = false
    var bindPhoneRedirect: Boolean
        get() = isSdkFailMode
        set(value) {
            isSdkFailMode = value
        }

    /** The tip strip's text and seconds on screen, as the init answer's float pop config gives them. */
    val tipsCopywriting: String? get() = loginResult?.floatPopConfig?.floatText
    val tipsDelaySeconds: Int? get() = loginResult?.floatPopConfig?.popHiddenSeconds
}

typealias CloudPhoneSession = CloudPhoneState
