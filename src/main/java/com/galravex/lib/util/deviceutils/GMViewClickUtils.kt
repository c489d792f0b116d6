package com.galravex.lib.util.deviceutils

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText

object GMViewClickUtils {
    var firstTextLength = 0
    var secondTextLength = 0

    /** The button is enabled while both fields hold text. */
    fun enableWhenBothFilled(context: Context, first: EditText, second: EditText, button: Button) {
        fun update() {
            button.isEnabled = firstTextLength > 0 && secondTextLength > 0
        }
        first.addTextChangedListener(watcher { firstTextLength = it; update() })
        second.addTextChangedListener(watcher { secondTextLength = it; update() })
        update()
    }

    private fun watcher(onLength: (Int) -> Unit) = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) = onLength(s?.length ?: 0)
    }
}
