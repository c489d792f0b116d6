package com.galravex.lib.util.deviceutils

import android.content.res.Resources

object GMSizeUtils {
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
