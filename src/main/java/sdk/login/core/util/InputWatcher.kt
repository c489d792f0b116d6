/*
 * Only trims and never blocks input, so a paste longer than limitSize is cut back after it lands.
 */
package sdk.login.core.util

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/** Cuts what is typed into editText down to limitSize characters. */
class InputWatcher(private val limitSize: Int, private val editText: EditText, activity: Activity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        if (s.length > limitSize) {
            // For example, with limit 11 and 13 characters, the last two go. The delete calls this
            // watcher again, which then sees 11 characters and stops.
            s.delete(limitSize, s.length)
            editText.setSelection(s.length)
        }
    }
}
