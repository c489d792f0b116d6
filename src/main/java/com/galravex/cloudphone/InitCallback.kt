package com.galravex.cloudphone

import android.app.Activity
import com.galravex.cloudphone.base.network.AbsBaseRequest
import com.galravex.cloudphone.bean.SDKLoginResultBean
import com.galravex.cloudphone.callback.CloudPhoneInitCallback
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.statistics.SDKConfigure
import com.galravex.statistics.bean.AuthBean
import com.sq.sdk.cloudgame.ISdkInitListener
import sdk.storage.CloudPhoneState
import sdk.storage.InnerLog

/** The server's init answer: kept as the login result, then the cloud-game SDK is inited with it. */
internal class InitCallback(
    private val activity: Activity,
    @Suppress("UNUSED_PARAMETER") channelType: Int,
    private val initCallback: CloudPhoneInitCallback?
) : AbsBaseRequest.CallBack<ResponseBean<SDKLoginResultBean>>() {
    override fun onRequestSuccess(data: ResponseBean<SDKLoginResultBean>?) {
        val bean = data?.data ?: return onRequestDefeat(data)
        CloudPhoneState.loginResultBean = bean
        CloudPhoneState.packageName = activity.packageName
        SDKCloudPhoneManager.initCloudSDK(activity, bean)
    }

    override fun onRequestDefeat(data: ResponseBean<*>?) {
        initCallback?.initError(data?.code ?: -1, data?.msg ?: "")
    }
}

/**
 * The cloud-game SDK's init: on success the module is inited (and reported so), the device's region id
 * read, the host told, and the online-time check and the polling re-check decide when the ball shows.
 */
internal class SdkInitListener(
    private val loginResultBean: SDKLoginResultBean,
    private val activity: Activity
) : ISdkInitListener {
    override fun onInitSuccess() {
        val manager = SDKCloudPhoneManager
        manager.initSuccess = true
        manager.initResult = "成功"
        manager.initSDKReport(manager.initResult, manager.initMsg)
        manager.initDeviceRegionIdCache()
        manager.cloudPhoneInitCallback?.initSuccess()
        manager.checkSDKOnlineTime(activity, loginResultBean)
        manager.startPollingCheckTimer(activity, loginResultBean)
    }

    override fun onInitFail(code: Int, msg: String?) {
        val manager = SDKCloudPhoneManager
        manager.initResult = "失败"
        manager.initMsg = msg ?: ""
        manager.initSDKReport(manager.initResult, manager.initMsg)
        manager.cloudPhoneInitCallback?.initError(code, manager.initMsg)
    }
}

/** Statistics of the cloud phone's own app id are ready: the events kept till now go out. */
internal class SdkConfigureInitCallback(private val activity: Activity) : SDKConfigure.InitCallback {
    override fun onInitSuccess(auth: AuthBean) {
        val manager = SDKCloudPhoneManager
        manager.SDKConfigure_inited = true
        manager.setDataReportUserId()
        val kept = HashMap(manager.unReportMap)
        manager.unReportMap.clear()
        kept.forEach { (name, map) -> manager.eventDataReport(name, map) }
    }

    override fun onInitFailed(code: Int, msg: String?) {
        InnerLog.log("SDKCloudPhone", "statistics init failed in ${activity.localClassName}: $code $msg")
    }
}
