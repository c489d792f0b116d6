package com.galravex.lib.util

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.galravex.lib.SDKContextHolder

/**
 * Toasts over whatever is on screen, from any thread.
 */
object GMToastUtils {
    fun show(text: CharSequence?) = toast(text, Toast.LENGTH_SHORT)

    fun show(resId: Int) = show(SDKContextHolder.getApplicationContext().getText(resId))

    fun showLength(text: CharSequence?) = toast(text, Toast.LENGTH_LONG)

    private fun toast(text: CharSequence?, duration: Int) {
        if (text.isNullOrEmpty()) return
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(SDKContextHolder.getApplicationContext(), text, duration).show()
        }
    }
}
