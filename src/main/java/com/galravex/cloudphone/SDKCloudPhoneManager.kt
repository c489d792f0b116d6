/*
 * Acts as the single entry point a host game uses to bring up a remote cloud-phone session and the
 * statistics reporting around it. init stores the game activity, starts the statistics setup,
 * reads the bundled asset configuration and sends the channel login request. Once initSuccess is
 * true, the show methods open floating windows, and checkStartCloudApp passes the session
 * credentials into CloudSdk.start. Connection messages come back through onHandleMessage, which
 * refreshes the float popup, times device restarts or picks a failure page from the server's error
 * code list. State lives in this object's fields and in CloudPhoneState, and finishCloudSDK
 * cancels the timers and clears much of it when the session ends.
 */
package com.galravex.cloudphone

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Base64
import android.util.Size
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.sq.sdk.cloudgame.BusinessInfo
import com.sq.sdk.cloudgame.CloudSdk
import com.sq.sdk.cloudgame.CloudSdkSuper
import com.sq.sdk.cloudgame.CloudType
import com.sq.sdk.cloudgame.DialogUIConfig
import com.sq.sdk.cloudgame.FloatUIConfig
import com.sq.sdk.cloudgame.LoadingUIConfig
import com.sq.sdk.cloudgame.SdkConfig
import com.sq.sdk.cloudgame.StartConfig
import com.sq.sdk.cloudgame.ui.CloudPlayerActivity
import com.galravex.cloudphone.base.network.AbsBaseRequest
import com.galravex.cloudphone.bean.SDKLoginResultBean
import com.galravex.cloudphone.callback.CloudExitGuideCallback
import com.galravex.cloudphone.callback.CloudPhoneInitCallback
import com.galravex.cloudphone.callback.SendDataToSDKCallback
import com.galravex.cloudphone.callback.CloudGameFailedCallback
import com.galravex.cloudphone.view.CloudGameAfkWebPop
import com.galravex.cloudphone.view.CloudGameFailedConfigurationWebPop
import com.galravex.cloudphone.view.CloudGameFailedPop
import com.galravex.cloudphone.view.CloudPhoneFloatPopup
import com.galravex.cloudphone.view.CustomizeLoadingView
import com.galravex.cloudphone.view.PortraitFullPop
import com.galravex.lib.util.GMToastUtils
import com.galravex.statistics.SDKConfigure
import com.galravex.statistics.StatisManager

import java.nio.charset.Charset
import java.util.Calendar
import java.util.Timer
import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONObject

import lib.cloud.core.request.AfkClickRequest
import lib.cloud.core.request.AfkInfoRequest
import lib.cloud.core.request.DiversionInfoRequest
import lib.cloud.core.request.ExitGuideRequest
import lib.cloud.core.request.InitJsonRequest
import lib.cloud.core.request.InitPostRequest
import lib.cloud.core.request.NonOnlineTimeRequest
import lib.cloud.core.request.OnlineTimeRequest
import lib.cloud.core.request.SdkFailGuideRequest
import lib.cloud.core.request.SendDataRequest
import sdk.common.util.DensityUtil
import sdk.storage.AppNameCache
import sdk.storage.CloudFeatureFlags
import sdk.storage.CloudPhoneState
import sdk.storage.DateUtil
import sdk.storage.InnerLog

/**
 * The lint suppression is needed because the object keeps a Context and a View in static fields;
 * finishCloudSDK nulls context but leaves view in place.
 */
@SuppressLint("StaticFieldLeak")
object SDKCloudPhoneManager {

    /**
     * Stops init from running twice and gates every show method through checkSDKInit;
     * finishCloudSDK resets it to false, which lets a later init run again.
     */
    internal var initSuccess = false
    /**
     * Set by checkShowExitGuide only when the feature flag lets the guide run; exitGame reads it,
     * and showUserGuideWindow dereferences it with !!.
     */
    private var cloudExitGuideCallback: CloudExitGuideCallback? = null
    internal var cloudPhoneInitCallback: CloudPhoneInitCallback? = null
    /**
     * Used by the failure pops and closeSDK; showCloudGameFailedConfigurationPop casts it to
     * Activity, and closeSDK finishes it only when it is a CloudPlayerActivity.
     */
    internal var context: Context? = null
    /**
     * Holds only the most recently created portrait pop, so that finishCloudSDK can dismiss it.
     */
    var currentPortraitFullPop: PortraitFullPop? = null
    internal var mcloudGameFailedPop: CloudGameFailedPop? = null
    internal var needLoginReport = false
    internal var showFailedConfigurationWebPop = false
    internal var mcloudGameFailedConfigurationWebPop: CloudGameFailedConfigurationWebPop? = null
    /**
     * startCloudApp zeroes this count at each launch.
     */
    internal var errorCodeRequestCount = 0
    /**
     * Set by showErrorCodePop when the error code list is missing and cleared again at each
     * startCloudApp.
     */
    internal var errorCodeRequest = false

    internal var initResult: String = "失败"
    internal var initMsg: String = ""

    /**
     * Cleared at each startCloudApp, together with the other per-launch flags.
     */
    internal var deviceConsoleRequest = false
    internal var mCloudGameAfkWebPop: CloudGameAfkWebPop? = null

    var sdkIconShowReportDesc = ""
    /**
     * startCloudApp sets this and currentDeviceName, and every console and restart event carries
     * both as the device id and name; both stay empty until a session starts.
     */
    private var currentUserPhoneId: String = ""
    private var currentDeviceName: String = ""

    /**
     * The console layout that setDeviceConsole searches for the AFK views; setDeviceConsole does
     * nothing while this is null.
     */
    internal var view: View? = null
    /**
     * status and message hold the last onFailureConnect type code and text; showErrorCodePop
     * matches them against the error code list, and getGamePullSdkFailGuideShow sends status as
     * typeCode.
     */
    private var status: Int = 0
    internal var message = ""

    internal var showIconNeedMinute = 0

    internal var sdkInitCount = 0

    /**
     * Holds the label that setDeviceConsole chose; afkClick reuses it as the reported button name.
     */
    private var btnText: String = ""

    /**
     * This is computed once on first read. CloudPhoneState.activity must already be set by then. A
     * package name missing from PACKAGE_NAME_MAP gets the "_com.galravex.other" suffix.
     */
    private val businessChannelCode by lazy {
        val appNamePinyin = AppNameHelper.getAppNamePinyin(CloudPhoneState.activity!!)
        if (AppNameHelper.PACKAGE_NAME_MAP.containsKey(appNamePinyin)) {
            String.format(
                CloudPhoneState.activity!!.resources.getString(R.string.businessChannelCode),
                "_$appNamePinyin"
            )
        } else {
            String.format(CloudPhoneState.activity!!.resources.getString(R.string.businessChannelCode), "_com.galravex.other")
        }
    }

    /**
     * Built in the same way as businessChannelCode, but from the statistics id resource. Its first
     * read is in initSDKConfigure, which init calls right after storing the activity, and every
     * StatisManager call uses it as the target app id.
     */
    private val statisticsAppId by lazy {
        val appNamePinyin = AppNameHelper.getAppNamePinyin(CloudPhoneState.activity!!)
        if (AppNameHelper.PACKAGE_NAME_MAP.containsKey(appNamePinyin)) {
            String.format(CloudPhoneState.activity!!.resources.getString(R.string.cloudGameSdkStatisticsKeyId), "_$appNamePinyin")
        } else {
            String.format(CloudPhoneState.activity!!.resources.getString(R.string.cloudGameSdkStatisticsKeyId), "_com.galravex.other")
        }
    }

    /**
     * Same pattern with the statistics key resource; it is read once, when init calls
     * initSDKConfigure.
     */
    private val statisticsAppKey by lazy {
        val appNamePinyin = AppNameHelper.getAppNamePinyin(CloudPhoneState.activity!!)
        if (AppNameHelper.PACKAGE_NAME_MAP.containsKey(appNamePinyin)) {
            String.format(CloudPhoneState.activity!!.resources.getString(R.string.cloudGameSdkStatisticsKey), "_$appNamePinyin")
        } else {
            String.format(CloudPhoneState.activity!!.resources.getString(R.string.cloudGameSdkStatisticsKey), "_com.galravex.other")
        }
    }
    /**
     * While this is false, the map overload of eventDataReport parks events in unReportMap instead
     * of sending them.
     */
    internal var SDKConfigure_inited = false

    private var statisticsChannel = "996云机SDK-Android"

    /**
     * Runs OnlineTimeTask once every ONLINE_TIME_PERIOD minutes. The timer is replaced on each
     * start and cancelled by stopOnlineTimeTimer and finishCloudSDK.
     */
    internal var onlineTimeTimer: Timer? = null
    /**
     * Given in minutes and converted to milliseconds at scheduling, so 5 gives 300000 ms.
     */
    internal var ONLINE_TIME_PERIOD = 5
    internal var onlineTime: Int = 0
    /**
     * Both values are wall-clock milliseconds. deviceRestartTimes is stamped when a reboot starts,
     * and deviceStartTimes right after CloudSdk.start returns; the reports subtract them from now
     * to get seconds.
     */
    private var deviceRestartTimes = 0L
    private var deviceStartTimes = 0L
    internal var pollingTimer: Timer? = null

    var userCenterPopType = 2

    /**
     * The build type that isProductionEnvironment treats as pre-release.
     */
    private const val preStr = "pre"
    private var pollingInterval = 0.1


    /**
     * Main-looper handler that posts the exit-guide timeout, so that runnable runs on the UI
     * thread.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Keyed by event name, so a second unsent event with the same name replaces the first, and
     * only the latest payload per name is kept.
     */
    val unReportMap: HashMap<String, Map<String, Any>> = HashMap()

    /**
     * 云手机引导弹窗点击事件上报
     */
    private fun cloudPhoneBackReport(determineStr: String) {

        // Nothing is sent without a login result. The time field is whole seconds since
        // deviceStartTimes, so a click 95400 ms after start is reported as "95秒".
        CloudPhoneState.loginResultBean?.let {
            val eventData = HashMap<String, Any>()
            eventData["user_id"] = getUnknownStr(it.uid)
            eventData["user_name"] = getUnknownStr(it.username)
            eventData["register_channel"] = "cloudPhoneSDK"
            eventData["cloud_appid"] = getUnknownStr(CloudPhoneState.cloudAppId)
            eventData["button_control"] = "云机控制界面点击'控制台浮窗'"
            eventData["button_backgame"] = "控制台界面点击'返回游戏'"
            eventData["button_determine"] = determineStr
            eventData["exitbutton_click_time"] = getUnknownStr(DateUtil.formatDateTime(System.currentTimeMillis()))
            eventData["time"] = "${(System.currentTimeMillis() - deviceStartTimes) / 1000}秒"
            eventData["client_type"] = "cloudPhoneSDK"
            eventDataReport("hook_click_client", eventData)
        }
    }

    /**
     * Reports the console button click under the label setDeviceConsole chose, then sends the AFK
     * click request with no parameters; AfkClickCallback handles the reply.
     */
    internal fun afkClick() {

        cloudPhoneConsoleBtnReport(btnText)

        val afkClickRequest = AfkClickRequest()
        afkClickRequest.callBack = AfkClickCallback()
        afkClickRequest.sendGetRequest(LinkedHashMap())
    }

    /**
     * Sends the minute count stored in the preferences file. checkOnlineTimes picks
     * OnlineTimeRequest when true and NonOnlineTimeRequest when false, and the same flag is passed
     * on to the callback.
     */
    internal fun checkSDKOnlineTime(gameActivity: Activity, loginResultBean: SDKLoginResultBean?,checkOnlineTimes: Boolean = true) {
        val sp = gameActivity.getSharedPreferences("xqhy_cp_SDK", Context.MODE_PRIVATE)
        onlineTime = sp.getInt("KEY_SDK_ONLINE_TIME", 0)

        val params = LinkedHashMap<String, Any>()
        params["onlineMinute"] = onlineTime
        val request: AbsBaseRequest = if(checkOnlineTimes) OnlineTimeRequest() else NonOnlineTimeRequest()
        request.callBack = CheckSDKOnlineTimeCallback(gameActivity,loginResultBean,checkOnlineTimes)
        request.sendGetRequest(params)
    }

    /**
     * Finishes the session screen only when context is a CloudPlayerActivity; any other context,
     * or null, is left alone.
     */
    internal fun closeSDK() {
        context?.let {
            InnerLog.log("SDKCloudPhone", "context:${context is CloudPlayerActivity}")
            if (it is CloudPlayerActivity) {
                it.finish()
            }
        }
    }

    /**
     * 云手机事件上报，控制界面按钮点击事件上报
     */
    internal fun cloudPhoneConsoleBtnReport(btnName: String) {

        // No event is built or sent when no login result is stored.
        CloudPhoneState.loginResultBean?.let {
            val eventData = HashMap<String, Any>()
            eventData["user_id"] = getUnknownStr(it.uid)
            eventData["user_name"] = getUnknownStr(it.username)
            eventData["login_type"] = getUnknownStr(CloudPhoneState.loginType)
            eventData["cloud_appid"] = getUnknownStr(CloudPhoneState.cloudAppId)
            eventData["role_game_id"] = getUnknownStr(CloudPhoneState.gameId)
            // Resolves the game label once and caches it in AppNameCache. CloudPhoneState.activity
            // must be set, or the !! throws.
            eventData["role_game_name"] = CloudPhoneState.activity!!.let { it1 ->
                if (TextUtils.isEmpty(AppNameCache.appName)) {
                    try {
                        val pm: PackageManager = it1.packageManager
                        val applicationInfo =
                            pm.getApplicationInfo(it1.packageName, 0)
                        AppNameCache.appName =
                            pm.getApplicationLabel(applicationInfo).toString()
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    } finally {
                        // The finally block runs even after a caught lookup failure, so the cache
                        // is never empty when the !! below reads it.
                        if (TextUtils.isEmpty(AppNameCache.appName)) {
                            AppNameCache.appName = "未知"
                        }
                    }
                }
                AppNameCache.appName!!
            }
            eventData["source_platform"] = "cloudPhoneSDK"
            eventData["page_name"] = "云机设备页面"
            eventData["fox_device_id"] = currentUserPhoneId
            eventData["fox_device_name"] = currentDeviceName
            eventData["button_name"] = btnName

            eventDataReport("c_cloudphone_page_button_click", eventData)
        }
    }

    /**
     * 云手机事件上报，补充公共字段后上报
     */
    internal fun cloudPhoneEventDataReport(eventData: HashMap<String, Any>, eventName: String) {

        // Writes the common fields straight into the caller's map, overwriting any keys of the
        // same name, and sends nothing if there is no login result. Unlike the console report, it
        // adds no page_name, so callers put their own in the map.
        CloudPhoneState.loginResultBean?.let {
            eventData["user_id"] = getUnknownStr(it.uid)
            eventData["user_name"] = getUnknownStr(it.username)
            eventData["login_type"] = getUnknownStr(CloudPhoneState.loginType)
            eventData["cloud_appid"] = getUnknownStr(CloudPhoneState.cloudAppId)
            eventData["role_game_id"] = getUnknownStr(CloudPhoneState.gameId)
            // Uses the same cached app-name lookup as the console report, with the same need for a
            // stored activity.
            eventData["role_game_name"] = CloudPhoneState.activity!!.let { it1 ->
                if (TextUtils.isEmpty(AppNameCache.appName)) {
                    try {
                        val pm: PackageManager = it1.packageManager
                        val applicationInfo =
                            pm.getApplicationInfo(it1.packageName, 0)
                        AppNameCache.appName =
                            pm.getApplicationLabel(applicationInfo).toString()
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    } finally {
                        if (TextUtils.isEmpty(AppNameCache.appName)) {
                            AppNameCache.appName = "未知"
                        }
                    }
                }
                AppNameCache.appName!!
            }
            eventData["source_platform"] = "cloudPhoneSDK"
            eventData["fox_device_id"] = currentUserPhoneId
            eventData["fox_device_name"] = currentDeviceName

            eventDataReport(eventName, eventData)
        }
    }

    fun closeGuidePop(){
        // Does nothing until init has stored an activity.
        CloudPhoneState.activity?.let {
            CloudPhoneFloatPopup.getInstance(it).closeGuidePop()
        }
    }

    /**
     * 云手机设备重启上报
     */
    private fun deviceRestartReport() {
        // Called only when a reboot_progress status of 1 arrives. restartduration is whole seconds
        // since the -1 message stamped deviceRestartTimes, so stamps 42300 ms apart give 42.
        // restart_result is fixed text because this runs only on the completion status.
        CloudPhoneState.loginResultBean?.let {
            val eventData = HashMap<String, Any>()
            eventData["user_id"] = getUnknownStr(it.uid)
            eventData["user_name"] = getUnknownStr(it.username)
            eventData["login_type"] = getUnknownStr(CloudPhoneState.loginType)
            eventData["cloud_appid"] = getUnknownStr(CloudPhoneState.cloudAppId)
            eventData["role_game_id"] = getUnknownStr(CloudPhoneState.gameId)
            eventData["role_game_name"] = CloudPhoneState.activity!!.let { it1 ->
                if (TextUtils.isEmpty(AppNameCache.appName)) {
                    try {
                        val pm: PackageManager = it1.packageManager
                        val applicationInfo =
                            pm.getApplicationInfo(it1.packageName, 0)
                        AppNameCache.appName =
                            pm.getApplicationLabel(applicationInfo).toString()
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    } finally {
                        if (TextUtils.isEmpty(AppNameCache.appName)) {
                            AppNameCache.appName = "未知"
                        }
                    }
                }
                AppNameCache.appName!!
            }
            eventData["source_platform"] = "cloudPhoneSDK"
            eventData["page_name"] = "云机设备页面"
            eventData["fox_device_id"] = currentUserPhoneId
            eventData["fox_device_name"] = currentDeviceName
            eventData["restart_click_type"] = "云手机控制台"
            eventData["restart_click_time"] = getUnknownStr(DateUtil.formatDateTime(deviceRestartTimes))
            eventData["restart_result"] = "成功"
            eventData["restartduration"] = (System.currentTimeMillis() - deviceRestartTimes)/1000
            eventDataReport("c_restart_cloudphone", eventData)
        }
    }

    /**
     * 云手机SDK拉起失败页面事件上报
     */
    private fun eventFailedPageClickReport(buttonName: String) {
        // Fills in only the page fields and leaves the user and device fields to
        // cloudPhoneEventDataReport.
        val eventData = HashMap<String, Any>()
        eventData["page_name"] = "拉起云机sdk失败页面"

        eventData["button_name"] = buttonName

        cloudPhoneEventDataReport(eventData, "c_cloudphone_fail_page_button_click")
    }

    /**
     * Maps null and empty strings to the fallback text; any other value, including a blank such as
     * " ", passes through unchanged.
     */
    fun getUnknownStr(str: String?) =
        str?.ifEmpty { "未知" } ?: "未知"

    /**
     * Turns off the SDK's built-in error dialog and supplies a layout and colour from this
     * module's resources. Each text array pairs a Chinese and an English version of the same
     * message.
     */
    private fun getDialogDefaultConfig(): DialogUIConfig {
        return DialogUIConfig().also {
            it.isDisableInnerErrMsgDialog = true
            it.customizeDialogXmlId = R.layout.cp_dialog_default_sdk
            it.titleAlert = "温馨提示"
            it.cancelColor = "#E9C491"
            it.alertTextDefine = DialogUIConfig.AlertTextDefine().also { textDefine ->
                textDefine.btn_exit = arrayOf("确定", "OK")
                textDefine.idle_foreground_tips = arrayOf(
                    "您的云手机长时间未操作，为节省您的流量消耗，已自动托管到云端",
                    "Your cloud phone has not been operated for a long time. To save your data consumption, it has been automatically hosted in the cloud"
                )
            }
        }
    }

    /**
     * Without a stored activity neither icon branch runs, so the config keeps whatever icon
     * defaults FloatUIConfig has. The settings after the activity block are applied in every case.
     */
    private fun getFloatUIConfig(): FloatUIConfig {
        return FloatUIConfig().also {
            CloudPhoneState.activity?.let { activity ->
                val fireFoxFloatIcon = CloudPhoneState.loginResultBean?.fireFoxFloatIcon
                // When a remote icon URL exists, Glide loads it asynchronously, and
                // FloatUIConfigCallback is handed the config for the loaded drawable. The bundled
                // menu icon serves as the placeholder while loading and as the error image.
                if (!fireFoxFloatIcon.isNullOrEmpty()) {
                    val requestBuilder = Glide.with(activity.applicationContext)
                        .`as`(Drawable::class.java)
                        .placeholder(R.mipmap.cp_sdk_menu_ic)
                        .error(R.mipmap.cp_sdk_menu_ic)
                        .load(fireFoxFloatIcon)
                    requestBuilder.into(FloatUIConfigCallback(it))
                } else {
                    // The same bundled icon fills all three RTT image slots, matching the three
                    // colours set in menuNetRTTColors.
                    it.floatIconResId = R.mipmap.cp_sdk_menu_ic
                    it.floatBtnNetRTTImgResId = intArrayOf(
                        R.mipmap.cp_sdk_menu_ic,
                        R.mipmap.cp_sdk_menu_ic,
                        R.mipmap.cp_sdk_menu_ic
                    )
                }
            }
            it.isAutoOpenFloatWindow = true
            it.enableBlurBackground = false
            it.floatMenuGravity = Gravity.CENTER
            it.floatIconLocation = intArrayOf(10, 60)
            it.floatMenuLayoutResId = R.layout.cp_menu_live_new
            it.menuNetRTTColors = arrayOf("#6BFF22", "#FFEC0E", "#FF2222")
            it.floatUIEventListener = FloatUIEventListener()
            // These ids from cp_menu_live_new are registered as customised views; among them is
            // ll_afk, the AFK entry that setDeviceConsole shows or hides.
            it.customizeViewIds = intArrayOf(
                R.id.restartLayout,
                R.id.backGameLayout,
                R.id.cpCopyIc,
                R.id.sq_cloudplay_ctrl_panel_btn_exit,
                R.id.ll_afk
            )
            // A 60 dp square button, converted to pixels through DensityUtil.
            it.floatBtnSize = Size(DensityUtil.dp(60f), DensityUtil.dp(60f))
        }
    }

    /**
     * Sends the matched error code together with the current failure type code;
     * GamePullSdkFailGuideCallback is built with the same code.
     */
    private fun getGamePullSdkFailGuideShow(errorCode: Int) {
        val sdkFailGuideRequest = SdkFailGuideRequest()
        sdkFailGuideRequest.callBack = GamePullSdkFailGuideCallback(errorCode)
        val params = LinkedHashMap<String, Any>()
        params["errorCode"] = errorCode
        params["typeCode"] = status
        sdkFailGuideRequest.sendGetRequest(params)
    }

    /**
     * The loading screen is a CustomizeLoadingView built from the given context; startCloudApp
     * passes the game activity.
     */
    private fun getLoadingUIConfig(context: Context): LoadingUIConfig {
        return LoadingUIConfig().also {
            it.startLoadingView = CustomizeLoadingView(context)
        }
    }

    /**
     * Sends the AFK info request with no parameters; startCloudApp calls this before each session
     * start.
     */
    internal fun getSdkAFKInfo() {
        val afkInfoRequest = AfkInfoRequest()
        afkInfoRequest.callBack = SdkAfkInfoCallback()
        afkInfoRequest.sendGetRequest(LinkedHashMap())
    }

    /**
     * 获取拉起SDK失败引导配置开关
     */
    private fun getSdkDiversionInfo() {
        // Called on every startCloudApp, and from showErrorCodePop when no error code list is
        // loaded yet.
        val diversionInfoRequest = DiversionInfoRequest()
        diversionInfoRequest.callBack = SdkDiversionInfoCallback()
        diversionInfoRequest.sendGetRequest(LinkedHashMap())
    }

    /**
     * Builds the business info from the login result and starts CloudSdk init, whose result
     * arrives later through SdkInitListener. Reading businessChannelCode needs
     * CloudPhoneState.activity to be set. A null login result throws at the !! and, like any other
     * failure here, is reported as initError 401 with the exception message or a fixed fallback.
     */
    internal fun initCloudSDK(gameActivity: Activity, loginResultBean: SDKLoginResultBean?) {
        try {
            val mBusinessInfo = BusinessInfo()
            mBusinessInfo.serverToken = loginResultBean!!.serverToken
            mBusinessInfo.proId = loginResultBean.proId
            mBusinessInfo.memId = loginResultBean.memId
            mBusinessInfo.appLicenseId = loginResultBean.appLicenseId
            mBusinessInfo.domainName = "https://hhc.huohucloud.com/"

            val build = SdkConfig.Builder(SdkConfig.CloudEnv.SQC)
                .setBusinessInfo(mBusinessInfo)
                .setSupportH265(true)
                .setEnableLog(false)
                .setPermissionCheck(false)
                .setRenderView(SdkConfig.RenderView.SURFACEVIEW)
                .setCloudType(CloudType.CLOUD_TYPE_APP)
                .setBusinessChannelCode(businessChannelCode)
                .setSdkInitListener(SdkInitListener(loginResultBean, gameActivity))
                .create()
            CloudSdk.getInstance().init(gameActivity, build)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            cloudPhoneInitCallback?.initError(
                401,
                e.localizedMessage ?: "cloudSDKInitError"
            )
        }
    }

    /**
     * Reads the bundled asset JSON into CloudPhoneState and returns true only when gameId, appId
     * and appKey are all non-empty; hideFloatPop is stored but not required. optString gives an
     * empty string for a missing key, so a missing key fails the check instead of throwing. A
     * missing file or invalid JSON returns false.
     */
    private fun initConfig(context: Context): Boolean {
        var inputStream: java.io.InputStream? = null
        try {
            inputStream = context.assets.open("xqhy_cloudPhone_sdk.json")
            val buffer = ByteArray(inputStream.available())
            inputStream.read(buffer)
            val text = String(buffer, Charset.defaultCharset())
            val jsonObj = JSONObject(text)
            CloudPhoneState.gameId = jsonObj.optString("gameId")
            CloudPhoneState.cloudAppId = jsonObj.optString("appId")
            CloudPhoneState.appKey = jsonObj.optString("appKey")
            CloudPhoneState.hideFloatPop = jsonObj.optString("hideFloatPop")
            inputStream.close()
            return !TextUtils.isEmpty(CloudPhoneState.gameId) && !TextUtils.isEmpty(CloudPhoneState.cloudAppId) && !TextUtils.isEmpty(CloudPhoneState.appKey)
        } catch (e: Exception) {
            e.printStackTrace()
            inputStream?.close()
        }
        return false
    }

    /**
     * The try only covers creating and starting the thread. The region id is read on that new
     * thread and written to CloudPhoneState.regionId as text once the call returns.
     */
    internal fun initDeviceRegionIdCache() {
        try {
            Thread {
                CloudSdk.getInstance().currentDeviceRegionId.apply {
                    InnerLog.log("SDKCloudPhone", "currentDeviceRegionId=init=$this")
                    CloudPhoneState.regionId = toString()
                }
            }.start()

        } catch (e: Exception) {

        }
    }

    /**
     * Packs the channel uid, channel token, phone id and login uid into JSON, then encodes it as
     * UTF-8 Base64 without line breaks. org.json's put drops a key whose value is null, so a
     * missing login uid or token is left out instead of appearing as null.
     */
    private fun initGameConfig(userPhoneId: String): String {
        val configJson = JSONObject()
        configJson.put("uid", CloudPhoneState.channelUid)
        configJson.put("token", CloudPhoneState.channelJwt)
        configJson.put("userPhoneId", userPhoneId)
        configJson.put("sdkUserId", CloudPhoneState.loginResultBean?.uid)
        return String(
            Base64.encode(
                configJson.toString().toByteArray(Charsets.UTF_8),
                Base64.NO_WRAP
            ),
            Charsets.UTF_8
        )
    }

    /**
     * This is the first read of the lazy statistics id and key, so CloudPhoneState.activity must
     * already be set; init stores it just before calling this. The outcome of the setup arrives at
     * SdkConfigureInitCallback.
     */
    internal fun initSDKConfigure(gameActivity: Activity) {
        SDKConfigure.init(
            gameActivity,
            statisticsAppId,
            statisticsAppKey,
            statisticsChannel,
            false,
            SdkConfigureInitCallback(gameActivity)
        )
    }

    /**
     * Sets the statistics user id first so that the coverage event is tied to the user; nothing is
     * sent without a login result. An empty msg is reported as the fallback text.
     */
    internal fun initSDKReport(initResult: String,msg: String) {
        CloudPhoneState.loginResultBean?.let {
            setDataReportUserId()
            val eventData = HashMap<String, Any>()
            eventData["user_id"] = getUnknownStr(it.uid)
            eventData["user_name"] = getUnknownStr(it.username)
            eventData["login_type"] = getUnknownStr(CloudPhoneState.loginType)
            eventData["cloud_appid"] = getUnknownStr(CloudPhoneState.cloudAppId)
            eventData["role_game_id"] = getUnknownStr(CloudPhoneState.gameId)
            eventData["role_game_name"] = CloudPhoneState.activity!!.let { it1 ->
                if (TextUtils.isEmpty(AppNameCache.appName)) {
                    try {
                        val pm: PackageManager = it1.packageManager
                        val applicationInfo =
                            pm.getApplicationInfo(it1.packageName, 0)
                        AppNameCache.appName =
                            pm.getApplicationLabel(applicationInfo).toString()
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    } finally {
                        if (TextUtils.isEmpty(AppNameCache.appName)) {
                            AppNameCache.appName = "未知"
                        }
                    }
                }
                AppNameCache.appName!!
            }
            eventData["source_platform"] = "cloudPhoneSDK"
            eventData["initialisation_results"] = initResult
            eventData["failure_reasons"] = getUnknownStr(msg)
            eventData["sdk_client_version"] = "3.0.7"
            eventDataReport("c_user_coverage", eventData)
        }
    }

    /**
     * Expects "HH:mm-HH:mm" and checks whether now falls between the two times on today's date. At
     * 03:15, "02:00-06:30" gives true and "07:00-08:00" gives false. A slot that ends before it
     * starts, such as "23:00-01:00", makes an empty range and returns false. Missing separators
     * give false directly; too few parts or non-numeric fields give false through the catch.
     */
    internal fun isSpecialTimeSlot(timeSlotStr: String?): Boolean {
        try {

            if (timeSlotStr.isNullOrEmpty() || timeSlotStr.contains("-").not()) {
                InnerLog.log("SDKCloudPhone", "SDKCloudPhoneManager isSpecialTimeSlot timeSlotStr empty")
                return false
            }

            // Parts after the second are ignored, so "01:00-02:00-03:00" is read as 01:00 to
            // 02:00.
            val split = timeSlotStr.split("-")
            val time1 = split[0]
            val time2 = split[1]

            if (time1.contains(":").not() || time2.contains(":").not()) {
                InnerLog.log("SDKCloudPhone", "SDKCloudPhoneManager isSpecialTimeSlot contains not ':'")
                return false
            }

            val split3 = time1.split(":")
            val split4 = time2.split(":")
            val hour1 = split3[0]
            val minute1 = split3[1]
            val hour2 = split4[0]
            val minute2 = split4[1]

            // calendar holds the current instant; start and end copy today's date and replace only
            // the hour and minute.
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH)
            val day = calendar.get(Calendar.DAY_OF_MONTH)

            val start = Calendar.getInstance()
            start.set(Calendar.YEAR, year)
            start.set(Calendar.MONTH, month)
            start.set(Calendar.DAY_OF_MONTH, day)
            start.set(Calendar.HOUR_OF_DAY, hour1.toInt())
            start.set(Calendar.MINUTE, minute1.toInt())

            val end = Calendar.getInstance()
            end.set(Calendar.YEAR, year)
            end.set(Calendar.MONTH, month)
            end.set(Calendar.DAY_OF_MONTH, day)
            end.set(Calendar.HOUR_OF_DAY, hour2.toInt())
            end.set(Calendar.MINUTE, minute2.toInt())

            return calendar in start..end

        } catch (e: Exception) {
            InnerLog.log("SDKCloudPhone", "SDKCloudPhoneManager isSpecialTimeSlot:${e.localizedMessage}")
            return false
        }
    }

    /**
     * Opens the store page through an ACTION_VIEW intent on a market URI; context must be set, or
     * the !! throws.
     */
    private fun jumpToMarket() {
        val url = "market://details?id=com.sh.lhcloudphone"
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        context!!.startActivity(intent)
    }

    /**
     * Dispatches CloudSdk listener messages. Reboot progress comes in the nested message object,
     * while terminal and failure events are keyed by the top-level action. Null or empty input
     * returns early, and any JSON error is logged and dropped.
     */
    internal fun onHandleMessage(code: Int, msgJson: String?) {
        try {
            InnerLog.log(
                "SDKCloudPhone",
                "ICloudSdkListener onMessage:code=${code},message=${msgJson}"
            )
            if (msgJson.isNullOrEmpty()) {
                return
            }
            val jsonObj = JSONObject(msgJson)
            val action = jsonObj.optString("action")

            val messageJsonObj = jsonObj.optJSONObject("message")
            val msgAction = if (messageJsonObj != null) messageJsonObj.optString("action") else null
            // When the nested object has no status, optInt gives 0, which matches neither status
            // that the branch below checks for.
            val statusObj = if (messageJsonObj != null) messageJsonObj.optInt("status") else null

            // Both statuses refresh the phone popup first. Then -1 stamps the start of the
            // restart, and 1 reports the time elapsed since that stamp.
            if ("reboot_progress" == msgAction && (statusObj == 1 || statusObj == -1)) {
                CloudPhoneFloatPopup.getInstance(CloudPhoneState.activity)
                    .refreshUserCloudPhonePop()
                if(statusObj == -1) {
                    deviceRestartTimes = System.currentTimeMillis()
                } else if(statusObj == 1) {
                    deviceRestartReport()
                }
            } else if (
                "onTerminal" == action
            ) { // 云手机关闭
                CloudPhoneFloatPopup.getInstance(CloudPhoneState.activity)
                    .refreshUserCloudPhonePop()

            } else if (action == "onFailureConnect") { // 连接失败
                // Here "message" is read as text. The failure status and message are kept in
                // fields so that showErrorCodePop can match them.
                status = jsonObj.optInt("status")
                message = jsonObj.optString("message")
                InnerLog.log("SDKCloudPhone", "status:$status")
                showErrorCodePop()
            }
        } catch (e: Exception) {
            InnerLog.log("SDKCloudPhone", "onHandleMessage exception")
            e.printStackTrace()
        }
    }

    /**
     * Uses the client token and secret that checkStartCloudApp copies into the login result;
     * before that, the !! on loginResultBean or clientDTO throws.
     */
    internal fun restartDevice(phoneId: String) {
        val params = Bundle()
        params.putString("accessToken", CloudPhoneState.loginResultBean!!.clientDTO!!.clientToken)
        params.putString(
            "secretKey",
            CloudPhoneState.loginResultBean!!.clientDTO!!.clientSecretKey
        )
        params.putString("userId", CloudPhoneState.loginResultBean!!.fireFoxCloudUid)
        params.putString("userPhoneId", phoneId)

        CloudSdk.getInstance().reboot(params)
    }

    /**
     * Shows or hides the AFK entry in view according to deviceConsoleGuide; nothing changes when
     * either one is null. The chosen label is saved in btnText for afkClick.
     */
    internal fun setDeviceConsole() {

        CloudPhoneState.deviceConsoleGuide?.let {
            view?.apply {
                val llAfk = findViewById<LinearLayout>(R.id.ll_afk)

                val tvAfk = findViewById<TextView>(R.id.tv_afk)

                val tvFree = findViewById<TextView>(R.id.tv_free)

                if (it.btnShow) {
                    llAfk?.visibility = View.VISIBLE
                    it.btnText.apply {
                        // A null or empty label falls back to the built-in text.
                        btnText = if (isNullOrEmpty()) {
                            "高端挂机"
                        } else {
                            this!!
                        }
                        tvAfk?.text = btnText
                    }
                    if (it.rewardTagShow) {
                        tvFree?.visibility = View.VISIBLE
                        // freeTrialDuration is in minutes and must be non-null here. 1565 becomes
                        // "1天2时5分" (1 day, 2 hours, 5 minutes), 60 becomes "1时", and zero or less
                        // gives "0分". The tag text is placed in front of the duration.
                        tvFree?.text = it.tagText + "${
                            it.freeTrialDuration!!.let { minute ->
                                if (minute <= 0) {
                                    "0分"
                                } else {
                                    val day = minute / (60 * 24)
                                    val hour = (minute % (60 * 24)) / 60
                                    val min = (minute % (60 * 24)) % 60
                                    val builder = StringBuilder()
                                    if (day > 0) {
                                        builder.append(day.toString() + "天")
                                    }
                                    if (hour > 0) {
                                        builder.append(hour.toString() + "时")
                                    }
                                    if (min > 0) {
                                        builder.append(min.toString() + "分")
                                    }
                                    builder.toString()
                                }
                            }
                        }"
                    } else {
                        tvFree?.visibility = View.GONE
                    }
                } else {
                    llAfk?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Keeps a single pop instance: the first call creates it from context, and later calls dismiss
     * it before reusing it. context must be an Activity, or the cast throws. Nothing is shown
     * without showSdkFailGuide, and the error code goes in a query parameter, so code 1003 opens
     * errorPageUrl followed by "?code=1003".
     */
    internal fun showCloudGameFailedConfigurationPop(code: Int) {
        if (mcloudGameFailedConfigurationWebPop == null) {
            mcloudGameFailedConfigurationWebPop =
                CloudGameFailedConfigurationWebPop(context as Activity)
        } else {
            mcloudGameFailedConfigurationWebPop?.dismissPopWindow()
        }
        CloudPhoneState.showSdkFailGuide?.let {
            mcloudGameFailedConfigurationWebPop?.showPopWindow(
                context as Activity,
                "${it.errorPageUrl}?code=$code"
            )
        }
    }

    /**
     * The entry event is reported before the null check, so it is sent even when no pop can be
     * shown. A single pop instance is reused, and its exit action runs finishCloudSDK on the
     * stored activity.
     */
    internal fun showCloudGameFailedPop(message: String) {
        val eventData = HashMap<String, Any>()
        eventData["page_name"] = "拉起云机sdk失败页面"
        cloudPhoneEventDataReport(eventData, "c_enter_cloudphone_fail_page")

        if (context != null) {
            if (mcloudGameFailedPop == null) {
                mcloudGameFailedPop = CloudGameFailedPop(
                    context as Activity,
                    object : CloudGameFailedCallback {
                        override fun exitGame() {
                            finishCloudSDK(CloudPhoneState.activity!!)
                        }
                    })
            } else {
                mcloudGameFailedPop?.dismissPopWindow()
            }
            mcloudGameFailedPop?.show(context as Activity, message)
        }
    }

    /**
     * Looks only at entries whose typeCode equals status and picks the first error code whose
     * digits occur anywhere in message. With status 2, message "connect fail 1003" and an entry of
     * typeCode 2 holding codes 1001 and 1003, the result is 1003 and the guide request is sent.
     * With no match, the generic failed pop shows the raw message. Nothing happens while context
     * is null.
     */
    internal fun showErrorCodePop() {
        if (context != null) {

            CloudPhoneState.errorCodeList?.let { errorCodeList ->
                var switch = false
                var code = 0
                for (item in errorCodeList) {
                    if (switch) {
                        break
                    }
                    if (item.typeCode == status) {
                        item.errorCodes?.let { errorCodes ->
                            for (statusBean in errorCodes) {
                                if (message.contains(statusBean.errorCode.toString())) {
                                    switch = true
                                    code = statusBean.errorCode!!
                                    break
                                }
                            }
                        }
                    }
                }
                if (switch) {
                    getGamePullSdkFailGuideShow(code)
                } else {
                    showCloudGameFailedPop(message)
                }
            } ?: let {
                errorCodeRequest = true
                getSdkDiversionInfo()
            }
        }
    }

    /**
     * 开始拉起云点
     */
    private fun startCloudApp(
        userId: String,
        userPhoneId: String,
        bindStatus: Int,
        instanceId: String,
        deviceName: String,
        deviceId: String,
        regionId: Long,
        domainName: String,
        clientToken: String,
        clientSecretKey: String
    ) {
        // Resets the failure and console flags first, so this launch starts from clean values,
        // then refreshes the diversion and AFK info asynchronously before starting the session.
        try {
            InnerLog.log("SDKCloudPhone", "deviceId:$deviceId")
            InnerLog.log("SDKCloudPhone", "packageName:${CloudPhoneState.packageName}")
            errorCodeRequest = false
            errorCodeRequestCount = 0
            deviceConsoleRequest = false
            showFailedConfigurationWebPop = false
            CloudPhoneState.isFailedShown = false
            CloudPhoneState.isConsoleShown = false

            getSdkDiversionInfo()
            getSdkAFKInfo()

            val deviceNames = ArrayList<String>()
            deviceNames.add(deviceName)

            // Stored before the start call so that every event sent during this session carries
            // the device id and name.
            currentDeviceName = deviceName
            currentUserPhoneId = userPhoneId

            // CloudPhoneState.activity must be set, for the loading view. Each config getter runs
            // now, so a remote float icon may still be loading when start returns. The game config
            // is the Base64 JSON from initGameConfig.
            CloudSdk.getInstance().start(
                CloudPhoneState.activity,
                StartConfig
                    .Builder(clientToken, clientSecretKey)
                    .setPkgName(CloudPhoneState.packageName)
                    .setUserId(userId)
                    .setUserPhoneId(userPhoneId)
                    .setBindStatus(bindStatus)
                    .setInstanceId(instanceId)
                    .setDeviceId(deviceId)
                    .setDeviceNameList(deviceNames)
                    .setRegionId(regionId)
                    .setDomainName(domainName)
                    .customizeFloatUiConfig(getFloatUIConfig())
                    .setLoadingUIConfig(getLoadingUIConfig(CloudPhoneState.activity!!))
                    .setDialogUIConfig(getDialogDefaultConfig())
                    .setOrientation(0)

                    .setGameConfig(initGameConfig(userPhoneId))

                    .setLifecycleListener(CloudAppLifecycleListener())

                    .setListener(StartCloudAppListener(userPhoneId, deviceName))
                    .create()
            )


            // Stamped only after start returns without throwing; cloudPhoneBackReport measures
            // from this value.
            deviceStartTimes = System.currentTimeMillis()
        } catch (e: Exception) {
            InnerLog.log("SDKCloudPhone", "startCloudApp exception")
            e.printStackTrace()
        }
    }

    /**
     * Replaces any running timer. The first tick comes one full period after the call and then
     * every period after that, on the Timer's background thread, not the UI thread.
     */
    internal fun startOnlineTimeTimer(gameActivity: Activity,loginResultBean: SDKLoginResultBean?) {
        if (onlineTimeTimer != null) {
            onlineTimeTimer?.cancel()
            onlineTimeTimer = null
        }
        onlineTimeTimer = Timer()
        onlineTimeTimer?.schedule(
            OnlineTimeTask(gameActivity,loginResultBean),
            ONLINE_TIME_PERIOD * 60 * 1000L,
            ONLINE_TIME_PERIOD * 60 * 1000L
        )
    }

    /**
     * Replaces any running timer, runs PollingCheckTask at once, and then repeats every
     * pollingFrequency minutes from the stored login result, with 5 as the default. The value is
     * parsed from its string form, so 0.5 gives 30000 ms and a non-numeric value gives 300000 ms.
     * A zero or negative period makes schedule throw; the empty catch absorbs it and no task is
     * scheduled.
     */
    internal fun startPollingCheckTimer(gameActivity: Activity, loginResultBean: SDKLoginResultBean?) {
        try {
            if (pollingTimer != null) {
                pollingTimer?.cancel()
                pollingTimer = null
            }
            val loginResult = CloudPhoneState.loginResultBean
            val pollingFrequency = loginResult?.pollingFrequency ?: 5
            pollingTimer = Timer()
            pollingTimer?.schedule(
                PollingCheckTask(gameActivity,loginResultBean),
                0,
                (60 * 1000.0 * (pollingFrequency.toString().toDoubleOrNull() ?: 5.0)).toLong()
            )
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Needs a running onlineTimeTimer, or the !! throws. After cancelling it, the online time is
     * checked at once, with timesComplete choosing the request type.
     */
    private fun stopOnlineTimeTimer(gameActivity: Activity,loginResultBean: SDKLoginResultBean?, timesComplete: Boolean = true) {
        onlineTimeTimer!!.cancel()
        onlineTimeTimer = null
        InnerLog.log("SDKCloudPhone", "startOnlineTimeTimer cancel")
        checkSDKOnlineTime(gameActivity,loginResultBean,timesComplete)
    }

    /**
     * 1、判断开关open: 0关闭，1开启
     * 2、控制弹窗条件：每个用户每天最多弹dailyMaxPopTimes次
     * 3、满足如上两个条件才能弹窗
     */
    fun canShowExitPop(): Boolean {
        // Resets the daily count when the day stored for this uid differs from today. The pop is
        // then allowed only when the exit guide is open (1), today's count is below
        // dailyMaxPopTimes and pageUrl is set. With a limit of 3, a count of 3 blocks the pop
        // until the next day resets it to 0. This method reads the count but never raises it.
        // Without a login result, both reads give 0 and nothing is written.
        var currentDate = CloudPhoneState.activity!!.getSharedPreferences(
            "xqhy_cp_SDK",
            Context.MODE_PRIVATE
        ).let {
            if (CloudPhoneState.loginResultBean != null) {
                it.getLong("KEY_EXIT_CURRENT_DATE" + CloudPhoneState.loginResultBean?.uid, 0)
            } else {
                0L
            }
        }
        val nowDate = DateUtil.startOfDay(System.currentTimeMillis())
        InnerLog.log(
            "SDKCloudPhone",
            "$currentDate---${nowDate}"
        )
        // The writes use commit, so the reset is stored before the count is read below.
        if (currentDate != nowDate) {
            CloudPhoneState.activity!!.getSharedPreferences(
                "xqhy_cp_SDK",
                Context.MODE_PRIVATE
            ).let {
                if (CloudPhoneState.loginResultBean != null) {
                    it.edit().putInt("KEY_SDK_EXIT_GUIDE" + CloudPhoneState.loginResultBean?.uid, 0)
                        .commit()
                    InnerLog.log("SDKCloudPhone", "setShowTime:${0}")
                }
            }
            currentDate = nowDate
            CloudPhoneState.activity!!.getSharedPreferences(
                "xqhy_cp_SDK",
                Context.MODE_PRIVATE
            ).let {
                if (CloudPhoneState.loginResultBean != null) {
                    it.edit()
                        .putLong(
                            "KEY_EXIT_CURRENT_DATE" + CloudPhoneState.loginResultBean?.uid,
                            currentDate
                        )
                        .commit()
                }
            }
        }

        val showTime = CloudPhoneState.activity!!.getSharedPreferences(
            "xqhy_cp_SDK",
            Context.MODE_PRIVATE
        ).let {
            if (CloudPhoneState.loginResultBean != null) {
                // 引导弹窗显示次数
                it.getInt("KEY_SDK_EXIT_GUIDE" + CloudPhoneState.loginResultBean?.uid, 0)
            } else {
                InnerLog.log("SDKCloudPhone", "getShowTime")
                0
            }
        }
        InnerLog.log("SDKCloudPhone", "canShowExitPop:$showTime")
        var pop = false
        CloudPhoneState.exitGuide?.let {
            it.isOpen?.let { open ->
                if (open == 1) {
                    // dailyMaxPopTimes must be non-null whenever the guide is open, or the !!
                    // throws.
                    if (showTime < it.dailyMaxPopTimes!!) {
                        if (!TextUtils.isEmpty(it.pageUrl)) {
                            pop = true
                        }
                    }
                }
            }
        }
        return pop
    }

    /**
     * Uses the same daily reset as canShowExitPop but with float keys. Its config comes from the
     * login result and also needs popHiddenSeconds above 0 and a non-empty floatText; both, like
     * dailyMaxPopTimes, must be non-null when the switch is open.
     */
    fun canShowFloatPop(): Boolean {
        var currentDate = CloudPhoneState.activity!!.getSharedPreferences(
            "xqhy_cp_SDK",
            Context.MODE_PRIVATE
        ).let {
            if (CloudPhoneState.loginResultBean != null) {
                // The date key has a space before the uid and the count key does not; stored
                // values are found only under these exact strings.
                it.getLong("KEY_FLOAT_POP_CURRENT_DATE " + CloudPhoneState.loginResultBean?.uid, 0)
            } else {
                0L
            }
        }
        val nowDate = DateUtil.startOfDay(System.currentTimeMillis())
        InnerLog.log(
            DateUtil.TAG,
            "$currentDate---${nowDate}"
        )
        if (currentDate != nowDate) {
            CloudPhoneState.activity!!.getSharedPreferences(
                "xqhy_cp_SDK",
                Context.MODE_PRIVATE
            ).let {
                if (CloudPhoneState.loginResultBean != null) {
                    it.edit().putInt("KEY_FLOAT_SHOW_TIME" + CloudPhoneState.loginResultBean?.uid, 0)
                        .commit()
                }
            }
            currentDate = nowDate
            CloudPhoneState.activity!!.getSharedPreferences(
                "xqhy_cp_SDK",
                Context.MODE_PRIVATE
            ).let {
                if (CloudPhoneState.loginResultBean != null) {
                    it.edit()
                        .putLong(
                            "KEY_FLOAT_POP_CURRENT_DATE " + CloudPhoneState.loginResultBean?.uid,
                            currentDate
                        )
                        .commit()
                }
            }
        }

        val showTime = CloudPhoneState.activity!!.getSharedPreferences(
            "xqhy_cp_SDK",
            Context.MODE_PRIVATE
        ).let {
            if (CloudPhoneState.loginResultBean != null) {
                it.getInt("KEY_FLOAT_SHOW_TIME" + CloudPhoneState.loginResultBean?.uid, 0)
            } else {
                0
            }
        }
        var pop = false
        CloudPhoneState.loginResultBean?.floatPopConfig?.let {
            it.isOpen?.let { open ->
                if (open == 1) {
                    if (showTime < it.dailyMaxPopTimes!!) {
                        if (it.popHiddenSeconds!! > 0 && !TextUtils.isEmpty(it.floatText)) {
                            pop = true
                        }
                    }
                }
            }
        }
        return pop
    }

    fun checkShowExitGuide(cloudExitGuideCallback: CloudExitGuideCallback) {
        // A true feature flag answers false at once and does not store the callback.
        if (CloudFeatureFlags.exitGuideSwitch.check()) {
            cloudExitGuideCallback.isShowPop(false)
            return
        }

        // Stored before the request so that exitGame and showUserGuideWindow can reach it.
        SDKCloudPhoneManager.cloudExitGuideCallback = cloudExitGuideCallback

        // The request and a 2000 ms main-thread timeout race each other. The timeout answers false
        // only if it is the first to flip isPop, and the same flag and runnable are handed to
        // CheckShowExitGuideCallback.
        val isPop = AtomicBoolean(false)
        val r = Runnable {
            if (isPop.compareAndSet(false, true)) {
                cloudExitGuideCallback.isShowPop(false)
            }
        }
        val params = LinkedHashMap<String, Any>()
        val exitGuideRequest = ExitGuideRequest()
        exitGuideRequest.callBack = CheckShowExitGuideCallback(isPop, r, cloudExitGuideCallback)
        exitGuideRequest.sendGetRequest(params)

        mainHandler.postDelayed(r, 2000)
    }

    fun checkStartCloudApp(
        userId: String,
        userPhoneId: String,
        bindStatus: Int,
        instanceId: String,
        deviceName: String,
        deviceId: String,
        regionId: Long,
        domainName: String,
        clientToken: String,
        clientSecretKey: String
    ) {
        // Copies the user id, client token and secret into the login result, where restartDevice
        // later reads them, then starts the session.
        CloudPhoneState.loginResultBean?.let {
            it.fireFoxCloudUid = userId

            val clientDTO = SDKLoginResultBean.ClientDTOBean()
            clientDTO.clientToken = clientToken
            clientDTO.clientSecretKey = clientSecretKey
            it.clientDTO = clientDTO
        } ?: let {
            InnerLog.log("SDKCloudPhone", "loginResultBean is null")
            return
        }
        startCloudApp(
            userId,
            userPhoneId,
            bindStatus,
            instanceId,
            deviceName,
            deviceId,
            regionId,
            domainName,
            clientToken,
            clientSecretKey
        )
    }

    fun closeCloudPhone() {
        // Closes only when showFailedConfigurationWebPop is true; startCloudApp clears it at each
        // launch.
        if (showFailedConfigurationWebPop) {
            closeSDK()
        }
    }

    /**
     * type:0关闭异常配置页面，不关闭云手机，1：关闭异常配置页面，并关闭云手机
     */
    fun closeFailedConfigurationWebPop(type: Int) {
        // The dismissal is posted to the UI thread, while closeSDK runs at once on the calling
        // thread, so the activity can finish before the pop is dismissed. Any type other than 1
        // only dismisses, and without a stored activity nothing is dismissed.
        CloudPhoneState.activity?.runOnUiThread {
            mcloudGameFailedConfigurationWebPop?.dismissPopWindow()
        }
        if ( type == 1) {
            closeSDK()
        }
    }

    fun eventDataReport(event_name: String, map: Map<String, Any>) {
        // Until statistics init has completed, the event is buffered in unReportMap under its name
        // instead of being sent.
        if (SDKConfigure_inited) {
            StatisManager.setOnEvent(event_name, statisticsAppId, map)
        } else {
            unReportMap[event_name] = map
        }
    }

    fun exitGame() {
        // Does nothing until checkShowExitGuide has stored a callback.
        cloudExitGuideCallback?.exitGame()
    }

    fun finishCloudSDK(activity: Activity) {
        // Runs once per successful init. It clears context, the portrait pop and both timers,
        // releases the float popup and calls fini; CloudPhoneState.activity and view are left as
        // they are.
        if (initSuccess) {
            initSuccess = false
            context = null
            currentPortraitFullPop?.dismissPopWindow()
            currentPortraitFullPop = null
            onlineTimeTimer?.cancel()
            onlineTimeTimer = null
            pollingTimer?.cancel()
            pollingTimer = null
            CloudPhoneFloatPopup.getInstance(activity)
                .release()
            CloudSdk.getInstance().fini()
            InnerLog.log("SDKCloudPhone", "finishCloudSDK")
        }
    }

    fun hideUnReadMsgView() {
        CloudPhoneState.activity?.let {
            CloudPhoneFloatPopup.getInstance(it)
                .hideUnReadMsgView()
        }
    }

    fun init(
        gameActivity: Activity,
        channelUid: String,
        channelJwt: String?,
        channelId: String,
        channelType: Int,
        initCallback: CloudPhoneInitCallback?
    ) {
        // Returns at once if already initialised.
        if (initSuccess) {
            InnerLog.log("SDKCloudPhone", "SDKCloudPhoneManager initSuccess true")
            return
        }
        // Order matters here: the activity is stored before initSDKConfigure because the lazy
        // statistics id and key read it.
        CloudPhoneState.activity = gameActivity
        initSDKConfigure(gameActivity)

        this.cloudPhoneInitCallback = initCallback

        val initConfig = initConfig(gameActivity)
        // A failed asset config shows a toast and reports initError 400 without sending any
        // request.
        if (!initConfig) {
            GMToastUtils.showLength("请检查SDK配置文件是否存在，参数是否配置")
            cloudPhoneInitCallback?.initError(
                400,
                "请检查配置文件是否存在，参数是否配置！"
            )
            return
        }
        CloudPhoneState.channelJwt = channelJwt
        CloudPhoneState.channelUid = channelUid
        CloudPhoneState.loginType = channelId
        val initCallbackInner = InitCallback(gameActivity, channelType, initCallback)
        // Channel type 2 sends a JSON post with the channel user id and package name. Any other
        // type sends a form post carrying the channel token, with null sent as an empty string.
        // InitCallback handles the reply in both cases.
        if (channelType == 2) {
            val params = LinkedHashMap<String, Any>()
            // gameId is non-empty here because initConfig passed.
            params["gameId"] = CloudPhoneState.gameId!!
            params["channelId"] = channelId
            params["channelType"] = channelType
            params["channelUserId"] = channelUid
            params["packageName"] = gameActivity.packageName
            val initJsonRequest = InitJsonRequest()
            initJsonRequest.callBack = initCallbackInner
            initJsonRequest.sendPostJsonRequest(params)
        } else {
            val params = LinkedHashMap<String, Any>()
            params["channelJwt"] = channelJwt ?: ""
            params["gameId"] = CloudPhoneState.gameId!!
            params["channelId"] = channelId
            params["channelType"] = channelType
            val initPostRequest = InitPostRequest()
            initPostRequest.callBack = initCallbackInner
            initPostRequest.sendPostRequest(params)
        }
    }

    fun initInApplication(context: Application) {
        // Runs the CloudSdkSuper app-create hook with the Application; the statistics pre-init
        // runs only for the "external" flavour.
        CloudSdkSuper.onAppCreate(context, false)
        InnerLog.log(
            "SDKCloudPhone",
            "Flavor->${BuildConfig.FLAVOR}-buileType=${BuildConfig.BUILD_TYPE}-isDebug-${BuildConfig.DEBUG}"
        )
        if(BuildConfig.FLAVOR == "external") {
            SDKConfigure.preInit(context)
            InnerLog.log("SDKCloudPhone", "External flavor: SDKConfigure.preInit called")
        }
    }

    private fun checkSDKInit(): Boolean {
        // Shows a toast when called before init has succeeded; each public show method returns
        // early when this gives false.
        if (!initSuccess) {
            InnerLog.log("SDKCloudPhone", "SDKCloudPhoneManager showUserCloudPhoneWindow initSuccess false")
            GMToastUtils.showLength("SDK未成功初始化！")
        }
        return initSuccess
    }

    fun isProductionEnvironment(): Boolean {
        // Every build type except "pre" counts as production.
        return BuildConfig.BUILD_TYPE != preStr
    }

    fun notifyScreenshot(phoneId: String, url: String, clientToken: String, clientSecretKey: String, fireFoxCloudUid: String) {
        // Builds the screenshot upload Bundle. It uses PUT to the given url, a header object
        // declaring image/jpeg encoded as UTF-8 Base64 without line breaks, compression turned on,
        // and an interval of 30. The result lambda only logs and returns false.
        val params = Bundle()
        params.putString("accessToken", clientToken)
        params.putString(
            "secretKey",
            clientSecretKey)
        params.putString("userId", fireFoxCloudUid)
        params.putString("userPhoneId", phoneId)
        params.putInt("screenshotChannel", 0)
        params.putString("screenshot_callback_url", url)
        params.putString("method", "put")
        val headerJsonObj = JSONObject().also {
            it.put("content-type", "image/jpeg")
        }
        params.putString("headers", String(Base64.encode(headerJsonObj.toString().toByteArray(Charsets.UTF_8), Base64.NO_WRAP), Charsets.UTF_8))
        params.putBoolean("compress", true)
        params.putInt("screenshotInterval", 30)
        CloudSdk.getInstance().notifyScreenshot(params) { p0, p1 ->  InnerLog.log("SDKCloudPhone", "p0=$p0,p1=$p1"); false }
    }

    internal fun onHandleCustomerFullScreenExit() {
        CloudPhoneState.activity?.let {
            CloudPhoneFloatPopup.getInstance(it).onHandleCustomerFullScreenExit()
        }
    }

    fun sendDataToSDK(jsonStr: String, callback: SendDataToSDKCallback?) {
        // Sends the game's JSON string unchanged as the gameData field; SendDataCallback wraps the
        // optional callback.
        val sendDataRequest = SendDataRequest()
        sendDataRequest.callBack = SendDataCallback(callback)
        val params = LinkedHashMap<String, Any>()
        params["gameData"] = jsonStr
        sendDataRequest.sendPostJsonRequest(params)
    }

    fun sendPostRequest(baseUrl: String, requestUrl: String, jsonStr: String) {
        // Empty arguments are only logged. Otherwise every top-level key of the JSON becomes a
        // form parameter for SdkH5Request, built from the base URL and the request path.
        if (baseUrl.isEmpty() || requestUrl.isEmpty() || jsonStr.isEmpty()) {
            InnerLog.log("SDKCloudPhone", "参数为空")
        } else {
            val jsonObj = JSONObject(jsonStr)
            val params = HashMap<String, Any>()
            try {
                jsonObj.keys().forEach {
                    params[it] = jsonObj[it] ?: ""
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val request = SdkH5Request(baseUrl, requestUrl)
            request.callBack = SdkH5RequestCallback()
            request.sendPostRequest(params)
        }
    }


    internal fun setDataReportUserId() {
        // Ties later statistics events to the login uid, or to the fallback text when the uid is
        // empty; nothing happens without a login result.
        CloudPhoneState.loginResultBean?.let {
            StatisManager.setUserId(getUnknownStr(it.uid), statisticsAppId)
        }
    }


    fun setEnableLog(enable: Boolean) {
        // Switches only the InnerLog output; initCloudSDK sets the CloudSdk log separately and
        // keeps it off.
        InnerLog.debug = enable
    }

    internal fun setScreenOrientation(screenOrientation: Int, mContext: Activity) {
        // 0：竖屏 1：横屏
        if (screenOrientation == 0) {
            mContext.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            mContext.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
    }

    fun showUnReadMsgView(unReadMsgSize: Int) {
        // Does nothing until init has stored an activity.
        CloudPhoneState.activity?.let {
            CloudPhoneFloatPopup.getInstance(it)
                .showUnReadMsgView(unReadMsgSize)
        }
    }

    /**
     * 退出引导弹窗上报
     */
    fun showExitGuidePopExport() {
        // CloudPhoneState.exitGuide must exist with non-null pageName and pageUrl, or the !!
        // throws; getUnknownStr then replaces only empty strings.
        CloudPhoneState.loginResultBean?.let {
            val eventData = HashMap<String, Any>()
            eventData["user_id"] = getUnknownStr(it.uid)
            eventData["user_name"] = getUnknownStr(it.username)
            eventData["login_type"] = getUnknownStr(CloudPhoneState.loginType)
            eventData["cloud_appid"] = getUnknownStr(CloudPhoneState.cloudAppId)
            eventData["role_game_id"] = getUnknownStr(CloudPhoneState.gameId)
            eventData["role_game_name"] = CloudPhoneState.activity!!.let { it1 ->
                if (TextUtils.isEmpty(AppNameCache.appName)) {
                    try {
                        val pm: PackageManager = it1.packageManager
                        val applicationInfo =
                            pm.getApplicationInfo(it1.packageName, 0)
                        AppNameCache.appName =
                            pm.getApplicationLabel(applicationInfo).toString()
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    } finally {
                        if (TextUtils.isEmpty(AppNameCache.appName)) {
                            AppNameCache.appName = "未知"
                        }
                    }
                }
                AppNameCache.appName!!
            }
            eventData["source_platform"] = "cloudPhoneSDK"
            eventData["sdk_client_version"] = "3.0.7"
            eventData["page_name"] = getUnknownStr(CloudPhoneState.exitGuide?.pageName!!)
            eventData["page_url"] = getUnknownStr(CloudPhoneState.exitGuide?.pageUrl!!)
            eventDataReport("c_enter_game_page", eventData)
        }
    }

    fun showPortraitFullPop(url: String) {
        // Each call creates a new pop and replaces the stored reference without dismissing an
        // earlier one, so finishCloudSDK dismisses only the latest.
        CloudPhoneState.activity?.let {
            PortraitFullPop(it).apply {
                currentPortraitFullPop = this
                showPopWindow(it, url)
            }
        }
    }

    /**
     * JvmOverloads gives Java callers a one-argument form that passes false.
     */
    @JvmOverloads
    fun showTipsView(tipsStr: String, isFollowFloatDismiss: Boolean = false) {
        if (!checkSDKInit()) {
            return
        }
        CloudPhoneState.activity?.let {
            CloudPhoneFloatPopup.getInstance(it)
                .showTipsView(tipsStr, isFollowFloatDismiss)
        }
    }

    fun showUserCloudPhoneWindow() {
        if (!checkSDKInit()) {
            return
        }
        CloudPhoneState.activity?.let {
            CloudPhoneFloatPopup.getInstance(it).showUserCloudPhoneWindow()
        }
    }

    fun showUserCustomerWindow() {
        if (!checkSDKInit()) {
            return
        }
        CloudPhoneState.activity?.let {
            CloudPhoneFloatPopup.getInstance(it)
                .showUserCustomerWindow()
        }
    }

    fun showUserGuideWindow() {
        if (!checkSDKInit()) {
            return
        }
        // Sets userGuideShown before showing. This needs the exit guide's pageUrl and a stored
        // exit-guide callback, or the !! throws, so checkShowExitGuide must already have run with
        // the feature flag off.
        CloudPhoneState.userGuideShown = true
        CloudPhoneState.activity?.let {
            CloudPhoneFloatPopup.getInstance(it).showUserGuideWindow(
                CloudPhoneState.exitGuide?.pageUrl!!,
                cloudExitGuideCallback!!
            )
        }
    }

    /**
     * Unlike the map overload, this one never buffers: before initSuccess the event is dropped,
     * and after it the event goes straight to StatisManager even if SDKConfigure_inited is still
     * false. Every top-level JSON key becomes a parameter.
     */
    fun eventDataReport(eventName: String, jsonStr: String) {
        // its statistics app is known once the cloud phone is inited; a game outside cloud mode sends to none
        if (!initSuccess) return
        val appId = statisticsAppId
        val jsonObj = JSONObject(jsonStr)
        val params = HashMap<String, Any>()
        try {
            jsonObj.keys().forEach {
                params[it] = jsonObj[it] ?: ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        StatisManager.setOnEvent(eventName, appId, params)
    }
}
