package com.galravex.lib.util

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

object GMSoftKeyboardUtil {
    fun hideKeyboard(activity: Activity) {
        val token = (activity.currentFocus ?: activity.window.decorView).windowToken
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(token, 0)
    }
}
