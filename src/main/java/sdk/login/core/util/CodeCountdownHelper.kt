/*
 * send disables the button and posts the params through SendCodeRequest. On success it starts the
 * countdown that re-enables the button; on failure it re-enables the button at once and toasts the
 * server's message. sendCode, UiHelper and startCountdown only choose whether the code goes by
 * phone, uid or utoken.
 */
package sdk.login.core.util

import android.os.CountDownTimer
import android.widget.TextView
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import sdk.login.core.request.SendCodeRequest

/** Sends an SMS code; once it went, the send button waits out a 60-second countdown. */
object CodeCountdownHelper {
    private const val COUNTDOWN_MS = 60_000L

    /** A code to the phone. */
    fun sendCode(tv: TextView, phone: String) = send(tv, mapOf("phone" to phone))

    fun onSendCodeClick(tv: TextView, action: () -> Unit) = tv.setOnClickListener { action() }

    internal fun send(tv: TextView, params: Map<String, Any>) {
        tv.isEnabled = false
        val request = SendCodeRequest()
        request.callBack = object : AbsBaseRequest.CallBack<ResponseBean<Any>>() {
            override fun onRequestSuccess(data: ResponseBean<Any>?) {
                countDown(tv)
            }

            override fun onRequestDefeat(data: ResponseBean<*>?) {
                tv.isEnabled = true
                GMToastUtils.show(data?.msg)
            }
        }
        request.sendPostRequest(params)
    }

    private fun countDown(tv: TextView) {
        // The label is kept before the countdown overwrites it, so onFinish can put it back.
        val text = tv.text
        object : CountDownTimer(COUNTDOWN_MS, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds up, e.g. 59,400 ms left shows 60s and 1,000 ms shows 1s.
                tv.text = "${(millisUntilFinished + 999) / 1000}s"
            }

            override fun onFinish() {
                tv.text = text
                tv.isEnabled = true
            }
        }.start()
    }
}
