/*
 * launch runs the pay call on a new thread because payV2 blocks, then moves back to the main
 * thread for the callbacks. callback is one shared field, so it must be set before launch, and a
 * later cashier replaces it.
 */
package sdk.core.pay.launcher

import android.app.Activity
import com.alipay.sdk.app.PayTask
import com.galravex.pay.GMPayManager
import com.galravex.pay.callback.PayCallback
import sdk.core.pay.util.PayResourceUtils

/**
 * Alipay app pay (1) and Huabei (12): the Alipay SDK pays the order string off the main thread (it
 * waits for the Alipay app); resultStatus "9000" is paid, anything else is not. The game hears of it
 * through GMPayManager, then [callback] (the cashier) closes.
 */
object PayLauncher {
    var callback: PayCallback? = null

    fun launch(activity: Activity, orderValue: String, payType: Int, order: String) {
        Thread {
            val result = PayTask(activity).payV2(orderValue, true)
            activity.runOnUiThread {
                if (result["resultStatus"] == "9000") {
                    GMPayManager.paySuccessCallback(payType, order)
                    callback?.payResultSuccess()
                } else {
                    // A null or empty memo is replaced by the xqhy_pay_fail string.
                    GMPayManager.payErrorCallback(
                        result["memo"].takeUnless { it.isNullOrEmpty() }
                            ?: PayResourceUtils.getString(activity, "xqhy_pay_fail")
                    )
                    callback?.payResultError()
                }
            }
        }.start()
    }
}
