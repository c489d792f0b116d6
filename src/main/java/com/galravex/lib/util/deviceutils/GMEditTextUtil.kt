package com.galravex.lib.util.deviceutils

import android.text.InputFilter
import android.widget.EditText

object GMEditTextUtil {
    /** The field takes no spaces. */
    fun setEditTextInhibitInputSpace(editText: EditText) {
        editText.filters = editText.filters + InputFilter { source, _, _, _, _, _ ->
            if (source.contains(' ')) source.toString().replace(" ", "") else null
        }
    }
}
