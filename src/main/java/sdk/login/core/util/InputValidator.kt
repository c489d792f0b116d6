/*
 * A single shared object. The binding helpers attach one TextWatcher per button to its fields and
 * recompute the button's state after each edit. The check helpers depend only on their text;
 * isValidAccount rejects an empty text too, since all() holds on it. The minimum lengths are plain
 * fields that addInputWatcher's watcher reads on every edit, so a change applies at the next
 * keystroke.
 */
package sdk.login.core.util

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.galravex.lib.util.deviceutils.GMEditTextUtil
import com.galravex.lib.util.deviceutils.GMNetworkUtils

/**
 * The login screens' input rules: fields take no spaces, a screen's button is enabled while its fields
 * are filled, and the checks of accounts, passwords and phones. The counters are reset by the screens
 * before they bind their fields.
 */
object InputValidator {
    /**
     * Both minimums start at 0, so until a screen sets them the login button is enabled even with
     * empty fields.
     */
    var accountMinLength = 0
    var passwordMinLength = 0
    var status = 0
    var clickCount = 0
    var retryCount = 0
    var verifyCodeInputState = 0
    var countdown = 0
    var accountInputType = 0
    var codeInputType = 0
    var firstInputState = 0
    var secondInputState = 0
    var thirdInputState = 0
    var accountInputState = 0
    var codeInputState = 0
    var inputCount = 0
    var accountState = 0
    var passwordState = 0
    var againPasswordState = 0
    var firstInputLength = 0
    var secondInputLength = 0
    var firstFieldState = 0
    var secondFieldState = 0

    /** The field takes no spaces. */
    fun addInputFilter(editText: EditText) = GMEditTextUtil.setEditTextInhibitInputSpace(editText)


    /** The login button is enabled while the account and password are at least their minimum lengths. */
    fun addInputWatcher(activity: Activity, account: EditText, password: EditText, button: View) =
        enableWhile(button, account, password) {
            // For example, with minimums 6 and 8, a 6-character account with a 7-character
            // password keeps the button disabled.
            account.length() >= accountMinLength && password.length() >= passwordMinLength
        }

    /**
     * Each overload enables the button only while every field it gets holds at least one
     * character.
     */
    fun bindSubmitButton(activity: Activity, field: EditText, button: View) = enableWhileFilled(button, field)
    fun bindSubmitButton(activity: Activity, first: EditText, second: EditText, button: View) = enableWhileFilled(button, first, second)
    fun bindSubmitButton(activity: Activity, first: EditText, second: EditText, third: EditText, button: View) =
        enableWhileFilled(button, first, second, third)

    /**
     * Delegates to GMNetworkUtils; canRegister adds the no-proxy check on top.
     */
    fun isNetworkConnected(context: Context): Boolean = GMNetworkUtils.isNetworkConnected(context)

    /** Registering needs a network that goes through no proxy. */
    fun canRegister(activity: Activity): Boolean = isNetworkConnected(activity) && !GMNetworkUtils.isWifiProxy(activity)

    /** Holds both a digit and a letter. */
    fun isLettersAndDigits(text: String): Boolean = text.any { it in '0'..'9' } && text.any { it in 'a'..'z' || it in 'A'..'Z' }

    /** An account that is not digits only (a phone number is no account name). */
    fun isValidAccount(text: String): Boolean = !text.all { it in '0'..'9' }

    /** 13812345678 as 138****5678; shorter text as it is. */
    fun maskPhone(phone: String?): String {
        val text = phone.orEmpty()
        // Keeps the first 3 characters and everything from index 7, so a 12-digit text keeps its
        // last five.
        return if (text.length < 11) text else text.substring(0, 3) + "****" + text.substring(7)
    }

    private fun enableWhileFilled(button: View, vararg fields: EditText) =
        enableWhile(button, *fields) { fields.all { it.length() > 0 } }

    private fun enableWhile(button: View, vararg fields: EditText, enabled: () -> Boolean) {
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                button.isEnabled = enabled()
            }
        }
        // One watcher serves all fields, so an edit in any of them re-evaluates the whole
        // condition.
        fields.forEach { it.addTextChangedListener(watcher) }
        // Set once now, so text already in the fields counts before the first edit.
        button.isEnabled = enabled()
    }
}
