/*
 * Asks the server for an upgrade and opens ForceUpdateActivity with the reply attached when that
 * reply carries a version and a download URL. The request body is built from HttpConstant
 * identifiers, and request failures are only logged through DownloadUtil.
 */
package sdk.update

import android.content.Context
import android.content.Intent
import android.util.Log
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.update.bean.UpgradeResponse
import com.galravex.update.upgrade.DownloadUtil
import com.galravex.update.view.ForceUpdateActivity
import sdk.update.request.UpgradeRequest

object UpdateChecker {

    fun requestUpdate(context: Context) {
        val map = mutableMapOf<String, Any>().apply {
            // appType is 1 when no promote id is set or it is "0", otherwise 2. Ids that do not
            // parse as numbers, such as "abc", are sent as 0.
            put("appType", if (HttpConstant.SDK_PROMOTE_ID.isNullOrBlank() || "0" == HttpConstant.SDK_PROMOTE_ID) 1 else 2)
            put("channelId", HttpConstant.SDK_CHANNEL_ID.toLongOrNull() ?: 0L)
            put("platformId", HttpConstant.SDK_PROMOTE_ID.toLongOrNull() ?: 0L)
            put("packageId", HttpConstant.SDK_PACKAGE_ID.toLongOrNull() ?: 0L)
        }
        UpgradeRequest().apply {
            setCallBack(UpdateCallback(context))
        }.sendPostJsonRequestWithoutTimestamp(map)
    }

    class UpdateCallback(val context: Context) : AbsBaseRequest.CallBack<ResponseBean<UpgradeResponse>>() {
        override fun onRequestSuccess(result: ResponseBean<UpgradeResponse>?) {
            val upgrade: UpgradeResponse? = result?.data
            // Returns when the reply exists with status 0, or whenever SDK_AD_CHANNEL is set
            // regardless of status; a reply with status 1 and a blank ad channel continues.
            if (upgrade != null && upgrade.status == 0 || !HttpConstant.SDK_AD_CHANNEL.isNullOrBlank()) return
            if (upgrade?.version.isNullOrBlank() || upgrade?.downloadUrl.isNullOrBlank()) return
            val intent = Intent(context, ForceUpdateActivity::class.java)
            intent.putExtra("update_data", upgrade)
            // NEW_TASK lets startActivity work when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        override fun onRequestDefeat(data: ResponseBean<*>?) {
            DownloadUtil.logStatus(Log.ERROR, "request-error--${data}")
        }
    }
}
