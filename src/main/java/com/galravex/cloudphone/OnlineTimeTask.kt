package com.galravex.cloudphone

import android.app.Activity
import android.content.Context
import com.galravex.cloudphone.base.network.AbsBaseRequest
import com.galravex.cloudphone.bean.SDKLoginResultBean
import com.galravex.cloudphone.bean.SDKOnlineTimeResultBean
import com.galravex.cloudphone.view.CloudPhoneFloatPopup
import com.galravex.lib.network.net.bean.ResponseBean
import java.util.TimerTask
import sdk.storage.CloudPhoneState

/**
 * The server's answer whether the ball shows (while the module is inited): open shows it and ends the
 * timers; otherwise the answer to the online-time check says how many minutes online it takes, which the
 * online-time timer counts.
 */
internal class CheckSDKOnlineTimeCallback(
    private val activity: Activity,
    private val loginResultBean: SDKLoginResultBean?,
    private val checkOnlineTimes: Boolean
) : AbsBaseRequest.CallBack<ResponseBean<SDKOnlineTimeResultBean>>() {
    override fun onRequestSuccess(data: ResponseBean<SDKOnlineTimeResultBean>?) {
        val manager = SDKCloudPhoneManager
        val result = data?.data
        if (result == null || !manager.initSuccess) {
            return
        }
        CloudPhoneState.onlineTime = result
        if (result.open == 1) {
            manager.sdkIconShowReportDesc = if (checkOnlineTimes) "在线时长满${result.showIconNeedMinute}分钟" else "特殊时段"
            manager.onlineTimeTimer?.cancel()
            manager.onlineTimeTimer = null
            manager.pollingTimer?.cancel()
            manager.pollingTimer = null
            CloudPhoneFloatPopup.getInstance(activity).show()
        } else if (checkOnlineTimes) {
            manager.showIconNeedMinute = result.showIconNeedMinute ?: 0
            manager.startOnlineTimeTimer(activity, loginResultBean)
        }
    }
}

/** Every ONLINE_TIME_PERIOD minutes: the minutes online grow; once they reach the need, the server is asked again. */
internal class OnlineTimeTask(
    private val activity: Activity,
    private val loginResultBean: SDKLoginResultBean?
) : TimerTask() {
    override fun run() {
        val manager = SDKCloudPhoneManager
        manager.onlineTime += manager.ONLINE_TIME_PERIOD
        activity.getSharedPreferences("xqhy_cp_SDK", Context.MODE_PRIVATE).edit()
            .putInt("KEY_SDK_ONLINE_TIME", manager.onlineTime).commit()
        if (manager.onlineTime >= manager.showIconNeedMinute) {
            cancel()
            manager.onlineTimeTimer?.cancel()
            manager.onlineTimeTimer = null
            manager.mainHandler.post { manager.checkSDKOnlineTime(activity, loginResultBean) }
        }
    }
}

/** Every pollingFrequency minutes, within the init answer's time slot: the server is asked without the online time. */
internal class PollingCheckTask(
    private val activity: Activity,
    private val loginResultBean: SDKLoginResultBean?
) : TimerTask() {
    override fun run() {
        val manager = SDKCloudPhoneManager
        if (!manager.initSuccess) {
            cancel()
        } else if (manager.isSpecialTimeSlot(loginResultBean?.timeSlotToShow)) {
            manager.mainHandler.post { manager.checkSDKOnlineTime(activity, loginResultBean, false) }
        }
    }
}
