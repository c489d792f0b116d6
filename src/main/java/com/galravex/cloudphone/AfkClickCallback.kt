/*
 * Handles the reply to the AFK request. A failed reply shows the server message as a toast. A
 * successful reply branches on its Boolean payload. When the payload is true, the AFK web popup
 * opens with the guide's openAppPageUrl, and the single popup kept on SDKCloudPhoneManager is
 * reused. When it is false, an event is reported for entering the bind-phone page, bind-phone mode
 * is switched on, the console float window opens and the cloud SDK session stops.
 */
package com.galravex.cloudphone

import android.app.Activity
import android.text.TextUtils
import com.sq.sdk.cloudgame.CloudSdk
import com.galravex.cloudphone.base.network.AbsBaseRequest
import com.galravex.cloudphone.view.CloudGameAfkWebPop
import com.galravex.cloudphone.view.CloudPhoneFloatPopup
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import sdk.storage.CloudPhoneState
import java.util.HashMap

/**
 *@description 点击挂机回调
 */
internal class AfkClickCallback : AbsBaseRequest.CallBack<ResponseBean<*>>() {
    /**
     * A null reply is ignored; otherwise the server's msg is shown as a long toast.
     */
    override fun onRequestDefeat(data: ResponseBean<*>?) {
        data?.let {
            GMToastUtils.showLength(data.msg)
        }
    }

    override fun onRequestSuccess(data: ResponseBean<*>?) {
        data?.run {
            // A null payload ends the callback with no UI; any other payload must be a Boolean for
            // the cast below.
            if (this.data == null) {
                return
            }

            if (this.data as Boolean) {
                // The context is cast to Activity below, so when it is set it must be an Activity.
                if(SDKCloudPhoneManager.context != null){
                    val guideDataBean = CloudPhoneState.deviceConsoleGuide
                    // Nothing is shown when there is no guide or its openAppPageUrl is empty.
                    if (guideDataBean != null && !TextUtils.isEmpty(guideDataBean.openAppPageUrl)) {
                        // Only one popup is kept on SDKCloudPhoneManager; on a later true reply
                        // the showing one is dismissed and the same instance is shown again
                        // instead of a new one being built.
                        if (SDKCloudPhoneManager.mCloudGameAfkWebPop == null) {
                            SDKCloudPhoneManager.mCloudGameAfkWebPop =
                                CloudGameAfkWebPop(SDKCloudPhoneManager.context as Activity)
                        } else {
                            SDKCloudPhoneManager.mCloudGameAfkWebPop?.dismissPopWindow()
                        }
                        if (SDKCloudPhoneManager.mCloudGameAfkWebPop != null) {
                            SDKCloudPhoneManager.mCloudGameAfkWebPop!!.showPopWindow(
                                SDKCloudPhoneManager.context as Activity,
                                guideDataBean.openAppPageUrl!!
                            )
                        }
                    }
                }
            }else {
                // The payload is false here, so the bind-phone page event is reported with
                // is_bind_phone_number set to "否".
                val map: HashMap<String, Any> = HashMap()
                map["page_name"] = "绑定手机号页面"
                map["is_bind_phone_number"] = "否"
                map["page_source"] = "云手机控制台"
                SDKCloudPhoneManager.cloudPhoneEventDataReport(
                    map,
                    "c_enter_bind_phone_number_page"
                )
                val activity = CloudPhoneState.activity
                // Without an activity or a non-empty bindPhonePageUrl, only the event above
                // happens.
                if (activity != null) {
                    val guideDataBean = CloudPhoneState.deviceConsoleGuide
                    if (guideDataBean != null && !android.text.TextUtils.isEmpty(
                            guideDataBean.bindPhonePageUrl
                        )
                    ) {
                        CloudPhoneState.isBindPhoneMode = true
                        CloudPhoneFloatPopup.getInstance(activity).showUserCloudPhoneWindowNew()
                        // The session is stopped only after the float window is shown, and only
                        // when a context is set.
                        if(SDKCloudPhoneManager.context != null){
                            CloudSdk.getInstance().stop(SDKCloudPhoneManager.context)
                        }
                    }
                }
            }
        }
    }
}
