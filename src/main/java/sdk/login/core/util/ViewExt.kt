/*
 * Top-level shortcuts that pass straight to UiHelper, GMToastUtils and CodeCountdownHelper.
 * startCountdown sends the code by utoken and then counts down like the others.
 */
package sdk.login.core.util

import android.view.View
import android.widget.TextView
import com.galravex.lib.util.GMToastUtils

fun setClickListener(view: View, action: () -> Unit) = UiHelper.setClick(view, action)

fun showToast(msg: String?) = GMToastUtils.show(msg)

fun View.setOnClick(action: () -> Unit) = UiHelper.setClick(this, action)

fun TextView.bindSendCode(action: () -> Unit) = UiHelper.setClick(this, action)

/** A code to the phone of the login that waits for it (its uToken). */
fun startCountdown(tv: TextView, uToken: String) = CodeCountdownHelper.send(tv, mapOf("utoken" to uToken))
