package com.galravex.lib.util

import android.content.Context
import android.content.pm.PackageManager

object GMAppUtil {
    /** the game is in the foreground (set from its onResume / onPause) */
    @JvmField
    var isForeground = false

    fun checkAppInstall(context: Context, packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
