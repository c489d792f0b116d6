/*
 * Sets up a shared app-log instance, sends register, login and custom events to it, and copies its
 * session, device and install ids to StatisManager when HttpConstant.LAUNCH_MODEL is on. init and
 * reportCustomEvent do nothing unless checkConfig passes, while reportRegister and reportLogin
 * send without that check. sendActiveEvent sends a GET request through TiktokRequest, and its
 * callback chooses between reportRegister and reportLogin from the style argument and the server's
 * userback value. The global state involved is AppLogHolder.initialized, AppLogHolder.instance and
 * TiktokChannelHolder.channel.
 */
package tiktok.report

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.galravex.lib.GMSDKUtil
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.bean.InitParameter
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.statistics.StatisManager
import com.galravex.tripartite.bean.UserBackResponseBean
import org.json.JSONException
import org.json.JSONObject
import tiktok.request.TiktokRequest
import tracker.applog.AppLogHolder
import tracker.applog.LogCallback
import tracker.applog.TiktokInitParams
import tracker.applog.config.TiktokDefaults
import tracker.applog.log.GameLogger
import app.events.BoolUtil

object TiktokSdkManager {

    @JvmStatic
    fun init(context: Context, isDebug: Boolean) {
        // A failed check leaves AppLogHolder.initialized false, so a later call to init can still
        // initialize.
        if (!checkConfig()) {
            return
        }

        val initConfig = TiktokInitParams(HttpConstant.SDK_JL_KEY, HttpConstant.SDK_JL_CHANNEL).apply {
            config = TiktokDefaults.defaultConfig

            if (isDebug) {
                // Only debug builds route SDK log text to logDebug; otherwise the callback
                // stays unset.
                callback = LogCallback { text, t -> logDebug(text, t) }
            }

            // These flags are the same in every build; only the log callback above depends on
            // isDebug.
            enableDebug = false
            enableLog = true
            enableEncrypt = true
            enableAutoTrack = false
            enableDeviceId = true
        }

        val appLog = AppLogHolder.instance.apply { enableLogging(false) }
        val appContext = SDKContextHolder.getApplicationContext()
        // The default instance may only be initialized once
        synchronized(AppLogHolder::class.java) {
            // Initialization happens only when warnIfTrue returns false for the shared flag. The
            // flag is set under the class lock before appLog.init runs, so a second or concurrent
            // call skips initialization.
            if (!BoolUtil.warnIfTrue(
                    AppLogHolder.initialized,
                    "Default AppLog is initialized, please create another instance by `AppLog.newInstance()`"
                )
            ) {
                AppLogHolder.initialized = true
                // The second test is always true, so only an empty or null dbName gets replaced
                // with "applog_stats".
                if (TextUtils.isEmpty(initConfig.dbName) && !TextUtils.isEmpty("applog_stats")) {
                    initConfig.dbName = "applog_stats"
                }
                appLog.init(appContext, initConfig)
            }
        }

        // The ids are read right after the init attempt and sent as one ordered map under
        // "tiktokEvent_Init".
        if (HttpConstant.LAUNCH_MODEL) {
            linkedMapOf(
                "tiktok_ssid" to appLog.getSsid(),
                "tiktok_did" to appLog.getDid(),
                "tiktok_installID" to appLog.getIid()
            ).let { StatisManager.setOnEvent("tiktokEvent_Init", it) }
        }
    }

    fun checkConfig(): Boolean {
        // The two tripartite constants must match before the key and channel are checked.
        if (HttpConstant.TIKTOK_TRIPARTITE != HttpConstant.SDK_TRIPARTITE) {
            Log.e("SDKConfigure", "请检查配置文件tripartite_channel的值是否正确")
            return false
        }
        return if (HttpConstant.SDK_JL_KEY.isNullOrEmpty() || HttpConstant.SDK_JL_CHANNEL.isNullOrEmpty()) {
            Log.e("SDKConfigure", "巨量AppID或巨量Channel为空,请在配置文件添加")
            false
        } else true
    }

    /**
     * is_success is always sent as BoolUtil.toInt(true). If building the JSON fails, the error is
     * logged and the StatisManager copy below is still sent.
     */
    fun reportRegister(method: String?) {

        try {
            val params = JSONObject()
            params.put("method", method)
            params.put("is_success", BoolUtil.toInt(true))
            AppLogHolder.instance.sendEvent("register", params, 1)
        } catch (e: JSONException) {
            GameLogger.getInstance().logError(listOf("GameReportHelper"), "JSON handle failed", e)
        }

        if (HttpConstant.LAUNCH_MODEL) {
            linkedMapOf(
                "tiktok_ssid" to AppLogHolder.instance.ssid,
                "tiktok_did" to AppLogHolder.instance.did,
                "tiktok_installID" to AppLogHolder.instance.iid
            ).let { StatisManager.setOnEvent("tiktokEvent_onRegister", it) }
        }

    }

    /**
     * Style 0 means register. Any other value is sent as "active_login" and falls to reportLogin
     * on failure. On success, a style of 2, for example, reports nothing.
     */
    fun sendActiveEvent(method: String?, style: Int) {

        val tiktokRequest = TiktokRequest()
        tiktokRequest.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<UserBackResponseBean>>() {
            override fun onRequestSuccess(responseBean: ResponseBean<UserBackResponseBean>?) {
                // A null response on success reports no event.
                if (responseBean != null) {
                    if (style == 0) {
                        reportRegister(method)
                        Log.d("SDKConfigure", "onRequestSuccess:register")
                    } else if (style == 1) {
                        val userBackResponseBean = responseBean.data as UserBackResponseBean
                        // userback: 0 = new user, 1 = returning user
                        if (userBackResponseBean.userback == 0) {
                            reportLogin(method)
                            Log.d("SDKConfigure", "onRequestSuccess:login 非回流")
                        } else if (userBackResponseBean.userback == 1) {
                            reportRegister(method)
                            reportLogin(method)
                            Log.d("SDKConfigure", "onRequestSuccess:login 回流")
                        }
                    }
                }
            }

            // The failure path has no userback value, so style alone picks the event: 0 gives
            // register and any other value gives login.
            override fun onRequestDefeat(responseBean: ResponseBean<*>?) {
                if (style == 0) {
                    reportRegister(method)
                } else {
                    reportLogin(method)
                }
                Log.d("SDKConfigure", "onRequestDefeat:style=$style 失败")
            }
        })
        var gsdkInitParameter: InitParameter? = null
        // The channel is replaced only when the init parameter exists and its channel is
        // non-empty. Otherwise the value already in TiktokChannelHolder.channel is sent.
        if (GMSDKUtil.getInitParameter(SDKConstant.MAIN_APP_ID).also {
                gsdkInitParameter = it
            } != null && !TextUtils.isEmpty(gsdkInitParameter!!.channel)) {
            TiktokChannelHolder.channel = gsdkInitParameter!!.channel
        }
        val hashMap = LinkedHashMap<String, String>()
        hashMap["appid"] = SDKConstant.MAIN_APP_ID
        hashMap["channel"] = TiktokChannelHolder.channel
        hashMap["user_id"] = HttpConstant.SDK_LOGIN_USER_ID
        hashMap["event_type"] = if (style == 0) {
            "active_register"
        } else {
            "active_login"
        }
        // The callback is registered above, before this send, so the response reaches it.
        tiktokRequest.sendGetRequestWithoutTimestamp(hashMap)
    }

    /**
     * Works like reportRegister, but sends "log_in" and mirrors the ids as "tiktokEvent_onLogin".
     */
    fun reportLogin(method: String?) {
        try {
            val params = JSONObject()
            params.put("method", method)
            params.put("is_success", BoolUtil.toInt(true))
            AppLogHolder.instance.sendEvent("log_in", params, 1)
        } catch (e: JSONException) {
            GameLogger.getInstance().logError(listOf("GameReportHelper"), "JSON handle failed", e)
        }

        if (HttpConstant.LAUNCH_MODEL) {
            linkedMapOf(
                "tiktok_ssid" to AppLogHolder.instance.ssid,
                "tiktok_did" to AppLogHolder.instance.did,
                "tiktok_installID" to AppLogHolder.instance.iid
            ).let { StatisManager.setOnEvent("tiktokEvent_onLogin", it) }
        }
    }

    @JvmStatic
    fun reportCustomEvent(eventName: String, paramsObj: JSONObject) {
        if (!checkConfig()) return

        AppLogHolder.instance.run {
            sendCustomEvent(eventName, paramsObj)
        }

        // Unlike the register and login reports, this StatisManager copy is sent whatever
        // LAUNCH_MODEL is.
        linkedMapOf(eventName to paramsObj).let { StatisManager.setOnEvent("tiktokEvent_onCustomEvent", it) }
    }

    @JvmStatic
    fun logDebug(text: String?, t: Throwable?) {
        Log.d("TiktokSdkManager", text, t)
    }
}
