package com.galravex.lib.util.deviceutils

import android.content.Context

object GMAppVersionUtils {
    /** The app's versionName, "" when it has none. */
    @JvmStatic
    fun getVersionName(context: Context): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
    } catch (e: Exception) {
        ""
    }
}
