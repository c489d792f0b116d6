package com.galravex.lib.util.deviceutils

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager

object GMNetworkUtils {
    private fun manager(context: Context) = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    @Suppress("DEPRECATION")
    fun isNetworkConnected(context: Context): Boolean = manager(context).activeNetworkInfo?.isConnected == true

    /** A proxy is set for the network (requests would go through it). */
    fun isWifiProxy(context: Context): Boolean =
        !System.getProperty("http.proxyHost").isNullOrEmpty() && (System.getProperty("http.proxyPort")?.toIntOrNull() ?: -1) != -1

    /** Mobile data is switched on (read by reflection: the switch is hidden). */
    fun isMobileEnableReflex(context: Context): Boolean = try {
        val method = ConnectivityManager::class.java.getDeclaredMethod("getMobileDataEnabled")
        method.isAccessible = true
        method.invoke(manager(context)) as Boolean
    } catch (e: Exception) {
        false
    }

    /** "WIFI", "2G", "3G", "4G", "5G", "MOBILE" (other mobile) or "NONE". */
    @Suppress("DEPRECATION")
    fun getNetworkType(context: Context): String {
        val info = manager(context).activeNetworkInfo
        if (info == null || !info.isConnected) return "NONE"
        if (info.type == ConnectivityManager.TYPE_WIFI) return "WIFI"
        return when (info.subtype) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN -> "2G"
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP -> "3G"
            TelephonyManager.NETWORK_TYPE_LTE -> "4G"
            TelephonyManager.NETWORK_TYPE_NR -> "5G"
            else -> "MOBILE"
        }
    }
}
