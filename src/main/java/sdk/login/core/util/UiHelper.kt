/*
 * setDebounceClick keeps one timestamp for the whole object, so any two debounced taps within 800
 * ms count as one tap, even on different views.
 */
package sdk.login.core.util

import android.content.Context
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import com.galravex.lib.util.GMToastUtils

/** Click listeners and messages of the login screens. */
object UiHelper {
    private const val DEBOUNCE_MS = 800L
    /**
     * Starting at -800 lets the first tap through even right after boot: at 300 ms uptime, 300 -
     * (-800) = 1100, which is at least 800.
     */
    private var lastClick = -DEBOUNCE_MS

    fun setClick(view: View, action: () -> Unit) = view.setOnClickListener { action() }

    /** A second tap within the debounce time is ignored. */
    fun setDebounceClick(view: View, action: () -> Unit) = view.setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick >= DEBOUNCE_MS) {
            lastClick = now
            action()
        }
    }

    fun showToast(context: Context, msg: String?) = GMToastUtils.show(msg)

    /** A code to the phone of the account uid. */
    fun sendVerifyCode(tv: TextView, uid: String) = CodeCountdownHelper.send(tv, mapOf("uid" to uid))
}
