/*
 * attach must run first: it keeps the activity and makes the plugin and its loading view, which
 * the pay path reads. payType and order are plain fields that the cashier fills before paying. On
 * success, onPayResult reports them unchanged to GMPayManager.
 */
package sdk.core.pay.nowpay

import android.app.Activity
import app.hud.ProgressHud
import com.bramelio.plugin.api.BramelioPlugin
import com.galravex.pay.GMPayManager
import com.galravex.pay.callback.PayCallback
import sdk.core.pay.util.PayResourceUtils

/**
 * The cashier's side of NowPay (pay ways 5 and 6): the plugin pays the pre-sign string the server
 * gave, with [customLoading] as its loading view, and tells this manager (its result receiver) how
 * it ended; the manager tells the game through GMPayManager and the cashier through [callback].
 */
class NowPayManager {
    /** The NowPay plugin as the cashier drives it. */
    interface Plugin {
        /**
         * Each setter returns the plugin, so a call chain can end in pay.
         */
        fun setCustomLoading(loading: Any?): Plugin
        fun setMiniProgramEnv(env: Int): Plugin
        fun setCallResultReceiver(receiver: NowPayManager): Plugin
        fun pay(preSignStr: String)
        fun onActivityDestroy()
    }

    var plugin: Plugin? = null
    var customLoading: Any? = null
    var payType: Int = 0
    var order: String = ""
    var callback: PayCallback? = null
    var activity: Activity? = null

    /** The cashier that pays: the plugin is made for it. */
    fun attach(activity: Activity) {
        this.activity = activity
        plugin = BramelioPlugin(activity)
        customLoading = ProgressHud(activity)
    }

    /** The plugin's result: respCode 00 paid, anything else not. */
    fun onPayResult(respCode: String, errorCode: String?, respMsg: String?) {
        if (respCode == "00") {
            GMPayManager.paySuccessCallback(payType, order)
            callback?.payResultSuccess()
        } else {
            val context = activity
            // The error text falls back in order: respMsg, then xqhy_pay_fail if an activity is
            // attached, else respCode itself. For example, no message and no activity with code 01
            // shows "01".
            GMPayManager.payErrorCallback(respMsg ?: if (context != null) PayResourceUtils.getString(context, "xqhy_pay_fail") else respCode)
            callback?.payResultError()
        }
    }
}
