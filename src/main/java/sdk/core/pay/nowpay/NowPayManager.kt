package sdk.core.pay.nowpay

import android.app.Activity
import com.galravex.pay.callback.PayCallback

/**
 * The cashier's side of NowPay (pay ways 5 and 6): the plugin pays the pre-sign string the server
 * gave, with [customLoading] as its loading view, and tells this manager (its result receiver) how
 * it ended; the manager tells the game through GMPayManager and the cashier through [callback].
 * [plugin] stays null while the NowPay plugin is not in the app.
 */
class NowPayManager {
    /** The NowPay plugin as the cashier drives it. */
    interface Plugin {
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
    }
}
