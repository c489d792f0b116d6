package com.galravex.lib.util

import android.os.Build

object EmulatorUtils {
    /** The build says it is an emulator image. */
    fun isEmulator(): Boolean {
        val fingerprint = Build.FINGERPRINT.orEmpty()
        val model = Build.MODEL.orEmpty()
        return fingerprint.startsWith("generic") || fingerprint.startsWith("unknown") || fingerprint.contains("emulator")
                || model.contains("Emulator") || model.contains("Android SDK built for") || model.contains("google_sdk")
                || Build.MANUFACTURER.orEmpty().contains("Genymotion") || Build.PRODUCT.orEmpty().startsWith("sdk")
                || (Build.BRAND.orEmpty().startsWith("generic") && Build.DEVICE.orEmpty().startsWith("generic"))
    }
}
