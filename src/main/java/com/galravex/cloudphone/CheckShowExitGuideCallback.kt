/*
 * Answers the host's exit-guide question once, racing a fallback posted on the main handler.
 * Success stores the server's settings and asks SDKCloudPhoneManager.canShowExitPop; failure
 * answers false. isPop is shared with the fallback, so whichever answers first wins.
 */
package com.galravex.cloudphone

import com.galravex.cloudphone.base.network.AbsBaseRequest
import com.galravex.cloudphone.bean.ExitGuideBean
import com.galravex.cloudphone.callback.CloudExitGuideCallback
import com.galravex.lib.network.net.bean.ResponseBean
import java.util.concurrent.atomic.AtomicBoolean
import sdk.storage.CloudPhoneState

/** The exit guide's settings: the host hears whether it shows, unless the 2 s fallback answered first. */
internal class CheckShowExitGuideCallback(
    private val isPop: AtomicBoolean,
    private val fallback: Runnable,
    private val callback: CloudExitGuideCallback
) : AbsBaseRequest.CallBack<ResponseBean<ExitGuideBean>>() {
    override fun onRequestSuccess(data: ResponseBean<ExitGuideBean>?) {
        // The settings are stored before canShowExitPop is asked.
        CloudPhoneState.exitGuide = data?.data
        answer(SDKCloudPhoneManager.canShowExitPop())
    }

    override fun onRequestDefeat(data: ResponseBean<*>?) {
        answer(false)
    }

    private fun answer(show: Boolean) {
        // Only the first caller flips isPop; it then removes the pending fallback and records the
        // answer before telling the host.
        if (isPop.compareAndSet(false, true)) {
            SDKCloudPhoneManager.mainHandler.removeCallbacks(fallback)
            CloudPhoneState.needExitGuide = show
            callback.isShowPop(show)
        }
    }
}
