package com.galravex.lib.constant

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.util.deviceutils.GMNetworkUtils

/**
 * What the SDK reports about the device.
 */
object DeviceInfoConstant {
    /** the network in use now ("WIFI", "4G", ... "NONE") */
    val NETWORK_TYPE: String
        get() = GMNetworkUtils.getNetworkType(SDKContextHolder.getApplicationContext())

    /** the device's IPv6 address once it is known */
    @JvmField
    var IPV6: String = ""

    private var batteryLevel = -1
    private var batteryReceiver: BroadcastReceiver? = null
    private var batteryContext: Context? = null
    private var cpuCores = 0

    @JvmStatic
    fun getDeviceInfo(): Map<String, Any> = linkedMapOf(
        "brand" to Build.BRAND.orEmpty(),
        "model" to Build.MODEL.orEmpty(),
        "manufacturer" to Build.MANUFACTURER.orEmpty(),
        "os_ver" to Build.VERSION.RELEASE.orEmpty(),
        "sdk_int" to Build.VERSION.SDK_INT
    )

    /** getDeviceInfo with the screen, battery level and CPU cores. */
    @JvmStatic
    fun getDeviceInfoV2(context: Context): Map<String, Any> = getDeviceInfo() + linkedMapOf(
        "screen" to context.resources.displayMetrics.let { "${it.widthPixels}x${it.heightPixels}" },
        "battery" to batteryLevel,
        "cpu_cores" to cpuCores
    )

    /** Follows the battery level until unRegisterBatteryUtil. */
    @JvmStatic
    fun initBatteryUtil(context: Context) {
        if (batteryReceiver != null) return
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) {
                val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
                batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100 / (if (scale > 0) scale else 100)
            }
        }
        batteryReceiver = receiver
        batteryContext = context.applicationContext
        context.applicationContext.registerReceiver(receiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))?.let {
            receiver.onReceive(context, it)
        }
    }

    @JvmStatic
    fun unRegisterBatteryUtil() {
        // a receiver registered on an application context the SDK no longer runs in went with it
        batteryReceiver?.takeIf { batteryContext === SDKContextHolder.getApplicationContext() }?.let {
            batteryContext?.unregisterReceiver(it)
        }
        batteryReceiver = null
    }

    @JvmStatic
    fun initCPUUtil() {
        cpuCores = Runtime.getRuntime().availableProcessors()
    }
}
