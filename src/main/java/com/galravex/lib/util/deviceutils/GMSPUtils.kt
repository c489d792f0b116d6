package com.galravex.lib.util.deviceutils

import android.content.Context
import android.content.SharedPreferences

/**
 * The SDK's own preferences.
 */
class GMSPUtils private constructor(private val sp: SharedPreferences) {

    fun getLong(key: String, defValue: Long): Long = sp.getLong(key, defValue)

    fun put(key: String, value: Long) = sp.edit().putLong(key, value).apply()

    fun remove(key: String) = sp.edit().remove(key).apply()

    companion object {
        fun getInstance(context: Context) =
            GMSPUtils(context.applicationContext.getSharedPreferences("gm_sdk_sp", Context.MODE_PRIVATE))
    }
}
