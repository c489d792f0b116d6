/*
 * Sets up statistics in two parts. preInit records the OAID outcome and the device's IPv6 address
 * at most once per process, guarded by two volatile flags. init stores each app id's parameters,
 * keeping what an earlier init learnt, marks the main app and asks the server for that app's auth.
 * A good answer marks the auth as done and starts that app's statistics before the caller hears of
 * it.
 */
package com.galravex.statistics

import android.app.Activity
import android.content.Context
import com.galravex.lib.GMSDKUtil
import com.galravex.lib.bean.InitParameter
import com.galravex.lib.constant.DeviceInfoConstant
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.network.net.domain.DomainType
import com.galravex.lib.oaid.OAIDConstants
import com.galravex.lib.util.log.GMLogUtils
import com.galravex.statistics.bean.AuthBean
import com.galravex.statistics.constant.StatisConstant
import com.galravex.statistics.request.StsTokenRequest
import java.net.Inet6Address
import java.net.NetworkInterface

/**
 * Statistics init: the device steps (OAID, IP) once per process, and the auth of each app id. An app's
 * device_login goes out once all three are known.
 */
object SDKConfigure {
    /**
     * Set once the OAID step has run, whether or not an OAID was found.
     */
    @Volatile
    var mOAIDHasCallback = false

    @Volatile
    var mIPHasCallback = false

    /** Told how the auth of init's app id ended. */
    interface InitCallback {
        fun onInitSuccess(auth: AuthBean)

        fun onInitFailed(code: Int, msg: String?)
    }

    @JvmStatic
    fun preInit(context: Context) {
        // This runs only on the first call; later calls skip the OAID step even if an OAID becomes
        // available afterwards.
        if (!mOAIDHasCallback) {
            // The OAID comes from the device maker's identifier service; none answers on this device.
            if (OAIDConstants.OAID.isNullOrBlank()) {
                SDKConstant.OAID_ERROR = "no OAID service"
            }
            mOAIDHasCallback = true
            StatisConstant.setDeviceStartOAID()
            StatisConstant.oaidError()
        }
        if (!mIPHasCallback) {
            // An empty string is stored when there is no global address, and the step still counts
            // as done.
            DeviceInfoConstant.IPV6 = ipv6()
            mIPHasCallback = true
            StatisConstant.setDeviceStartIP()
        }
    }

    /** The device's first global IPv6 address, "" when it has none. */
    private fun ipv6(): String = try {
        // A null from getNetworkInterfaces is handled as an empty list. The filter drops loopback,
        // link-local (fe80::) and site-local addresses, and substringBefore strips a scope suffix,
        // so "2001:db8::1%wlan0" becomes "2001:db8::1".
        NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .flatMap { it.inetAddresses.toList() }
            .firstOrNull { it is Inet6Address && !it.isLoopbackAddress && !it.isLinkLocalAddress && !it.isSiteLocalAddress }
            ?.hostAddress?.substringBefore('%').orEmpty()
    } catch (e: Exception) {
        ""
    }

    /**
     * Registers the app id (the main one when [isMain]) and asks for its auth; once given, its stored
     * events and device_login are reported and [callback] hears of the answer. What an earlier init of
     * the same app id learnt (auth, device_login reported) is kept.
     */
    @JvmStatic
    fun init(activity: Activity, appId: String, appKey: String, channel: String, isMain: Boolean, callback: InitCallback?) {
        // Read before the put, so a repeat init of the same app id keeps its auth flag,
        // device_login flag, duration and domain. A first init starts them at false, false, 0 and
        // DEFAULT.
        val old = GMSDKUtil.getInitParameter(appId)
        GMSDKUtil.putInitParameter(appId, InitParameter(appId, appKey, channel, old?.isAuthSuc() ?: false,
            old?.isReportDeviceLogin() ?: false, isMain, old?.getDurationPeriod() ?: 0, old?.getDomainType() ?: DomainType.DEFAULT))
        // Only the main app sets MAIN_APP_ID; if two main inits run, the last one wins.
        if (isMain) {
            SDKConstant.MAIN_APP_ID = appId
        }
        val request = StsTokenRequest(appId)
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<AuthBean>>() {
            override fun onRequestSuccess(data: ResponseBean<AuthBean>?) {
                val auth = data?.data
                // A success answer without a body is handled as a failure, so the callback gets
                // onInitFailed with that answer's code and message.
                if (auth == null) {
                    onRequestDefeat(data)
                    return
                }
                // The parameters are looked up again instead of reusing the object made above, so
                // this marks whatever this app id holds when the answer arrives.
                GMSDKUtil.getInitParameter(appId)?.setAuthSuc(true)
                StatisConstant.init(appId)
                StatisConstant.setDeviceStartAuth(appId)
                callback?.onInitSuccess(auth)
            }

            override fun onRequestDefeat(data: ResponseBean<*>?) {
                GMLogUtils.e("SDKConfigure", "auth of $appId failed: ${data?.code} ${data?.msg}")
                // A null answer reports code -1 and a null message.
                callback?.onInitFailed(data?.code ?: -1, data?.msg)
            }
        })
        // The body is an empty JSON object, because the app id reaches the request through its
        // constructor.
        request.sendPostJsonRequest(LinkedHashMap<String, Any>())
    }
}
