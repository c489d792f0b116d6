package com.galravex.login

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.log.GMLogUtils

/** The answer to SDKLoginManager.updateGameId, only logged. */
class UpdateGameIdCallback : AbsBaseRequest.CallBack<ResponseBean<Any>>() {
    override fun onRequestSuccess(data: ResponseBean<Any>?) {
        GMLogUtils.sdkLog("updateGameId: ok")
    }

    override fun onRequestDefeat(data: ResponseBean<*>?) {
        GMLogUtils.e("updateGameId: ${data?.code} ${data?.msg}")
    }
}
